package mellaria.mobi.ws.sms;

import mellaria.mobi.model.sms.Sms;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Interface that represents the retrofit SMS contract (REST API on PPL-Connect WS)
 *
 */
public interface SmsContract {

    /**
     * Send a SMS to the WS
     *
     * @param userId the id of the user
     * @param sms the SMS to send
     */
    @POST("/users/{userId}/messages")
    void send(@Path("userId") String userId, @Body Sms sms, Callback<Response> callback);
}
