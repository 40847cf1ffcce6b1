/*
 * Reports an incoming call to the server, logging in first and posting only failures to the Otto
 * bus. notifyIncomingCall replaces empty caller or display values with the localized unknown text
 * and builds a Telephony model of type INCOMING. It then calls login and, from the login's success
 * callback, POSTs the model through the TelephonyContract proxy. A model that fails validation
 * ends the call with a warning and no event, and a successful POST only logs.
 */
package mellaria.mobi.ws.telephony;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.model.exceptions.InvalidModelException;
import mellaria.mobi.model.telephony.Telephony;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;
import mellaria.mobi.ws.telephony.events.NotifyIncomingCallFailedEvent;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TelephonyClientRetrofit implements TelephonyClient {

    /**
     * Prefix shared by every log line of this client.
     */
    private static final String TAG = "[WS][TELEPHONY]";
    private Context context;
    private TelephonyContract client;
    private Bus bus;
    private AuthenticationClient authenticationClient;

    public TelephonyClientRetrofit(Context context, Bus bus, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
        this.context = context;
        this.bus = bus;
        this.client = restAdapter.create(TelephonyContract.class);
        this.authenticationClient = authenticationClient;
    }

    @Override
    public void notifyIncomingCall(String from, String display) {
        // Get caller & display name.
        String caller = from;
        String callerDisplay = display;

        // Caller can't be null, otherwise, replace by "unknown"
        if (StringUtils.isNullOrEmpty(caller)) {
            // Logged as a warning, then processing continues with the substitute value.
            Logs.warn(TAG, "[notifyIncomingCall] empty from");
            caller = context.getString(R.string.unknown);
        }

        // Display can't be null, otherwise, replace by "unknown"
        if (StringUtils.isNullOrEmpty(callerDisplay)) {
            Logs.warn(TAG, "[notifyIncomingCall] empty display");
            callerDisplay = context.getString(R.string.unknown);
        }

        // Get current user id.
        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);

        // Declared final outside the try so that the anonymous callbacks below can capture it once
        // it has been assigned.
        final Telephony payload;
        try {
            // Create Telephony object
            payload = new Telephony(caller, callerDisplay, Telephony.Type.INCOMING);
        } catch (InvalidModelException e) {
            Logs.warn(TAG, "[notifyIncomingCall] Can't create Telephony object, aborting incoming call notification. Error: " + e.toString());
            // No event is posted here, so bus subscribers are not told about this abort; only the
            // warning log records it.
            return;
        }

        // The notification request is issued only from the login success callback, so nothing is
        // sent when authentication fails.
        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            // Authentication succeeded
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.debug(TAG, "[notifyIncomingCall] onAuthenticationSuccess()");

                client.notifyTelephony(userId, payload, new CommonCallback<>(context, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        // A successful notification only logs and posts no event.
                        Logs.debug(TAG, "[notifyIncomingCall] onSuccess()");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Logs.debug(TAG, "[notifyIncomingCall] onFail()");
                        // Request failure and login failure both post
                        // NotifyIncomingCallFailedEvent, each wrapping its own RetrofitError.
                        bus.post(new NotifyIncomingCallFailedEvent(ClientFailure.retrofit(context, error)));
                    }
                }));
            }

            // Authentication failed
            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.debug(TAG, "[notifyIncomingCall] onAuthenticationFail()");
                bus.post(new NotifyIncomingCallFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }
        }));
    }
}
