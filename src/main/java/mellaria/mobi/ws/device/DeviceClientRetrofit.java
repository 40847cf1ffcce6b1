/*
 * Sends device requests to the server through a Retrofit-built DeviceContract and reports each
 * outcome as an Otto bus event or, in the overloads that take one, through the caller's Callback.
 * Each method first reads the user and device ids from shared preferences. If any required value
 * is null or empty, it fails at once without any login or network call. Otherwise it calls
 * authenticationClient.login and sends the device request only from inside that login's success
 * callback, so a failed login ends the operation with the same failure event class as a failed
 * request. Every method returns void, so results arrive only through events or callbacks.
 */
package mellaria.mobi.ws.device;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;
import mellaria.mobi.ws.device.events.NotifyGcmIdFailedEvent;
import mellaria.mobi.ws.device.events.NotifyGcmIdSuccessEvent;
import mellaria.mobi.ws.device.events.SetAsPrimaryFailedEvent;
import mellaria.mobi.ws.device.events.SetAsPrimarySuccessEvent;
import mellaria.mobi.ws.device.events.UpdateDeviceBatteryStatusFailedEvent;
import mellaria.mobi.ws.device.events.UpdateDeviceBatteryStatusSuccessEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberReSendPassCodeFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberReSendPassCodeSuccessEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberSuccessEvent;
import mellaria.mobi.ws.device.payloads.BatteryStatusPayload;
import mellaria.mobi.ws.device.payloads.NotifyGCMIdPayload;
import mellaria.mobi.ws.device.payloads.UpdatePhoneNumberPassCodePayload;
import mellaria.mobi.ws.device.payloads.UpdatePhoneNumberPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceClientRetrofit implements DeviceClient {

    /**
     * Only the phone-number methods log with this tag; the push id, primary and battery methods
     * log with their own literal prefixes.
     */
    private static final String TAG = "[WS][DeviceClientRetrofit]";

    /**
     * Used for each shared-preference read and for each ClientFailure.retrofit conversion inside
     * the callbacks.
     */
    private Context context;
    private Bus bus;

    /**
     * Built once in the constructor and reused by every request, including those sent from the
     * nested callbacks.
     */
    private DeviceContract client;
    /**
     * Its login is called before every device request, and the request is sent only when that
     * login succeeds.
     */
    private AuthenticationClient authenticationClient;

    /**
     * restAdapter.create only builds the DeviceContract proxy, so constructing this class makes no
     * network call.
     */
    public DeviceClientRetrofit(Context context, Bus bus, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
        this.context = context;
        this.bus = bus;
        this.client = restAdapter.create(DeviceContract.class);
        this.authenticationClient = authenticationClient;
    }


    /**
     * The ids are read when the method is called and captured as finals, so the nested callbacks
     * use those values even if the preferences change while login is running. All four strings
     * must be non-empty. For example, a blank countryISOCode posts UpdatePhoneNumberFailedEvent
     * with ClientFailure.UNKNOWN and returns before login.
     */
    @Override
    public void updatePhoneNumber(final String phoneNumber, final String countryISOCode) {

        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        final String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);

        if(StringUtils.isNullOrEmpty(phoneNumber)
                || StringUtils.isNullOrEmpty(countryISOCode)
                || StringUtils.isNullOrEmpty(userId)
                || StringUtils.isNullOrEmpty(deviceId)) {

            Logs.error(TAG, "[updatePhoneNumber] A required parameter is null or empty");
            bus.post(new UpdatePhoneNumberFailedEvent(ClientFailure.UNKNOWN));
            return;
        }

        // The AuthenticationSession passed to success is not read here; login only has to succeed
        // before the PUT is sent. Both the login callback and the request callback are wrapped in
        // CommonCallback with the context.
        authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession session, Response response2) {
                Logs.debug(TAG, "[updatePhoneNumber][AuthClient][success]");

                // The payload is built only after login succeeds and carries the two argument
                // strings unchanged.
                UpdatePhoneNumberPayload payload = new UpdatePhoneNumberPayload();
                payload.phoneNumber = phoneNumber;
                payload.countryISOCode = countryISOCode;

                Logs.debug(TAG, "[updatePhoneNumber] " + payload.toString());

                // Success posts an event with no data, so nothing from the server response reaches
                // subscribers.
                client.updatePhoneNumber(userId, deviceId, payload, new CommonCallback<Response>(context, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Logs.debug(TAG, "[updatePhoneNumber][success]");
                        bus.post(new UpdatePhoneNumberSuccessEvent());
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Logs.error(TAG, "[updatePhoneNumber][failure]");
                        bus.post(new UpdatePhoneNumberFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                    }
                }));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error(TAG, "[updatePhoneNumber][AuthClient][failure]");
                // A login failure posts the same event class as a request failure, so subscribers
                // cannot tell from the class alone which stage failed.
                bus.post(new UpdatePhoneNumberFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }
        }));
    }

    /**
     * Follows the same login-then-request flow as updatePhoneNumber, but it needs only the stored
     * ids and the request has no body.
     */
    @Override
    public void resendPassCode() {

        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        final String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);

        if(StringUtils.isNullOrEmpty(userId)
                || StringUtils.isNullOrEmpty(deviceId)) {

            Logs.error(TAG, "[reSendPassCode] A required parameter is null or empty");
            bus.post(new UpdatePhoneNumberReSendPassCodeFailedEvent(ClientFailure.UNKNOWN));
            return;
        }

        authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession session, Response response2) {
                Logs.debug(TAG, "[reSendPassCode][AuthClient][success]");

                client.resendPassCode(userId, deviceId, new CommonCallback<Response>(context, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Logs.debug(TAG, "[reSendPassCode][success]");
                        bus.post(new UpdatePhoneNumberReSendPassCodeSuccessEvent());
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Unlike the other phone-number failures, this one also logs the
                        // RetrofitError message.
                        Logs.error(TAG, "[reSendPassCode][fail] Error: " + retrofitError.getMessage());
                        bus.post(new UpdatePhoneNumberReSendPassCodeFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                    }
                }));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error(TAG, "[reSendPassCode][AuthClient][failure]");
                bus.post(new UpdatePhoneNumberReSendPassCodeFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }
        }));
    }

    /**
     * The passCode is checked together with the stored ids. Only after login succeeds is it sent,
     * wrapped in an UpdatePhoneNumberPassCodePayload. Every outcome is reported with the Confirmed
     * success or failure event.
     */
    @Override
    public void confirmPhoneNumber(final String passCode) {

        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        final String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);

        if(StringUtils.isNullOrEmpty(userId)
                || StringUtils.isNullOrEmpty(deviceId)
                || StringUtils.isNullOrEmpty(passCode)) {

            Logs.error(TAG, "[confirmPhoneNumber] A required parameter is null or empty");
            bus.post(new UpdatePhoneNumberConfirmedFailedEvent(ClientFailure.UNKNOWN));
            return;
        }

        authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession session, Response response2) {
                Logs.debug(TAG, "[confirmPhoneNumber][AuthClient][success]");

                UpdatePhoneNumberPassCodePayload payload = new UpdatePhoneNumberPassCodePayload();
                payload.passCode = passCode;

                client.confirmPhoneNumber(userId, deviceId, payload, new CommonCallback<Response>(context, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Logs.debug(TAG, "[confirmPhoneNumber][success]");
                        bus.post(new UpdatePhoneNumberConfirmedSuccessEvent());
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Logs.error(TAG, "[confirmPhoneNumber][fail]");
                        bus.post(new UpdatePhoneNumberConfirmedFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                    }
                }));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error(TAG, "[confirmPhoneNumber][AuthClient][failure]");
                bus.post(new UpdatePhoneNumberConfirmedFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }
        }));
    }

    /**
     * Passes a null callback, so the outcome is reported only through bus events.
     */
    @Override
    public void notifyGcmId(String gcmId) {
        notifyGcmId(gcmId, null);
    }

    /**
     * With a non-null callback, the outcome goes only to that callback and no event is posted;
     * with null, only bus events are posted. On validation failure the callback gets
     * failure(null), so callers must accept a null RetrofitError. On success it gets success(null,
     * null) rather than the server Response.
     */
    @Override
    public void notifyGcmId(final String gcmId, final Callback<Response> callback) {
        final String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);
        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);

        if(StringUtils.isNullOrEmpty(gcmId)
                || StringUtils.isNullOrEmpty(deviceId)
                || StringUtils.isNullOrEmpty(userId)) {
            Logs.error("[WS][DEVICE][NOTIFY_GCM_ID] onFail(gcmId | deviceId | userId is null)");
            if(callback != null) {
                callback.failure(null);
            } else {
                bus.post(new NotifyGcmIdFailedEvent(ClientFailure.UNKNOWN));
            }
            return;
        }

        // As in the other methods, the request is sent only from inside a successful login.
        authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.info("[WS][DEVICE][NOTIFY_GCM_ID] onAuthenticationSuccess()");

                NotifyGCMIdPayload payload = new NotifyGCMIdPayload();
                payload.gcmId = gcmId;

                client.notifyGcmId(userId, deviceId, payload, new CommonCallback<Response>(context, new Callback<Response>() {

                    @Override
                    public void success(Response response, Response response2) {
                        Logs.info("[WS][DEVICE][NOTIFY_GCM_ID] onSuccess()");
                        // Callback and bus are exclusive here, unlike in setAsPrimary and
                        // updateDeviceBatteryStatus, which notify both.
                        if(callback != null) {
                            callback.success(null, null);
                        } else {
                            bus.post(new NotifyGcmIdSuccessEvent());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Logs.error("[WS][DEVICE][NOTIFY_GCM_ID] onFail()");
                        if(callback != null) {
                            callback.failure(retrofitError);
                        } else {
                            bus.post(new NotifyGcmIdFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                        }
                    }
                }));
            }

            // A login failure hands the login's RetrofitError to the caller, so the callback
            // cannot tell it from a request failure.
            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error("[WS][DEVICE][NOTIFY_GCM_ID] onAuthenticationFail()");
                if(callback != null) {
                    callback.failure(retrofitError);
                } else {
                    bus.post(new NotifyGcmIdFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                }
            }
        }));
    }

    /**
     * Passes a null callback, so only the bus events report the outcome.
     */
    @Override
    public void setAsPrimary() {
        setAsPrimary(null);
    }

    /**
     * Unlike notifyGcmId, both the callback and the bus are notified, the callback first and then
     * the event, on every outcome. For example, a missing deviceId calls callback.failure(null)
     * and then posts SetAsPrimaryFailedEvent with ClientFailure.UNKNOWN.
     */
    @Override
    public void setAsPrimary(final Callback<Response> callback) {
        final String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);
        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);

        if(StringUtils.isNullOrEmpty(deviceId)
                || StringUtils.isNullOrEmpty(userId)) {
            Logs.error("[WS][DEVICE][SET_AS_PRIMARY] onFail(deviceId or userId is null)");
            if(callback != null) {
                callback.failure(null);
            }
            bus.post(new SetAsPrimaryFailedEvent(ClientFailure.UNKNOWN));
            return;
        }

        authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.info("[WS][DEVICE][SET_AS_PRIMARY] onAuthenticationSuccess()");

                // No payload is sent; the request identifies the device only through the two path
                // ids.
                client.setAsPrimary(userId, deviceId, new CommonCallback<Response>(context, new Callback<Response>() {

                    @Override
                    public void success(Response response, Response response2) {
                        Logs.info("[WS][DEVICE][SET_AS_PRIMARY] onSuccess()");
                        if(callback != null) {
                            callback.success(null, null);
                        }
                        bus.post(new SetAsPrimarySuccessEvent());
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Logs.error("[WS][DEVICE][SET_AS_PRIMARY] onFail()");
                        if(callback != null) {
                            callback.failure(retrofitError);
                        }
                        bus.post(new SetAsPrimaryFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                    }
                }));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error("[WS][DEVICE][SET_AS_PRIMARY] onAuthenticationFail()");
                if(callback != null) {
                    callback.failure(retrofitError);
                }
                bus.post(new SetAsPrimaryFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }
        }));
    }

    /**
     * Callback and bus are both notified, in the same order as setAsPrimary, and validation
     * failure likewise calls failure(null).
     */
    @Override
    public void updateDeviceBatteryStatus(final int batteryStatus, final Callback<Response> callback) {
        final String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);
        final String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        // Read at call time, even before validation, so the flag sent is the value at the moment
        // of the call, not when login finishes.
        final boolean isPrimary = Devices.isPrimary(context);
        if(StringUtils.isNullOrEmpty(deviceId)
                || StringUtils.isNullOrEmpty(userId)) {
            Logs.error("[WS][DEVICE][UPDATE_BATTERY_STATUS] onFail(deviceId or userId is null)");
            if(callback != null) {
                callback.failure(null);
            }
            bus.post(new UpdateDeviceBatteryStatusFailedEvent(ClientFailure.UNKNOWN));
            return;
        }

        authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.info("[WS][DEVICE][UPDATE_BATTERY_STATUS] onAuthenticationSuccess()");
                final BatteryStatusPayload batteryStatusPayload = new BatteryStatusPayload();
                batteryStatusPayload.isPrimary = isPrimary;
                // String concatenation gives the decimal text, for example 75 becomes "75" and -1
                // becomes "-1"; no range check is made on the int.
                batteryStatusPayload.status = batteryStatus + "";

                // Unlike the other requests, this response callback is passed to the contract
                // directly rather than wrapped in a CommonCallback.
                client.updateDeviceBatteryStatus(userId, deviceId, batteryStatusPayload, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Logs.info("[WS][DEVICE][UPDATE_BATTERY_STATUS] onSuccess()");
                        if(callback != null) {
                            callback.success(null, null);
                        }
                        bus.post(new UpdateDeviceBatteryStatusSuccessEvent());
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Logs.error("[WS][DEVICE][UPDATE_BATTERY_STATUS] onFail()");
                        if(callback != null) {
                            callback.failure(retrofitError);
                        }
                        bus.post(new UpdateDeviceBatteryStatusFailedEvent(ClientFailure.retrofit(context, retrofitError)));
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A login failure passes the login's RetrofitError to the callback and posts the
                // same failure event class as a request failure.
                Logs.error("[WS][DEVICE][UPDATE_BATTERY_STATUS] onAuthenticationFail()");
                if(callback != null) {
                    callback.failure(retrofitError);
                }
                bus.post(new UpdateDeviceBatteryStatusFailedEvent(ClientFailure.retrofit(context, retrofitError)));
            }
        }));
    }
}
