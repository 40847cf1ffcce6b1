/*
 * An item that sync can identify by a string id and compare by a long version.
 */
package mellaria.mobi.model.sync;

public interface ISyncable {

    String getId();

    long getVersion();
}
