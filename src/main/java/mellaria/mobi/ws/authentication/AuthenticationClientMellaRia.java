/*
 * Logs a user in against the web service, either with the email and password stored in shared
 * preferences or with a Google credential. The outcome is reported twice: to an optional Retrofit
 * callback, and as a LoginSuccessEvent or LoginFailedEvent on the Otto bus. The two interface
 * overloads only read the stored credentials and delegate to the three-argument login. That method
 * skips the request when APIUtils says the session is still valid. A successful response is saved
 * through APIUtils before anyone is notified.
 */
package mellaria.mobi.ws.authentication;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.authentication.events.LoginFailedEvent;
import mellaria.mobi.ws.authentication.events.LoginSuccessEvent;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Entity that provides authentication services against the PPL web service.
 */
public class AuthenticationClientMellaRia implements AuthenticationClient {
    private static final String TAG = "[WS][AUTH][PPL]";

    private Context context;
    /**
     * Receives a LoginSuccessEvent or LoginFailedEvent after every login attempt, whether or not a
     * callback was given.
     */
    private Bus bus;

    private AuthenticationContract ws;

    public AuthenticationClientMellaRia(Context context, Bus bus, RestAdapter restAdapter) {
        this.context = context;
        this.bus = bus;

        // Retrofit builds the proxy from the annotations in AuthenticationContract, and every
        // request goes through it.
        this.ws = restAdapter.create(AuthenticationContract.class);
    }

    @Override
    public void login() {
        // Credentials must already be in shared preferences; this overload passes no callback, so
        // only bus subscribers learn the result.
        final String loginEmail = SharedPrefs.getString(this.context, Prefs.USER_EMAIL);
        final String loginPassword = SharedPrefs.getString(this.context, Prefs.USER_PASSWORD);
        this.login(loginEmail, loginPassword, null);
    }

    @Override
    public void login(Callback<AuthenticationSession> callback) {
        final String loginEmail = SharedPrefs.getString(this.context, Prefs.USER_EMAIL);
        final String loginPassword = SharedPrefs.getString(this.context, Prefs.USER_PASSWORD);
        this.login(loginEmail, loginPassword, callback);
    }

    public void login(final String email, final String password, final Callback<AuthenticationSession> callback) {

        // When APIUtils.isStillAuthenticated is true, no request is made and the stored session is
        // left as it is.
        if (APIUtils.isStillAuthenticated(this.context)) {
            Logs.info(TAG, "[LOGIN] onSuccess(still authenticated)");
            if( null != callback ) {
                // Callers must accept a null session and a null response here, since there is no
                // server reply on this path.
                callback.success(null, null);
            }
            this.bus.post(new LoginSuccessEvent());
        }
        else {
            Logs.info(TAG, "[LOGIN] Token is expired.. Getting a new one.");

            final String deviceId   = SharedPrefs.getString(this.context, Prefs.DEVICE_ID);
            final String deviceType = SharedPrefs.getString(this.context, Prefs.DEVICE_TYPE);

            final String auth = email + ";" + password;
            this.ws.login(auth, deviceId, deviceType, new CommonCallback<>(context, new Callback<AuthenticationSession>() {
                @Override
                public void success(AuthenticationSession authSession, Response response) {
                    Logs.info(TAG, "[LOGIN] onSuccess()");

                    // Session, device and user are saved before the callback and the bus event
                    // run, so code reacting to either comes after the saves have been handed to
                    // APIUtils.
                    APIUtils.saveAuthenticationSessionFromAuthSession(context, authSession);
                    APIUtils.saveDeviceFromAuthSession(context, authSession);
                    APIUtils.saveUserFromAuthSession(context, authSession);

                    if( null != callback )   {
                        callback.success(authSession, response);
                    }

                    bus.post(new LoginSuccessEvent());
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Logs.error(TAG, "[LOGIN] onFail(" + retrofitError.getMessage() + ")");

                    if( null != callback )  {
                        callback.failure(retrofitError);
                    }

                    // The caller's callback sees the raw RetrofitError first; bus subscribers get
                    // it wrapped by ClientFailure.retrofit.
                    bus.post(new LoginFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                }
            }));
        }
    }

    /**
     * Always sends a request, with no still-authenticated check, and passes the credential
     * unchanged in the authentication header; success and failure are handled as in the password
     * login.
     */
    public void loginGoogle(final String credential, final Callback<AuthenticationSession> callback) {
        final String deviceId   = SharedPrefs.getString(this.context, Prefs.DEVICE_ID);
        final String deviceType = SharedPrefs.getString(this.context, Prefs.DEVICE_TYPE);

        this.ws.loginGoogle(credential, deviceId, deviceType, new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authSession, Response response) {
                Logs.info(TAG, "[LOGIN_GOOGLE] onSuccess()");

                APIUtils.saveAuthenticationSessionFromAuthSession(context, authSession);
                APIUtils.saveDeviceFromAuthSession(context, authSession);
                APIUtils.saveUserFromAuthSession(context, authSession);

                if( null != callback )   {
                    callback.success(authSession, response);
                }

                bus.post(new LoginSuccessEvent());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error(TAG, "[LOGIN_GOOGLE] onFail(" + retrofitError.getMessage() + ")");

                if( null != callback )  {
                    callback.failure(retrofitError);
                }

                bus.post(new LoginFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }
        }));
    }
}
