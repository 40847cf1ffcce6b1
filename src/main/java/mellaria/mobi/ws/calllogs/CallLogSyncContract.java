/*
 * Maps full and delta call log sync onto POSTs under the user's path, each sending and receiving a
 * CallLogSyncPayload.
 */
package mellaria.mobi.ws.calllogs;

import mellaria.mobi.ws.calllogs.payloads.CallLogSyncPayload;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Retrofit interface defining call log sync interactions with the PPL
 * web service.
 */
public interface CallLogSyncContract {

    @POST("/users/{userId}/calllogs/sync/full")
    void syncFull (@Path("userId") String userId,
                   @Body CallLogSyncPayload callLogs,
                   Callback<CallLogSyncPayload> callback);

    /**
     * Uses the same body type as the full sync; the client adds lastUpdated only for this
     * endpoint.
     */
    @POST("/users/{userId}/calllogs/sync/deltas")
    void syncDeltas (@Path("userId") String userId,
                     @Body CallLogSyncPayload callLogs,
                     Callback<CallLogSyncPayload> callback);
}
