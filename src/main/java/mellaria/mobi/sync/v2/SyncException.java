/*
 * Checked exception that carries only a detail message, so callers must catch or declare it.
 */
package mellaria.mobi.sync.v2;

public class SyncException extends Exception {

    public SyncException(String detailMessage) {
        super(detailMessage);
    }
}
