/*
 * postNotifications logs in and, inside the login success callback, posts the whole list for the
 * user id read from the prefs. Both callbacks are wrapped in CommonCallback. A failure at either
 * step becomes a PostNotificationsFailedEvent on the bus, carrying ClientFailure.retrofit's
 * reading of the RetrofitError. Subscribers therefore get one event type whether the login or the
 * upload failed.
 */
package mellaria.mobi.ws.notification;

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
import mellaria.mobi.ws.notification.events.PostNotificationsFailedEvent;
import mellaria.mobi.ws.notification.payloads.NotificationPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The call logs in first; only failures are posted on the bus, a success is just logged.
 */
public class NotificationClientRetrofit implements NotificationClient
{
    private static final String TAG = "[WS][NOTIFICATION]";

    private Context context;
    private Bus bus;
    private NotificationContract client;
    private AuthenticationClient authenticationClient;

    public NotificationClientRetrofit(Context context, Bus bus, RestAdapter restAdapter, AuthenticationClient authenticationClient)
    {
        this.context = context;
        this.bus = bus;
        this.client = restAdapter.create(NotificationContract.class);
        this.authenticationClient = authenticationClient;
    }

    @Override
    public void postNotifications(final List<NotificationPayload> notifications)
    {
        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                // Read after login, so the path uses the id stored at that point.
                String userId = SharedPrefs.getString(context, Prefs.USER_ID);
                // The whole list goes out in one request.
                client.postNotifications(userId, notifications, new CommonCallback<>(context, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Logs.info(TAG, "[postNotifications] onSuccess()");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Logs.error(TAG, "[postNotifications] onFail()");
                        // Same event type as the login failure branch, so a subscriber cannot tell
                        // from the type alone which step failed.
                        bus.post(new PostNotificationsFailedEvent(ClientFailure.retrofit(context, error)));
                    }
                }));
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[postNotifications] onAuthenticationFail()");
                bus.post(new PostNotificationsFailedEvent(ClientFailure.retrofit(context, error)));
            }
        }));
    }
}
