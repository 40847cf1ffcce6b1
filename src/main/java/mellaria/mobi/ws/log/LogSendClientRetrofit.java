/*
 * sendLogFile logs in through AuthenticationClient and, once the login succeeds, uploads the given
 * TypedFile through LogSendContract. The caller's callback is handed to the upload call, so it
 * receives the upload's own success or failure. If the login fails, it receives the login error
 * instead, so the callback is reached on both paths.
 */
package mellaria.mobi.ws.log;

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
import retrofit.mime.TypedFile;

/**
 * Uploads a log file to the WS after logging in; user and device ids come from the prefs.
 */
public class LogSendClientRetrofit implements LogSendClient
{
    private Context context;
    private Bus bus;
    private LogSendContract client;
    private AuthenticationClient authenticationClient;

    public LogSendClientRetrofit(Context context, Bus bus, RestAdapter adapter, AuthenticationClient authenticationClient)
    {
        this.context = context;
        this.bus = bus;
        this.client = adapter.create(LogSendContract.class);
        this.authenticationClient = authenticationClient;
    }

    @Override
    public void sendLogFile(final TypedFile file, final Callback<Response> callback)
    {
        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.info("[WS][LOG][SEND] onAuthenticationSuccess()");
                // Read inside the login callback, so the ids are the prefs' values at the time
                // login finishes.
                String userId = SharedPrefs.getString(context, Prefs.USER_ID);
                String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);
                // The caller's callback goes to the contract unwrapped; only the login callback
                // passes through CommonCallback.
                client.sendLogFile(userId, deviceId, file, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error("[WS][LOG][SEND] onAuthenticationFail()");
                // Passing on the login error means the caller is not left waiting for a callback
                // that would never arrive.
                callback.failure(error);
            }
        }));
    }
}
