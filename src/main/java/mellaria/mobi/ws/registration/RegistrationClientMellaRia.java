package mellaria.mobi.ws.registration;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.registration.events.RegisterConfirmFailedEvent;
import mellaria.mobi.ws.registration.events.RegisterConfirmSuccessEvent;
import mellaria.mobi.ws.registration.events.RegisterUserFailedEvent;
import mellaria.mobi.ws.registration.events.RegisterUserSuccessEvent;
import mellaria.mobi.ws.registration.payloads.RegisterFinalPayload;
import mellaria.mobi.ws.registration.payloads.RegisterUserPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *
 * Implementation of the {@link RegistrationClient}. Registers a user through email and a Retrofit client to
 * communicate with the WS through HTTP.
 */
public class RegistrationClientMellaRia implements RegistrationClient {

    private static final String TAG = "[WS][Registration][Email]";

    private Context context;
    private Bus bus;
    private RegistrationContract client;

    public RegistrationClientMellaRia(Context context, Bus bus, RestAdapter adapter) {
        this.context = context;
        this.bus = bus;
        client = adapter.create(RegistrationContract.class);
    }

    /**
     * Registers a new user through Retrofit
     *
     * @param email the email from the user
     * @param password the password selected by the user
     */
    @Override
    public void registerUser(String email, String password) {
        // The device type is read from "device_type". It is required and is sent as the
        // PPL-DeviceType header.
        String deviceType = SharedPrefs.getString(context, Prefs.DEVICE_TYPE);

        // verify the email, the password and the device type are set
        if (StringUtils.isNullOrEmpty(email) || StringUtils.isNullOrEmpty(password) || StringUtils.isNullOrEmpty(deviceType)) {
            Logs.error(TAG, "[registerUser] A required parameter is null or empty");
            // Validation failures go out on the bus with ClientFailure.UNKNOWN, so listeners
            // handle one failure event for both cases.
            bus.post(new RegisterUserFailedEvent(ClientFailure.UNKNOWN));
            return;
        }

        RegisterUserPayload payload = new RegisterUserPayload();
        payload.email = email;
        payload.password = password;

        // Passing a Callback makes Retrofit run the request asynchronously. This method returns
        // before any event is posted.
        client.registerUser(deviceType, payload, new CommonCallback<>(context, new Callback<Response>() {
            // The session, device id and user id are all stored before the success event is
            // posted. Listeners can then rely on them. confirmAccount and the SMS clients read
            // "user_id".
            @Override
            public void success(Response response, Response response2) {
                // Save authentication headers to shared preferences
                APIUtils.saveAuthenticationSessionFromHeaders(context, response.getHeaders());

                // save the device id to shared preferences
                String deviceId = APIUtils.getDeviceIdFromHeaders(response.getHeaders());
                SharedPrefs.editString(context, Prefs.DEVICE_ID, deviceId);

                // save the user id to shared preferences
                String userId = APIUtils.getUserIdFromHeaders(response.getHeaders());
                SharedPrefs.editString(context, Prefs.USER_ID, userId);

                // post the success event
                bus.post(new RegisterUserSuccessEvent());
            }

            // The message and URL are logged. The error is converted to a ClientFailure for
            // listeners.
            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[registerUser] : " + error.getMessage() + " on " + error.getUrl());
                bus.post(new RegisterUserFailedEvent(ClientFailure.retrofit(context, error)));
            }
        }));
    }

    /**
     * Needs a prior successful registerUser, which stores the "user_id" this request puts in the
     * URL path.
     */
    @Override
    public void confirmAccount(String email) {
        // Fetch the user id from the shared preferences
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        // Both the user id and the email are required
        if (StringUtils.isNullOrEmpty(userId) || StringUtils.isNullOrEmpty(email)) {
            Logs.error(TAG, "[confirmAccount] A required parameter is null or empty");
            bus.post(new RegisterConfirmFailedEvent(ClientFailure.UNKNOWN));
            return;
        }

        RegisterFinalPayload payload = new RegisterFinalPayload();
        payload.email = email;

        client.confirmAccount(userId, payload, new CommonCallback<Response>(context, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Logs.debug(TAG, "[confirmAccount] Success");
                bus.post(new RegisterConfirmSuccessEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[confirmAccount] Failure : " + error.getMessage() + " on " + error.getUrl());
                bus.post(new RegisterConfirmFailedEvent(ClientFailure.retrofit(context, error)));
            }
        }));
    }
}
