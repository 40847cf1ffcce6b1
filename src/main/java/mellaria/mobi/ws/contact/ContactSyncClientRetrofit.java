package mellaria.mobi.ws.contact;

import android.content.Context;

import com.squareup.otto.Bus;

import java.util.List;

import mellaria.mobi.model.contact.ContactSync;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.contact.payloads.ContactSyncPayload;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * Entity that provides contacts sync services against the PPL web service.
 */
public class ContactSyncClientRetrofit implements ContactSyncClient {
    private Context context;
    private Bus bus;
    private ContactSyncContract client;

    public ContactSyncClientRetrofit(Context context, Bus bus, RestAdapter client) {
        this.context = context;
        this.bus = bus;
        this.client = client.create(ContactSyncContract.class);
    }

    @Override
    public void syncFull(List<ContactSync> contacts, Callback<ContactSyncPayload> callback) {
        final String userId = SharedPrefs.getString(this.context, "user_id");

        ContactSyncPayload payload = new ContactSyncPayload();
        payload.rows = contacts;

        this.client.syncFull(userId, payload, callback);
    }

    @Override
    public void syncDeltas(List<ContactSync> contacts, Callback<ContactSyncPayload> callback) {
        final String userId = SharedPrefs.getString(this.context, "user_id");

        ContactSyncPayload payload = new ContactSyncPayload();
        payload.lastUpdated = SharedPrefs.getString(context, "contacts_sync_last_updated");
        Logs.debug("[SYNC][CONTACTS][DELTAS] lastUpdated(" + payload.lastUpdated + ")");
        payload.rows = contacts;

        this.client.syncDeltas(userId, payload, callback);
    }
}
