/*
 * Retrofit interface for the v2 contact deltas endpoint. One GET reads deltas after a version or
 * cursor, two POSTs upload a payload either whole or as one numbered page, and a DELETE drops this
 * device's deltas. All four are asynchronous and return through their callback; the three write
 * calls answer with a Long.
 */
package mellaria.mobi.ws.contact;

import mellaria.mobi.model.contact.Contact;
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
 * Interface that represents the retrofit contact contract (REST API on PPL-Connect WS)
 *
 */
public interface ContactSyncV2Contract {
    /**
     * Device details travel as headers here, while the write calls put the device id in the path.
     */
    @GET("/users/{userId}/contacts/sync/v2/deltas")
    void get(@Header("PPL-DeviceId") String deviceId,
                    @Header("PPL-IsDevicePrimary") String isDevicePrimary,
                    @Header("PPL-BatteryStatus") String batteryStatus,
                    @Path("userId") String userId,
                    @Query("sinceVersion") long sinceVersion,
                    @Query("sinceCursor") String sinceCursor,
                    @Query("limit") int limit,
                    Callback<SyncPayload<Contact>> callback);

    @POST("/users/{userId}/contacts/sync/v2/deltas/{deviceId}")
    void send(@Path("userId") String userId, @Path("deviceId") String deviceId, @Body SyncPayload<Contact> payload, Callback<Long> callback);

    /**
     * Both values are path segments; for example, pageNumber 3 with isLastPage 1 gives
     * .../pages/3/1.
     */
    @POST("/users/{userId}/contacts/sync/v2/deltas/{deviceId}/pages/{pageNumber}/{isLastPage}")
    void sendPage(@Path("userId") String userId, @Path("deviceId") String deviceId, @Path("pageNumber") int pageNumber, @Path("isLastPage") int isLastPage, @Body SyncPayload<Contact> payload, Callback<Long> callback);

    @DELETE("/users/{userId}/contacts/sync/v2/deltas/{deviceId}")
    void deleteAll(@Path("userId") String userId, @Path("deviceId") String deviceId, Callback<Long> callback);
}
