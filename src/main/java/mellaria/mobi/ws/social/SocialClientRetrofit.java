/*
 * Sends friend invitations to the server after first logging in, and reports the outcome on an
 * Otto bus instead of returning it. inviteFriends reads the stored user id, calls the
 * authentication client's login, and issues the POST through the Retrofit proxy only from the
 * login's success callback. A failed login and a failed invite both post a SocialFailEvent. A
 * successful invite posts a SocialSuccessEvent carrying the server's credit view.
 */
package mellaria.mobi.ws.social;

import android.content.Context;

import com.squareup.otto.Bus;

import java.util.List;

import mellaria.mobi.Prefs;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;
import mellaria.mobi.ws.social.events.SocialFailEvent;
import mellaria.mobi.ws.social.events.SocialSuccessEvent;
import mellaria.mobi.ws.social.payloads.SocialCreditView;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialClientRetrofit implements SocialClient {
    private Context context;
    /**
     * Retrofit-generated proxy for SocialContract, created once from the adapter passed to the
     * constructor.
     */
    private SocialContract client;
    private Bus bus;
    private AuthenticationClient authenticationClient;

    public SocialClientRetrofit(Context context, Bus bus, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
        this.context = context;
        this.bus = bus;
        this.client = restAdapter.create(SocialContract.class);
        this.authenticationClient = authenticationClient;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void inviteFriends(final List<String> contactIds) {
        // Read once, when the method is called, and captured by the nested callbacks for the later
        // request.
        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);

        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.info("[WS][USER][GET_ACCOUNT] onAuthenticationSuccess()");

                // Runs only after login succeeds, so the invite request is never sent when
                // authentication fails.
                client.inviteFriends(userId, contactIds, new CommonCallback<>(context, new Callback<SocialCreditView>() {
                    @Override
                    public void success(SocialCreditView socialCreditView, Response response) {
                        Logs.info("[WS][USER][GET_ACCOUNT] onSuccess()");
                        bus.post(new SocialSuccessEvent(socialCreditView));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Logs.error("[WS][USER][GET_ACCOUNT] onFail()");
                        // The invite failure is turned into a ClientFailure using the context and
                        // posted as the same event type that a login failure produces.
                        bus.post(new SocialFailEvent(ClientFailure.retrofit(context, error)));
                    }
                })
                );
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error("[WS][USER][GET_ACCOUNT] onAuthenticationFail()");
                bus.post(new SocialFailEvent(ClientFailure.retrofit(context, error)));
            }
        }));
    }
}
