/*
 * Declares the version two call log sync endpoints, all under
 * /users/{userId}/calllogs/sync/v2/deltas. The device id goes in a header for reads and in the
 * path for writes and deletes.
 */
package mellaria.mobi.ws.calllogs;

import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.model.sync.SyncPayload;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit interface defining call log sync interactions with the PPL
 * web service.
 */
public interface CallLogSyncV2Contract {

    /**
     * sinceVersion, sinceCursor and limit page through the deltas; the three device headers
     * accompany the read.
     */
    @GET("/users/{userId}/calllogs/sync/v2/deltas")
    void get(@Header("PPL-DeviceId") String deviceId,
             @Header("PPL-IsDevicePrimary") String isDevicePrimary,
             @Header("PPL-BatteryStatus") String batteryStatus,
             @Path("userId") String userId,
             @Query("sinceVersion") long timeStamp,
             @Query("sinceCursor") String startCursor,
             @Query("limit") int limit,
              Callback<SyncPayload<CallLog>> callback);

    /**
     * Posts one whole SyncPayload; the reply callback carries a Long.
     */
    @POST("/users/{userId}/calllogs/sync/v2/deltas/{deviceId}")
    void send (@Path("userId") String userId,
               @Path("deviceId") String deviceId,
               @Body SyncPayload<CallLog> payload,
               Callback<Long> callback);

    /**
     * The int isLastPage is written into the path as a number, not a boolean.
     */
    @POST("/users/{userId}/calllogs/sync/v2/deltas/{deviceId}/pages/{pageNumber}/{isLastPage}")
    void sendPage(@Path("userId") String userId,
                  @Path("deviceId") String deviceId,
                  @Path("pageNumber") int pageNumber,
                  @Path("isLastPage") int isLastPage,
                  @Body SyncPayload<CallLog> payload,
                  Callback<Long> callback);

    /**
     * Carries no body; the target is the user and device pair in the path.
     */
    @DELETE("/users/{userId}/calllogs/sync/v2/deltas/{deviceId}")
    void deleteAll(@Path("userId") String userId,
                @Path("deviceId") String deviceId,
                Callback<Long> callback);
}
