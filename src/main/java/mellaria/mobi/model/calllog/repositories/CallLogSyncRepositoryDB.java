/*
 * Stores pending call log sync actions in CallLogSyncDB, matching existing rows by callLogId
 * rather than by action.
 */
package mellaria.mobi.model.calllog.repositories;

import android.content.Context;

import java.util.List;

import mellaria.mobi.model.calllog.CallLogSync;
import mellaria.mobi.repositories.db.CallLogSyncDB;
import mellaria.mobi.utils.Logs;

public class CallLogSyncRepositoryDB implements CallLogSyncRepository {
    CallLogSyncDB dataSource = null;

    public CallLogSyncRepositoryDB(Context context) {
        dataSource = CallLogSyncDB.getInstance(context);
    }

    @Override
    public CallLogSync get(String id) {
        return dataSource.get(id);
    }

    @Override
    public List<CallLogSync> getAll() {
        return dataSource.getAll();
    }

    @Override
    public void insert(CallLogSync callLogSync) {
        // Keeps at most one pending action per call log. A second insert for the same callLogId is
        // dropped with a warning, so an UPDATE queued after a CREATE leaves the CREATE in place.
        if (!dataSource.exists("callLogId", callLogSync.callLogId)) {
            dataSource.insert(callLogSync);
        } else {
            Logs.warn("[[REPOSITORY][CALL_LOGS_SYNC][INSERT] failed (row already exists)");
        }
    }

    @Override
    public void delete(CallLogSync callLogSync) {
        // Removes rows by callLogId, so every pending row for that call log goes, whatever its
        // action.
        dataSource.delete("callLogId", callLogSync.callLogId);
    }

    @Override
    public void empty() {
        dataSource.empty();
    }
}
