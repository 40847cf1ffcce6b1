/*
 * Moves CallLog sync data between the device and the web service in version two of the sync API.
 * get pulls deltas since a version and cursor, send and sendPage push a SyncPayload whole or in
 * pages, and deleteAll removes this device's deltas. Each call reads the user and device ids from
 * shared preferences and passes the caller's callback directly to the Retrofit proxy, so results
 * are neither stored nor broadcast here.
 */
package mellaria.mobi.ws.calllogs;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.model.sync.SyncPayload;
import mellaria.mobi.utils.BatteryUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.SyncV2Client;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Entity that provides call logs sync services against the PPL web service.
 */
public class CallLogSyncV2ClientRetrofit implements SyncV2Client<CallLog> {
    private static final String TAG = "[CallLogSyncV2ClientRetrofit]";
    private Context context;
    private CallLogSyncV2Contract client;

    public CallLogSyncV2ClientRetrofit(Context context, Bus bus, RestAdapter restAdapter) {
        this.context = context;
        this.client = restAdapter.create(CallLogSyncV2Contract.class);
    }

    @Override
    public void get(final long timeStamp, final String sinceCursor, final int limit, final Callback<SyncPayload<CallLog>> callback) {
        final String userId = SharedPrefs.getString(this.context, Prefs.USER_ID);
        final String deviceIdFromLocal = SharedPrefs.getString(this.context, Prefs.DEVICE_ID);
        // Headers take strings, so the flag becomes "true" or "false".
        final String isDevicePrimary = Boolean.toString(Devices.isPrimary(this.context));
        // Concatenating with an empty string gives the text form of the battery status for its
        // header.
        final String batteryStatus = BatteryUtils.getBatteryStatus(this.context) + "";

        Logs.info(TAG, "[get] timestamp: " + timeStamp + ", deviceId: " + deviceIdFromLocal +
                ", isPrimary: " + isDevicePrimary + ", batteryStatus: " + batteryStatus);
        this.client.get(deviceIdFromLocal,
                        isDevicePrimary,
                        batteryStatus,
                        userId,
                        timeStamp,
                        sinceCursor,
                        limit,
                        callback);
    }

    @Override
    public void send(SyncPayload<CallLog> data, Callback<Long> callback) {
        final String userId = SharedPrefs.getString(this.context, Prefs.USER_ID);
        final String deviceIdFromLocal = SharedPrefs.getString(this.context, Prefs.DEVICE_ID);

        Logs.info(TAG, "[send] timestamp: " + data.time + ", deviceId: " + deviceIdFromLocal);
        this.client.send(userId, deviceIdFromLocal, data, callback);
    }

    @Override
    public void sendPage(int pageNumber, int isLastPage, SyncPayload<CallLog> data, Callback<Long> callback) {
        final String userId = SharedPrefs.getString(this.context, Prefs.USER_ID);
        final String deviceIdFromLocal = SharedPrefs.getString(this.context, Prefs.DEVICE_ID);

        Logs.info(TAG, "[sendPage] timestamp: " + data.time + ", deviceId: " + deviceIdFromLocal + ", pageNumber: " + pageNumber + ", isLastPage: " + isLastPage);
        this.client.sendPage(userId, deviceIdFromLocal, pageNumber, isLastPage, data, callback);
    }

    @Override
    public void deleteAll(Callback<Long> callback) {
        final String userId = SharedPrefs.getString(this.context, Prefs.USER_ID);
        final String deviceIdFromLocal = SharedPrefs.getString(this.context, Prefs.DEVICE_ID);

        Logs.info(TAG, "[deleteAll] deviceId: " + deviceIdFromLocal);
        this.client.deleteAll(userId, deviceIdFromLocal, callback);
    }
}
