/*
 * Sends call logs to the web service for a full or delta sync by building a CallLogSyncPayload and
 * handing the caller's callback straight to the Retrofit proxy. No events are posted and no
 * responses are saved here. The user id is read from shared preferences on each call.
 */
package mellaria.mobi.ws.calllogs;

import android.content.Context;

import com.squareup.otto.Bus;

import java.util.List;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.calllog.CallLogSync;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.calllogs.payloads.CallLogSyncPayload;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Entity that provides call logs sync services against the PPL web service.
 */
public class CallLogSyncClientRetrofit implements CallLogSyncClient {
    private Context context;
    private Bus bus;
    /**
     * Retrofit proxy created from CallLogSyncContract; the caller's callback goes to it unchanged.
     */
    private CallLogSyncContract client;

    public CallLogSyncClientRetrofit(Context context, Bus bus, RestAdapter restAdapter) {
        this.context = context;
        this.bus = bus;
        this.client = restAdapter.create(CallLogSyncContract.class);
    }

    @Override
    public void syncFull(List<CallLogSync> callLogs, Callback<CallLogSyncPayload> callback) {
        final String userId = SharedPrefs.getString(this.context, Prefs.USER_ID);

        CallLogSyncPayload payload = new CallLogSyncPayload();
        payload.rows = callLogs;

        this.client.syncFull(userId, payload, callback);
    }

    @Override
    public void syncDeltas(List<CallLogSync> callLogs, Callback<CallLogSyncPayload> callback) {
        final String userId = SharedPrefs.getString(this.context, Prefs.USER_ID);

        CallLogSyncPayload payload = new CallLogSyncPayload();
        // Only the delta sync sends the last-updated marker, read from preferences; the full sync
        // leaves it unset and sends just the rows.
        payload.lastUpdated = SharedPrefs.getString(context, Prefs.CALL_LOGS_SYNC_LAST_UPDATED);
        Logs.debug("[SYNC][CALL_LOGS][DELTAS] lastUpdated(" + payload.lastUpdated + ")");
        payload.rows = callLogs;

        this.client.syncDeltas(userId, payload, callback);
    }
}
