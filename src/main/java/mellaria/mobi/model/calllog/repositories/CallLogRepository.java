/*
 * Defines storage for call logs: lookup by id or native id, insert, update, delete, and wiping.
 * Through ISyncSupport it adds the changed-since and pending-delete queries used for sync.
 */
package mellaria.mobi.model.calllog.repositories;

import java.util.List;

import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.model.sync.ISyncSupport;

public interface CallLogRepository extends ISyncSupport<CallLog> {
    CallLog get(String id);
    CallLog getFromNativeId(String nativeId);
    List<CallLog> getAll();

    void insert(CallLog callLog);
    void update(CallLog callLog);

    void delete(CallLog callLog);
    void delete(String id);

    void empty();

    void setUserId(String id);
    void setDeviceId(String id);
}
