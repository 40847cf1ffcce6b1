package mellaria.mobi.ws.sms;

import mellaria.mobi.ws.sms.payloads.SmsBatchPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Interface that represents the retrofit SMS_Batch contract (REST API on PPL-Connect WS)
 *
 */
public interface SmsBatchContract {
    /**
     * Confirm an SMS has been sent
     *
     * @param userId the id of the user
     * @param smsId the id of the SMS
     * @param payload the payload for the SMS
     */
    @PUT("/users/{userId}/messages/{smsId}/status")
    void confirmSmsSent(@Path("userId") String userId, @Path("smsId") String smsId, @Body SmsBatchPayload payload, Callback<Response> callback);
}
