/*
 * Public-field holder for a sync exchange: time, cursor, deleted ids, updates and hasMore.
 */
package mellaria.mobi.model.sync;

import java.util.List;

public class SyncPayload<T> {
    public long time;
    public String cursor;
    public List<String> deletes;
    public List<T> updates;
    public boolean hasMore;
}
