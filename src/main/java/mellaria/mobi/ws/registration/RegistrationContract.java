/*
 * Retrofit contract for the registration web service, defining two asynchronous POSTs whose raw
 * Response goes to the given callback.
 */
package mellaria.mobi.ws.registration;

import mellaria.mobi.ws.registration.payloads.RegisterFinalPayload;
import mellaria.mobi.ws.registration.payloads.RegisterUserPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public interface RegistrationContract {

    /**
     * The device type travels in the PPL-DeviceType header, and the email and password go in the
     * JSON body.
     */
    @POST("/registration/user")
    void registerUser(@Header("PPL-DeviceType") String deviceType, @Body RegisterUserPayload payload, Callback<Response> callback);

    /**
     * The user id becomes a path segment; only the email goes in the body.
     */
    @POST("/registration/confirmation/account/{userId}")
    void confirmAccount(@Path("userId") String userId, @Body RegisterFinalPayload payload, Callback<Response> callback);

}
