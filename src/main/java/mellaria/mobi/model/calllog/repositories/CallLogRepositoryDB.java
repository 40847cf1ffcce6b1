/*
 * Backs CallLogRepository with CallLogsDB for rows, and with SyncUtils preferences under
 * CALLLOG_SYNC_V2_DELETES for ids awaiting delete sync. Writes check for an existing id first, so
 * insert replaces an existing row and update inserts a missing one.
 */
package mellaria.mobi.model.calllog.repositories;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.repositories.db.CallLogsDB;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.utils.Logs;

public class CallLogRepositoryDB implements CallLogRepository {
    static private final String TAG = "[CallLogRepositoryDB]";
    /**
     * Obtained once in the constructor from CallLogsDB.getInstance, and every read and write goes
     * through it.
     */
    CallLogsDB dataSource = null;
    /**
     * Kept for the SyncUtils preference calls, which take it on each use.
     */
    Context context;
    public CallLogRepositoryDB(Context context) {
        this.context = context;
        dataSource = CallLogsDB.getInstance(context);
    }

    @Override
    public CallLog get(String id) {
        return dataSource.get(id);
    }

    @Override
    public CallLog getFromNativeId(String nativeId) {
        return dataSource.getFromNativeId(nativeId);
    }

    @Override
    public List<CallLog> getAll() {
        return dataSource.getAll();
    }

    @Override
    public void insert(CallLog callLog) {
        // Deleting first keeps at most one row per id, so inserting an id that already exists
        // overwrites it rather than adding a copy.
        if (dataSource.exists("id", callLog.id)) {
            delete(callLog);
        }

        dataSource.insert(callLog);
    }

    @Override
    public void update(CallLog callLog) {
        // Works as an upsert: a missing row is inserted, so callers need not check existence
        // first.
        if (dataSource.exists("id", callLog.id)) {
            dataSource.update(callLog, callLog.id);
        } else {
            insert(callLog);
        }
    }

    @Override
    public void delete(CallLog callLog) {
        // A null call log is ignored rather than throwing.
        if (callLog != null) {
            dataSource.delete(callLog.id);
        }
    }

    @Override
    public void delete(String id) {
        // Null or empty ids are skipped, so no delete runs with a blank key.
        if ((id!=null) && (!id.isEmpty())) {
            dataSource.delete(id);
        }
    }

    @Override
    public void empty() {
        Logs.debug("[CALL_LOGS][REPOSITORY] empty() ");
        dataSource.empty();
    }

    @Override
    public void setUserId(String id) {
        dataSource.setUserId(id);
    }

    @Override
    public void setDeviceId(String id) {
        dataSource.setDeviceId(id);
    }

    /**
     * Inclusive: passing the last synced version, say 1700, returns that row again along with 1701
     * and above.
     */
    @Override
    public List<CallLog> getSince(long timestamp) {
        List<CallLog> result = dataSource.getGreaterThan("version",timestamp);

        Logs.debug(TAG, "[getSince] timestamp: "+timestamp+", result.size(): "+result.size());

        return result;
    }

    @Override
    public List<String> getSyncDeletes() {
        // Pending-delete ids live in preferences, not in the call log table, so empty() leaves
        // them untouched.
        return SyncUtils.getSyncDeletes(context, Prefs.CALLLOG_SYNC_V2_DELETES);
    }

    @Override
    public void removeSyncDeletes(Collection<String> ids) {
        SyncUtils.removeSyncDeletes(context, Prefs.CALLLOG_SYNC_V2_DELETES, ids);
    }

    @Override
    public void saveSyncDeletes(List<String> syncDeletes) {
        SyncUtils.saveSyncDeletes(context, Prefs.CALLLOG_SYNC_V2_DELETES, syncDeletes);
    }
}
