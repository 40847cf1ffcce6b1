/*
 * Implements SyncV2Client for SMS over Retrofit. Each call reads the user id and device id from
 * shared preferences and hands the request, with the caller's callback, to SmsSyncV2Contract. get
 * pulls changes after a version and cursor, and also sends headers for device-primary and battery
 * status. send and sendPage push a local SyncPayload, either whole or one page at a time, and
 * deleteAll sends a DELETE for this device. No login happens here before the requests.
 */
package mellaria.mobi.ws.sms;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sync.SyncPayload;
import mellaria.mobi.utils.BatteryUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.SyncV2Client;

import retrofit.Callback;
import retrofit.RestAdapter;

public class SmsSyncV2ClientRetrofit implements SyncV2Client<Sms> {

    private static final String TAG = "[SmsSyncV2ClientRetrofit]";

    private Context context;
    private SmsSyncV2Contract client;

    public SmsSyncV2ClientRetrofit(Context context, Bus bus, RestAdapter restAdapter) {
        this.context = context;
        client = restAdapter.create(SmsSyncV2Contract.class);

    }

    @Override
    public void get(long sinceVersion, String sinceCursor, int limit, Callback<SyncPayload<Sms>> callback) {
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);
        // The primary flag becomes "true" or "false" because header values are strings.
        String isDevicePrimary = Boolean.toString(Devices.isPrimary(context));
        // Appending "" turns the battery status into a string for the PPL-BatteryStatus header.
        String batteryStatus = BatteryUtils.getBatteryStatus(context) + "";

        Logs.info(TAG, "[get] sinceVersion: " + sinceVersion + ", deviceId: " + deviceId + ", isPrimary: " + isDevicePrimary + ", batteryStatus: " + batteryStatus);

        // Arguments follow the contract order: three headers, then the user id path, then the
        // sinceVersion, sinceCursor and limit query values.
        client.get(deviceId, isDevicePrimary, batteryStatus, userId, sinceVersion, sinceCursor, limit, callback);
    }

    @Override
    public void send(SyncPayload<Sms> syncPayload, Callback<Long> callback) {
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);

        // syncPayload is read here for logging, so a null payload fails before any request is
        // made.
        Logs.info(TAG, "[send] timestamp: " + syncPayload.time + ", deviceId: " + deviceId);
        client.send(userId, deviceId, syncPayload, callback);
    }

    @Override
    public void sendPage(int pageNumber, int isLastPage, SyncPayload<Sms> syncPayload, Callback<Long> callback) {
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);

        Logs.info(TAG, "[sendPage] timestamp: " + syncPayload.time + ", deviceId: " + deviceId + ", pageNumber: " + pageNumber + ", isLastPage: " + isLastPage);
        client.sendPage(userId, deviceId, pageNumber, isLastPage, syncPayload, callback);
    }

    @Override
    public void deleteAll(Callback<Long> callback) {
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);

        Logs.info(TAG, "[deleteAll] deviceId: " + deviceId);
        client.deleteAll(userId, deviceId, callback);
    }

}
