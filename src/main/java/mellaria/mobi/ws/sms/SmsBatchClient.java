/*
 * Reports to the server that an SMS was sent; the result comes back through the callback.
 */
package mellaria.mobi.ws.sms;

import retrofit.Callback;
import retrofit.client.Response;

public interface SmsBatchClient {
    void confirmSmsSent(String id, Callback<Response> callback);
}
