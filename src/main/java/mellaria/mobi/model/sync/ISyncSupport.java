/*
 * Store contract for sync: rows changed since a timestamp, and a saved list of delete ids.
 */
package mellaria.mobi.model.sync;

import java.util.Collection;
import java.util.List;

public interface ISyncSupport<T> {

    List<T> getSince(long timestamp);

    List<String> getSyncDeletes();

    void removeSyncDeletes(Collection<String> ids);

    void saveSyncDeletes(List<String> ids);
}
