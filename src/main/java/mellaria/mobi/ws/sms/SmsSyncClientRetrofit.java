package mellaria.mobi.ws.sms;

import android.content.Context;

import com.squareup.otto.Bus;

import java.util.List;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.sms.SmsSync;
import mellaria.mobi.utils.BatteryUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.sms.payloads.SmsSyncPayload;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Implementation of the {@link SmsSyncClient}. Syncs SMS with the WS through HTTP.
 *
 */
public class SmsSyncClientRetrofit implements SmsSyncClient {

    private Context context;
    private Bus bus;
    private SmsSyncContract client;

    public SmsSyncClientRetrofit(Context context, Bus bus, RestAdapter adapter) {
        this.context = context;
        this.bus = bus;
        client = adapter.create(SmsSyncContract.class);
    }

    /**
     * Sends a list of SMS to the WS for a full messages sync between the local and remote SMS storages
     *
     * @param smsList the list of SMS to send to the WS
     */
    @Override
    public void syncFull(List<SmsSync> smsList, Callback<SmsSyncPayload> callback) {
        // No login step precedes this sync, unlike SmsClientRetrofit.
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        SmsSyncPayload payload = new SmsSyncPayload();
        // The list is attached as given. lastUpdated stays unset for a full sync.
        payload.rows = smsList;
        client.syncFull(userId, payload, callback);
    }

    /**
     * Sends a list of SMS to the WS for a delta messages sync between the local and remote SMS storages
     *
     * @param smsList the list of SMS to send to the WS
     */
    @Override
    public void syncDeltas(List<SmsSync> smsList, Callback<SmsSyncPayload> callback) {
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);
        // Header values are strings, so the boolean becomes "true" or "false".
        String isDevicePrimary = Boolean.toString(Devices.isPrimary(context));
        // Concatenating with "" turns the battery status into the string the header needs.
        String batteryStatus = BatteryUtils.getBatteryStatus(context) + "";

        Logs.info("[SYNC][SMS][DELTAS] " + deviceId + " " + isDevicePrimary + " " + batteryStatus);
        SmsSyncPayload payload = new SmsSyncPayload();
        // The mark is read from "sms_sync_last_updated". This method only reads it and never
        // writes it.
        payload.lastUpdated = SharedPrefs.getString(context, Prefs.SMS_SYNC_LAST_UPDATED);
        Logs.info("[SYNC][SMS][DELTAS] local lastUpdated(" + payload.lastUpdated + ")");
        payload.rows = smsList;
        client.syncDeltas(deviceId, isDevicePrimary, batteryStatus, userId, payload, callback);
    }

}
