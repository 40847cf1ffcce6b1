/*
 * Retrofit contract for SMS sync v2 under /users/{userId}/messages/sync/v2/deltas: one GET pulls
 * deltas, two POSTs push them whole or by page, and one DELETE clears them. The GET carries the
 * device id in a header, and the other three put it in the path.
 */
package mellaria.mobi.ws.sms;

import mellaria.mobi.model.sms.Sms;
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
 * Interface that represents the retrofit SMS contract (REST API on PPL-Connect WS)
 *
 */
public interface SmsSyncV2Contract {
    /**
     * Query values select the changes after sinceVersion and sinceCursor, capped at limit. The
     * response is converted into a SyncPayload of Sms.
     */
    @GET("/users/{userId}/messages/sync/v2/deltas")
    void get(@Header("PPL-DeviceId") String deviceId,
                    @Header("PPL-IsDevicePrimary") String isDevicePrimary,
                    @Header("PPL-BatteryStatus") String batteryStatus,
                    @Path("userId") String userId,
                    @Query("sinceVersion") long sinceVersion,
                    @Query("sinceCursor") String sinceCursor,
                    @Query("limit") int limit,
                    Callback<SyncPayload<Sms>> callback);

    /**
     * The response body is converted to a Long for the callback.
     */
    @POST("/users/{userId}/messages/sync/v2/deltas/{deviceId}")
    void send(@Path("userId") String userId, @Path("deviceId") String deviceId, @Body SyncPayload<Sms> payload, Callback<Long> callback);

    /**
     * The page number and last-page flag are path segments, so each page is posted to its own URL.
     */
    @POST("/users/{userId}/messages/sync/v2/deltas/{deviceId}/pages/{pageNumber}/{isLastPage}")
    void sendPage(@Path("userId") String userId, @Path("deviceId") String deviceId, @Path("pageNumber") int pageNumber, @Path("isLastPage") int isLastPage, @Body SyncPayload<Sms> payload, Callback<Long> callback);

    @DELETE("/users/{userId}/messages/sync/v2/deltas/{deviceId}")
    void deleteAll(@Path("userId") String userId, @Path("deviceId") String deviceId, Callback<Long> callback);
}
