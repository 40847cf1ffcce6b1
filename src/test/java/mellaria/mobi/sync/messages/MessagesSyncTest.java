/*
 * Tests of SMS mirroring and SMS sync. CoreService's observer reads the in-memory "sms" provider
 * into SmsRepositoryDB, links each message to a contact by number, follows deletes, and requests
 * one sync per change. Other tests cover messages sent through the phone being linked to the app's
 * record, full and delta syncs in both directions, resuming a paged download from a saved server
 * time and cursor, and a session that expires during an upload. Each test starts on a primary
 * device whose initial backup is done.
 */
package mellaria.mobi.sync.messages;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import mellaria.mobi.LocalServerRule;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.repositories.SmsBatchRepositoryDB;
import mellaria.mobi.model.sms.repositories.SmsRepositoryDB;
import mellaria.mobi.model.sync.SyncPayload;
import mellaria.mobi.services.CoreService;
import mellaria.mobi.services.SmsSenderService;
import mellaria.mobi.services.payloads.SmsSenderPayload;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.SmsUtils;
import mellaria.mobi.ws.SyncV2Client;

import retrofit.Callback;

import static mellaria.mobi.sync.PhoneFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesSyncTest {
    private static final String AUTHORITY = "mellaria.mobi.sync.messages";
    private static final Uri SMS = Uri.parse("content://sms");
    /**
     * Written with spaces and a country code, while Ann's stored phone uses another notation, so
     * contact lookup must match the two forms.
     */
    private static final String NUMBER = "+33 6 12 34 56 78";

    @Rule
    public LocalServerRule local = new LocalServerRule();
    @Rule
    public PhoneFixture phone = new PhoneFixture();
    private final Context app = phone.app;
    private final SmsRepositoryDB store = new SmsRepositoryDB(app);

    @Before
    public void backedUpPrimary() {
        Devices.setAsPrimary(app);
        Devices.setInitialBackupAsDone(app, true);
    }

    /** The phone's provider, watched by the observer CoreService registers. */
    private PhoneFixture.Rows phoneSms() {
        // The provider must be registered before CoreService is created, so that its observer
        // queries this provider.
        PhoneFixture.Rows sms = PhoneFixture.provider("sms");
        Robolectric.buildService(CoreService.class).create();
        return sms;
    }

    private void phoneWrites(PhoneFixture.Rows sms, int id, int type, String body) {
        sms.rows.add(row("_id", id, "type", type, "address", NUMBER, "body", body, "read", 0, "date", 1000 + id, "status", -1));
        app.getContentResolver().notifyChange(SMS, null);
    }

    @Test
    public void mirrorsReceivedAndSentSmsWithTheirContactAndFollowsDeletes() {
        Contact ann = new Contact();
        ann.id = "ann";
        ContactPhone annPhone = new ContactPhone();
        annPhone.id = "ann-phone";
        annPhone.contactId = ann.id;
        annPhone.phoneNumber = "06 12 34 56 78";
        // strictPhoneNumber is the form matched against the phone's "+33 6 12 34 56 78"; both
        // messages below still resolve to Ann.
        annPhone.strictPhoneNumber = "0612345678";
        ann.phones.add(annPhone);
        new ContactRepositoryDB(app).insert(ann);
        PhoneFixture.Rows sms = phoneSms();

        phoneWrites(sms, 1, 1, "hello");
        phoneWrites(sms, 2, 2, "hi Ann");

        Sms received = store.getFromNativeId("1"), sent = store.getFromNativeId("2");
        assertEquals(Sms.Type.INCOMING, received.type);
        assertEquals(Sms.Type.OUTGOING, sent.type);
        assertEquals("ann", received.contactId);
        assertEquals("ann", sent.contactId);
        // Two notifications, two recorded sync requests.
        assertEquals(2, phone.syncRequests(AUTHORITY));

        // The row with native id 1 is removed and the change notified; the store then drops that
        // message and keeps only the sent one.
        sms.rows.remove(0);
        app.getContentResolver().notifyChange(SMS, null);
        assertNull(store.getFromNativeId("1"));
        assertEquals(1, store.getAll().size());
    }

    @Test
    public void newSmsStoredTogetherBeforeOneChangeAllReachTheStoreAndTheServer() throws Exception {
        phone.signUp();
        PhoneFixture.Rows sms = phoneSms();
        phoneWrites(sms, 13, 1, "first");
        // Row 14 is added without a notification. The notification after row 15 must still pick it
        // up, and the last-created id ends at 15, the highest id read.
        sms.rows.add(row("_id", 14, "type", 1, "address", "+33 6 99 88 77 66", "body", "older", "read", 0, "date", 1014, "status", -1));
        phoneWrites(sms, 15, 2, "newer");

        assertEquals("older", store.getFromNativeId("14").text);
        assertEquals("newer", store.getFromNativeId("15").text);
        assertEquals(15, SharedPrefs.getInt(app, "sms_last_created_id"));
        // A fresh adapter's full sync uploads all three messages, including the unnotified one.
        phone.sync(PhoneFixture.syncAdapter(MessagesSyncService.class), AUTHORITY, () -> phone.flag("sms_sync_full_done"));
        assertEquals(3, serverSms().size());
    }

    @Test
    public void smsSentThroughThePhoneIsLinkedToTheAppsMessage() {
        PhoneFixture.Rows sms = phoneSms();
        Sms outgoing = new Sms();
        outgoing.phoneNumber = NUMBER;
        outgoing.text = "on my way";

        // Clearing the shadow first means the await below waits for this send, not one recorded
        // earlier in the JVM.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        SmsUtils.sendSmsViaDevice(app, outgoing);
        Intent request = phone.started(SmsSenderService.class);
        // The request's JSON extra carries the id the app gave its own message; the phone's copy
        // must later be linked to it.
        String smsId = new Gson().fromJson(request.getStringExtra("INTENT_EXTRA_REQUEST"), SmsSenderPayload.class).smsId;
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and its command is run here.
        Robolectric.buildService(SmsSenderService.class, request).create().startCommand(0, 1);
        // The text is handed to SmsManager asynchronously, hence the wait.
        PhoneFixture.await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        assertEquals("on my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // The reply comes in before the phone stores the sent message, so one pass sees both.
        int syncs = phone.syncRequests(AUTHORITY);
        sms.rows.add(row("_id", 1, "type", 2, "address", NUMBER, "body", "on my way", "read", 0, "date", 1001, "status", -1));
        phoneWrites(sms, 2, 1, "reply");
        // Both rows are read in one pass after a single notification: row 1 takes the app's id,
        // the reply is stored, exactly one more sync is requested, and the pending batch entry for
        // this number and text is gone.
        assertEquals(smsId, store.getFromNativeId("1").id);
        assertEquals("reply", store.getFromNativeId("2").text);
        assertEquals(syncs + 1, phone.syncRequests(AUTHORITY));
        assertNull(new SmsBatchRepositoryDB(app).get(NUMBER, "on my way"));
    }

    private Sms local(String nativeId) {
        // A sent outgoing message, stored only locally, with a random id and the text "text " plus
        // its native id.
        Sms sms = new Sms();
        sms.id = UUID.randomUUID().toString();
        sms.nativeId = nativeId;
        sms.phoneNumber = NUMBER;
        sms.text = "text " + nativeId;
        sms.type = Sms.Type.OUTGOING;
        sms.status = Sms.Status.SENT;
        sms.version = System.currentTimeMillis();
        store.insert(sms);
        return sms;
    }

    private List<JsonObject> serverSms() {
        return local.server.getSyncItems(phone.userId, "messages");
    }

    @Test
    public void fullSendOnPrimaryDeltasBothWaysThenFullFetchOnSecondary() throws Exception {
        phone.signUp();
        local("1");
        local("2");
        MessagesSyncAdapter adapter = (MessagesSyncAdapter) PhoneFixture.syncAdapter(MessagesSyncService.class);

        phone.sync(adapter, AUTHORITY, () -> phone.flag("sms_sync_full_done"));
        // The full upload sends both local messages.
        assertEquals(2, serverSms().size());

        local("3");
        phone.serverAdd("messages", "{\"id\":\"web-1\",\"phoneNumber\":\"+33611111111\",\"text\":\"from the web\",\"type\":\"INCOMING\",\"status\":\"RECEIVED\",\"isRead\":false}");
        phone.sync(adapter, AUTHORITY, () -> !phone.flag("sms_sync_v2_doing"));
        // Four server items: messages 1, 2 and 3, plus web-1 written by the other device. Pulling
        // web-1 stores it locally and posts one notification.
        assertEquals(4, serverSms().size());
        assertEquals("from the web", store.get("web-1").text);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        Devices.forceSetAsNotPrimary(app);
        phone.sync(adapter, AUTHORITY, () -> !phone.flag("sms_sync_v2_doing"));
        // As a secondary device the pass leaves the store with the same four messages and the
        // full-deltas flag clear.
        assertEquals(4, store.getAll().size());
        assertFalse(phone.flag("sms_sync_deltas_full_needed"));

        // A sync that stopped after web-2's page goes on past it within the same server time.
        phone.serverAdd("messages", web("web-2") + "," + web("web-3"));
        for (JsonObject message : serverSms()) {
            if ("web-2".equals(message.get("id").getAsString())) {
                // web-2 and web-3 arrived in one delta, so they share a server time. Saving
                // web-2's version as the last time, with web-2 as the cursor, leaves only the
                // cursor to tell them apart, and the next pass must still fetch web-3.
                SharedPrefs.editLong(app, "sms_sync_v2_last_time_server_time", message.get("version").getAsLong());
            }
        }
        SharedPrefs.editString(app, "sms_sync_v2_last_time_server_cursor", "web-2");
        phone.sync(adapter, AUTHORITY, () -> !phone.flag("sms_sync_v2_doing"));
        assertEquals("text web-3", store.get("web-3").text);
    }

    private static String web(String id) {
        // An incoming, read, received message from another number with the text "text " plus the
        // id.
        return "{\"id\":\"" + id + "\",\"phoneNumber\":\"+33611111111\",\"text\":\"text " + id + "\",\"type\":\"INCOMING\",\"status\":\"RECEIVED\",\"isRead\":true}";
    }

    @Test
    public void sessionExpiringInTheMiddleOfASyncEndsIt() throws Exception {
        phone.signUp();
        // The phone gets the other device's id and token, with a session valid for 30 more
        // minutes, so it syncs with that session without logging in.
        SharedPrefs.editString(app, "user_id", phone.userId);
        SharedPrefs.editString(app, "device_id", phone.otherDeviceId);
        SharedPrefs.editString(app, "authentication_session", phone.otherToken);
        SharedPrefs.editString(app, "authentication_session_expires", DateTime.now().plusMinutes(30).toString());
        // Marked done so that this sync does not wait for the full-sync flag.
        Devices.setFullSyncAsDone(app, true);
        local("1");
        MessagesSyncAdapter adapter = (MessagesSyncAdapter) PhoneFixture.syncAdapter(MessagesSyncService.class);
        // The real client is kept, and the wrapper below passes all four calls through to it.
        final SyncV2Client<Sms> client = adapter.smsSyncV2Client;
        adapter.smsSyncV2Client = new SyncV2Client<Sms>() {
            public void get(long since, String lastId, int take, Callback<SyncPayload<Sms>> callback) {
                client.get(since, lastId, take, callback);
            }

            // Only send is altered: it replaces the stored session with an invalid value just
            // before the upload.
            public void send(SyncPayload<Sms> payload, Callback<Long> callback) {
                SharedPrefs.editString(app, "authentication_session", "expired"); // the server forgot the session
                client.send(payload, callback);
            }

            public void sendPage(int page, int pages, SyncPayload<Sms> payload, Callback<Long> callback) {
                client.sendPage(page, pages, payload, callback);
            }

            public void deleteAll(Callback<Long> callback) {
                client.deleteAll(callback);
            }
        };

        phone.sync(adapter, AUTHORITY, () -> !phone.flag("sms_sync_v2_doing"));
        // The upload never reached the server, and the session expiry is emptied, which ends the
        // session on the phone.
        assertEquals(0, serverSms().size());
        assertEquals("", SharedPrefs.getString(app, "authentication_session_expires"));
    }
}
