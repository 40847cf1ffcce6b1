/*
 * Runs the user account calls (fetch, password change and deletion) against the server, each
 * preceded by a login, and reports results only as Otto bus events. Every public method reads the
 * stored user id and issues its Retrofit request only from the login success callback. A failure
 * of either the login or the request posts that method's failed event, built with
 * ClientFailure.retrofit. changePassword also validates its inputs before any network call and, on
 * success, saves the new password to preferences. The two-argument overload delegates with both
 * header flags set to false.
 */
package mellaria.mobi.ws.user;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;
import mellaria.mobi.ws.user.events.ChangePasswordFailedEvent;
import mellaria.mobi.ws.user.events.ChangePasswordSuccessEvent;
import mellaria.mobi.ws.user.events.DeleteAccountFailedEvent;
import mellaria.mobi.ws.user.events.DeleteAccountSuccessEvent;
import mellaria.mobi.ws.user.events.GetUserFailedEvent;
import mellaria.mobi.ws.user.events.GetUserSuccessEvent;
import mellaria.mobi.ws.user.payloads.ChangePasswordPayload;
import mellaria.mobi.ws.user.payloads.UserPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserClientRetrofit implements UserClient {
    /**
     * Prefix for this client's log lines.
     */
    private static final String TAG = "[WS][UserClientRetrofit]";
    private Context context;
    private Bus bus;
    /**
     * Retrofit proxy for UserContract, created once from the adapter given to the constructor.
     */
    private UserContract client;
    private AuthenticationClient authenticationClient;

    public UserClientRetrofit(Context context, Bus bus, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
        this.context = context;
        this.bus = bus;
        this.client = restAdapter.create(UserContract.class);
        this.authenticationClient = authenticationClient;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getUserAccount() {

        // Read when the method is called and not checked for empty here, unlike in changePassword.
        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);

        // The GET is issued only from the login success callback; a login failure and a request
        // failure both post GetUserFailedEvent.
        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            // Authentication succeeded
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.debug(TAG, "[getUserAccount][AuthClient][success]");

                client.getUser(userId, new CommonCallback<>(context, new Callback<UserPayload>() {
                    @Override
                    public void success(UserPayload userPayload, Response response) {
                        Logs.debug(TAG, "[getUserAccount][success]");
                        // The deserialized user payload is handed to subscribers inside the
                        // success event.
                        bus.post(new GetUserSuccessEvent(userPayload));
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Logs.error(TAG, "[getUserAccount][failure]");
                        bus.post(new GetUserFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                    }
                }));
            }

            // Authentication failed
            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error(TAG, "[getUserAccount][AuthClient][failure]");
                bus.post(new GetUserFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }
        }));
    }

    /**
     * Change password
     *
     * @param currentPassword Current password. If the PPL-Transparent header is false this parameter
     *                        is required.
     * @param newPassword     Always required.
     */
    @Override
    public void changePassword(final String currentPassword, final String newPassword) {
        // With both flags false, the check in the full overload requires the current password, and
        // both headers are sent as "false".
        changePassword(currentPassword, newPassword, false, false);
    }

    /**
     * Change password
     *
     * @param currentPassword Current password. If the PPL-Transparent header is false this parameter
     *                        is required.
     * @param newPassword     Always required.
     * @param transparent     Sent as the PPL-Transparent header.
     * @param reset           Sent as the PPL-Reset header.
     */
    @Override
    public void changePassword(final String currentPassword, final String newPassword, final boolean transparent, final boolean reset) {

        // Taken from stored preferences; an empty value fails the check below before any login is
        // attempted.
        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);

        // Required inputs are a user id, a new password, and a current password unless transparent
        // is true. For example, transparent=true with currentPassword null passes.
        // Transparent=false with "" fails and posts ClientFailure.UNKNOWN without any network
        // call.
        if (StringUtils.isNullOrEmpty(userId) || (!transparent && StringUtils.isNullOrEmpty(currentPassword)) || StringUtils.isNullOrEmpty(newPassword)) {
            Logs.error(TAG, "[changePassword] A required parameter is null or empty");
            bus.post(new ChangePasswordFailedEvent(ClientFailure.UNKNOWN));
            return;
        }

        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            // Authentication succeeded
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.debug(TAG, "[changePassword][AuthClient][success]");

                // Built only after login succeeds, so currentPassword may be null here in the
                // transparent case. The boolean flags become header strings by concatenation, so
                // true is sent as "true".
                final ChangePasswordPayload payload = new ChangePasswordPayload();
                payload.currentPassword = currentPassword;
                payload.newPassword = newPassword;

                // PPL-Reset & PPL-Transparent Headers values are 'true' or 'false'.
                client.changePassword(userId, transparent + "", reset + "", payload, new CommonCallback<>(context, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Logs.debug(TAG, "[changePassword][success]");
                        // The next automatic login uses the stored password.
                        SharedPrefs.editString(context, Prefs.USER_PASSWORD, newPassword);
                        // Posted after the new password is saved, so subscribers reacting to the
                        // event find the stored password already updated.
                        bus.post(new ChangePasswordSuccessEvent());
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Logs.error(TAG, "[changePassword][failure]");
                        // On failure the stored password is left as it was.
                        bus.post(new ChangePasswordFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                    }
                }));
            }

            // Authentication failed
            @Override
            public void failure(RetrofitError retrofitError) {
                // A login failure yields the same event type as a rejected change, wrapping the
                // login error.
                Logs.error(TAG, "[changePassword][AuthClient][failure]");
                bus.post(new ChangePasswordFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }
        }));
    }

    /**
     * Deletes user account.
     */
    @Override
    public void deleteAccount() {
        // Read when the method is called; the DELETE is sent only after login succeeds.
        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);

        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            // Authentication succeeded
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.debug(TAG, "[deleteAccount][AuthClient][success]");

                client.deleteAccount(userId, new CommonCallback<>(context, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Logs.debug(TAG, "[deleteAccount][success]");
                        // Only posts the event; this method does no local cleanup of stored
                        // preferences.
                        bus.post(new DeleteAccountSuccessEvent());
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Logs.error(TAG, "[deleteAccount][failure]");
                        bus.post(new DeleteAccountFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                    }
                }));
            }

            // Authentication failed
            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error(TAG, "[deleteAccount][AuthClient][failure]");
                // Login failures and request failures both become DeleteAccountFailedEvent.
                bus.post(new DeleteAccountFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }
        }));
    }
}
