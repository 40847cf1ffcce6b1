/*
 * Declares full and delta call log sync; both send a list of CallLogSync rows and report the
 * server's CallLogSyncPayload reply through the callback.
 */
package mellaria.mobi.ws.calllogs;

import java.util.List;

import mellaria.mobi.model.calllog.CallLogSync;
import mellaria.mobi.ws.calllogs.payloads.CallLogSyncPayload;

import retrofit.Callback;

/**
 * Interface representing an entity that provides call log sync services.
 */
public interface CallLogSyncClient {
    void syncFull(List<CallLogSync> callLogs, Callback<CallLogSyncPayload> callback);
    void syncDeltas(List<CallLogSync> callLogs, Callback<CallLogSyncPayload> callback);
}
