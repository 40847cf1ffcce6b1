/*
 * Unchecked runtime exception that carries only the given message text.
 */
package mellaria.mobi.model.exceptions;

public class InvalidModelException extends RuntimeException {

    public InvalidModelException(final String msg) {
        super(msg);
    }
}
