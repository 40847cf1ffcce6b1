/*
 * Declares the server's device endpoints for Retrofit, and DeviceClientRetrofit gets its
 * implementation from restAdapter.create. Every endpoint is a PUT under
 * /users/{userId}/devices/{deviceId}, with both ids filled from the @Path arguments. Where a @Body
 * parameter is present, its payload object is serialized by the adapter's converter. Each method
 * takes a Callback and returns void, so calls are asynchronous and results arrive only through
 * that callback.
 */
package mellaria.mobi.ws.device;

import mellaria.mobi.ws.device.payloads.BatteryStatusPayload;
import mellaria.mobi.ws.device.payloads.NotifyGCMIdPayload;
import mellaria.mobi.ws.device.payloads.UpdatePhoneNumberPassCodePayload;
import mellaria.mobi.ws.device.payloads.UpdatePhoneNumberPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface DeviceContract {

    @PUT("/users/{userId}/devices/{deviceId}/phone_number")
    void updatePhoneNumber(@Path("userId") String userId, @Path("deviceId") String deviceId, @Body UpdatePhoneNumberPayload payload, Callback<Response> callback);

    @PUT("/users/{userId}/devices/{deviceId}/phone_number/resend_passcode")
    void resendPassCode(@Path("userId") String userId, @Path("deviceId") String deviceId, Callback<Response> callback);

    @PUT("/users/{userId}/devices/{deviceId}/phone_number/confirm")
    void confirmPhoneNumber(@Path("userId") String userId, @Path("deviceId") String deviceId, @Body UpdatePhoneNumberPassCodePayload payload, Callback<Response> callback);

    @PUT("/users/{userId}/devices/{deviceId}/gcm")
    void notifyGcmId(@Path("userId") String userId, @Path("deviceId") String deviceId, @Body NotifyGCMIdPayload notifyGCMIdPayload, Callback<Response> callback);

    /**
     * Unlike every other path here, this one has a v2 segment after the device id.
     */
    @PUT("/users/{userId}/devices/{deviceId}/v2/primary")
    void setAsPrimary(@Path("userId") String userId, @Path("deviceId") String deviceId, Callback<Response> callback);

    @PUT("/users/{userId}/devices/{deviceId}/battery")
    void updateDeviceBatteryStatus(@Path("userId") String userId, @Path("deviceId") String deviceId, @Body BatteryStatusPayload payload, Callback<Response> callback);

}
