package mellaria.mobi.ws.sms;

import mellaria.mobi.model.sms.Sms;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * Interface contract (API) for interacting with the SMS client
 *
 */
public interface SmsClient {
    /**
     * SmsClientRetrofit posts no bus events, so the result reaches only the callback.
     */
    void send(Sms sms, Callback<Response> callback);
}
