/*
 * Confirms that an SMS was sent in two steps: it logs in through AuthenticationClient, then sends
 * a PUT on the SMS status for the stored user id. The caller's callback gets either the PUT result
 * or the login error, so success and failure reach the caller the same way.
 */
package mellaria.mobi.ws.sms;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;
import mellaria.mobi.ws.sms.payloads.SmsBatchPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmsBatchClientRetrofit implements SmsBatchClient {

    private Context context;
    private Bus bus;
    private SmsBatchContract client;
    private AuthenticationClient authenticationClient;

    public SmsBatchClientRetrofit(Context context,
                                  Bus bus,
                                  RestAdapter adapter,
                                  AuthenticationClient authenticationClient) {

        this.context = context;
        this.bus = bus;
        client = adapter.create(SmsBatchContract.class);
        this.authenticationClient = authenticationClient;
    }

    /**
     * Confirms an SMS has been sent
     *
     * @param id id of the SMS to confirm has been sent
     */
    @Override
    public void confirmSmsSent(String id, final Callback<Response> callback) {
        // Login runs again on every confirmation, and the PUT goes out only from its success
        // branch.
        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.info("[WS][SMS][CONFIRM_SENT] onAuthenticationSuccess()");
                // The user id is read from shared preferences when login succeeds, not when the
                // method is called.
                String userId = SharedPrefs.getString(context, Prefs.USER_ID);
                // The id fills the smsId path segment and the body is an empty SmsBatchPayload.
                // The caller's callback is passed straight to Retrofit, so it gets the server's
                // response as is.
                client.confirmSmsSent(userId, id, new SmsBatchPayload(), callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.info("[WS][SMS][CONFIRM_SENT] onAuthenticationFail()");
                // A login failure goes to the caller's callback as a RetrofitError, and no PUT is
                // sent.
                callback.failure(error);
            }
        }));

    }
}
