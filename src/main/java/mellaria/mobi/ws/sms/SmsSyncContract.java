package mellaria.mobi.ws.sms;

import mellaria.mobi.ws.sms.payloads.SmsSyncPayload;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Interface that represents the retrofit SMS contract (REST API on PPL-Connect WS)
 *
 */
public interface SmsSyncContract {
    @POST("/users/{userId}/messages/sync/full")
    void syncFull(@Path("userId") String userId, @Body SmsSyncPayload payload, Callback<SmsSyncPayload> callback);

    /**
     * The batteryStatus parameter fills the PPL-BatteryStatus header. Callers pass the battery status
     * string.
     */
    @POST("/users/{userId}/messages/sync/deltas")
    void syncDeltas(@Header("PPL-DeviceId") String deviceId,
                    @Header("PPL-IsDevicePrimary") String isDevicePrimary,
                    @Header("PPL-BatteryStatus") String batteryStatus,
                    @Path("userId") String userId, @Body SmsSyncPayload payload,
                    Callback<SmsSyncPayload> callback);
}
