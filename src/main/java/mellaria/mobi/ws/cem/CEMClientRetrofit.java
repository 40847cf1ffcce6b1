/*
 * Both public methods call one private sendEmail, passing a fixed email key and the pref that
 * records success for that key. sendEmail reads the user id, logs in through AuthenticationClient,
 * and makes the CEM call only inside the login success callback. Both network steps are wrapped in
 * CommonCallback. A failure at either step is only logged, and nothing is reported back to the
 * caller.
 */
package mellaria.mobi.ws.cem;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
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
 * Logs in first, then asks for the email; the pref is set only once the server accepted it, so a
 * failed request is tried again at the next launch.
 */
public class CEMClientRetrofit implements CEMClient {
    private Context context;
    private CEMContract client;
    private Bus bus;
    private AuthenticationClient authenticationClient;

    public CEMClientRetrofit(Context context, Bus bus, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
        this.context = context;
        this.bus = bus;
        this.client = restAdapter.create(CEMContract.class);
        this.authenticationClient = authenticationClient;
    }

    @Override
    public void sendEmailFirstTimeAppOpenedByUser() {
        sendEmail("first_time_app_opened", Prefs.CEM_EMAIL_SENT_FIRST_TIME_APP_OPENED_BY_USER);
    }

    @Override
    public void sendEmailRegistrationIncomplete() {
        sendEmail("registration_incomplete", Prefs.CEM_EMAIL_SENT_REGISTRATION_INCOMPLETE);
    }

    private void sendEmail(final String email, final String sentPref) {
        // Read once, before login, so the URL uses the id stored when sendEmail was called.
        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);

        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.info("[WS][CEM] onAuthenticationSuccess() " + email);

                // The key becomes a path segment, e.g.
                // /users/{userId}/cem/email/registration_incomplete.
                client.sendEmail(userId, email, new CommonCallback<>(context, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Logs.info("[WS][CEM] onSuccess() " + email);
                        // Only this success branch writes the pref.
                        SharedPrefs.editBoolean(context, sentPref, true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Logs.error("[WS][CEM] onFail() " + email);
                    }
                })
                );
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error("[WS][CEM] onAuthenticationFail() " + email);
            }
        }));
    }
}
