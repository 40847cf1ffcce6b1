/*
 * Implements SyncV2Client for contacts, pairing each method with the matching
 * ContactSyncV2Contract call. Every method reads the user and device ids from SharedPrefs when it
 * is called, so a change to either pref applies from the next call on. get also sends whether this
 * device is primary and its battery status as headers. Results go straight to the caller's
 * callback without wrapping, and, unlike the other clients here, no login is made first.
 */
package mellaria.mobi.ws.contact;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.sync.SyncPayload;
import mellaria.mobi.utils.BatteryUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.SyncV2Client;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * V2 contact sync: fetches deltas since a version or cursor, sends them whole or in pages, and
 * deletes all for this device.
 */
public class ContactSyncV2ClientRetrofit implements SyncV2Client<Contact> {

    /**
     * Prefix for every log line from this class.
     */
    private static final String TAG = "[ContactSyncV2ClientRetrofit]";

    private Context context;
    private ContactSyncV2Contract client;

    public ContactSyncV2ClientRetrofit(Context context, Bus bus, RestAdapter restAdapter) {
        this.context = context;
        client = restAdapter.create(ContactSyncV2Contract.class);
    }

    @Override
    public void get(long sinceVersion, String sinceCursor, int limit, Callback<SyncPayload<Contact>> callback) {
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);
        String isDevicePrimary = Boolean.toString(Devices.isPrimary(context));
        // Concatenating an empty string turns whatever getBatteryStatus returns into a string for
        // the header.
        String batteryStatus = BatteryUtils.getBatteryStatus(context) + "";

        Logs.info(TAG, "[get] sinceVersion: " + sinceVersion + ", deviceId: " + deviceId + ", isPrimary: " + isDevicePrimary + ", batteryStatus: " + batteryStatus);

        // Arguments follow the contract's order: three header values, the path id, then the three
        // query values.
        client.get(deviceId, isDevicePrimary, batteryStatus, userId, sinceVersion, sinceCursor, limit, callback);
    }

    @Override
    public void send(SyncPayload<Contact> syncPayload, Callback<Long> callback) {
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        String deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);

        Logs.info(TAG, "[send] timestamp: " + syncPayload.time + ", deviceId: " + deviceId);
        client.send(userId, deviceId, syncPayload, callback);
    }

    /**
     * isLastPage is an int, not a boolean, and is placed in the URL path as a number.
     */
    @Override
    public void sendPage(int pageNumber, int isLastPage, SyncPayload<Contact> syncPayload, Callback<Long> callback) {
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
        // Removes the deltas kept under this device id for the user; the Long result goes to the
        // callback as is.
        client.deleteAll(userId, deviceId, callback);
    }

}
