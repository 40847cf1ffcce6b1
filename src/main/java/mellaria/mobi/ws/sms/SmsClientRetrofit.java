/*
 * Sends one SMS to the server. It first logs in through AuthenticationClient, then POSTs the Sms
 * as the request body under the user id stored in shared preferences. The caller's callback gets
 * either the POST result or the login error. No bus event is posted.
 */
package mellaria.mobi.ws.sms;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implementation of the {@link SmsClient}. Sends an Sms to the WS through HTTP.
 *
 */
public class SmsClientRetrofit implements SmsClient {

    private Context context;
    private Bus bus;
    private SmsContract client;
    private AuthenticationClient authenticationClient;

    public SmsClientRetrofit(Context context, Bus bus, RestAdapter adapter, AuthenticationClient authenticationClient) {
        this.context = context;
        this.bus = bus;
        client = adapter.create(SmsContract.class);

        this.authenticationClient = authenticationClient;
    }

    /**
     * Sends an SMS to the WS after logging in
     *
     * @param sms the SMS to send
     */
    @Override
    public void send(final Sms sms, final Callback<Response> callback) {
        // Login is repeated before every send, and the POST is made only inside its success
        // branch.
        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.info("[WS][SMS][SEND] onAuthenticationSuccess()");
                // The user id is read once login has succeeded, so it reflects the preferences at
                // that moment.
                String userId = SharedPrefs.getString(context, Prefs.USER_ID);
                client.send(userId, sms, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.info("[WS][SMS][SEND] onAuthenticationFail()");
                // The login error is forwarded unchanged, so the caller handles one failure path
                // for login and send.
                callback.failure(error);
            }
        }));

    }
}
