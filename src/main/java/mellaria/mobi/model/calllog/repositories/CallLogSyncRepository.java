/*
 * Defines storage for pending CallLogSync actions: lookup, listing, add, remove and wipe.
 */
package mellaria.mobi.model.calllog.repositories;

import java.util.List;

import mellaria.mobi.model.calllog.CallLogSync;

public interface CallLogSyncRepository {

    CallLogSync get(String id);
    List<CallLogSync> getAll();

    void insert(CallLogSync callLogSync);
    void delete(CallLogSync callLogSync);

    void empty();
}
