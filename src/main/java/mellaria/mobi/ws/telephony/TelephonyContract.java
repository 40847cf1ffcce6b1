/*
 * Retrofit declaration of the telephony notification endpoint.
 */
package mellaria.mobi.ws.telephony;

import mellaria.mobi.model.telephony.Telephony;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface TelephonyContract {

    /**
     * userId fills the path and the Telephony model is the body; the raw Response is handed back.
     */
    @POST("/users/{userId}/telephony")
    void notifyTelephony(@Path("userId") String userId, @Body Telephony telephony, Callback<Response> callback);
}
