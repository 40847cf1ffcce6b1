/*
 * One test follows a contact through its whole life. A native contact row is noticed by
 * CoreService's observer and stored, the next sync uploads it, a contact written by another device
 * is pulled and announced in a notification, and on a secondary device the server's later version
 * of a contact replaces a local edit. The steps share one adapter and one store, so their order
 * matters.
 */
package mellaria.mobi.sync.contacts;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.ContactsContract;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mellaria.mobi.LocalServerRule;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.services.CoreService;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.SharedPrefs;

import static mellaria.mobi.sync.PhoneFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
    private static final String AUTHORITY = "mellaria.mobi.sync.contacts";

    @Rule
    public LocalServerRule local = new LocalServerRule();
    @Rule
    public PhoneFixture phone = new PhoneFixture();
    private final Context app = phone.app;

    @Test
    public void contactAddedOnThePhoneIsFoundAndSyncedAndAnotherUsingTheAppIsNotified() throws Exception {
        phone.signUp();
        Devices.setAsPrimary(app);
        Devices.setInitialBackupAsDone(app, true);
        // The contacts provider is in place before CoreService is created, so the observer set up
        // during its creation finds this provider when a change is notified.
        PhoneFixture.Rows contacts = PhoneFixture.provider(ContactsContract.AUTHORITY);
        Robolectric.buildService(CoreService.class).create();
        ContactsSyncAdapter adapter = (ContactsSyncAdapter) PhoneFixture.syncAdapter(ContactsSyncService.class);
        // The first full sync ends before any native contact exists.
        phone.sync(adapter, AUTHORITY, () -> phone.flag("contacts_sync_full_done"));

        // One row that mixes contact columns with one phone data row for contact 7. row() turns
        // every value into a String.
        contacts.rows.add(row("contact_id", 7, "lookup", "k7", "display_name", "Ann", "starred", 1,
                "mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "06 12 34 56 78", "data2", 2, "data_version", 3));
        // The assertions that follow run with no waiting, so the store already holds Ann, and one
        // sync has been requested, when notifyChange returns.
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        Contact ann = new ContactRepositoryDB(app).getByNativeId("7");
        assertEquals("Ann", ann.fullName);
        assertEquals(1, phone.syncRequests(AUTHORITY));

        // The multiplier is set to 8 before a sync that succeeds; it reads 1 afterwards, so a
        // successful sync resets it.
        SharedPrefs.editInt(app, "contacts_sync_failed_delay_escalate_multiplier", 8);
        phone.sync(adapter, AUTHORITY, () -> !phone.flag("contact_sync_v2_doing"));
        List<JsonObject> onServer = local.server.getSyncItems(phone.userId, "contacts");
        assertEquals(1, onServer.size());
        // The only server item is Ann, uploaded with the name taken from display_name.
        assertEquals("Ann", onServer.get(0).get("fullName").getAsString());
        assertEquals(1, SharedPrefs.getInt(app, "contacts_sync_failed_delay_escalate_multiplier"));

        // A contact carrying a mellariaUserId, written by the other device. After the pull it is
        // in the store, and exactly one notification mentions Bob.
        phone.serverAdd("contacts", "{\"id\":\"bob\",\"fullName\":\"Bob\",\"mellariaUserId\":\"user-bob\",\"phones\":[],\"emails\":[]}");
        phone.sync(adapter, AUTHORITY, () -> !phone.flag("contact_sync_v2_doing"));
        assertEquals("Bob", new ContactRepositoryDB(app).get("bob").fullName);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text").contains("Bob"));

        // On a second device, the server's newer Bob wins over a change made here meanwhile.
        Devices.setAsNotPrimary(app);
        ContactRepositoryDB store = new ContactRepositoryDB(app);
        Contact bob = store.get("bob");
        bob.fullName = "Bobby";
        // The local edit is stamped now, and the server's Robert is posted just after it, so the
        // server copy carries the later time.
        bob.version = System.currentTimeMillis();
        store.update(bob);
        phone.serverAdd("contacts", "{\"id\":\"bob\",\"fullName\":\"Robert\",\"mellariaUserId\":\"user-bob\",\"phones\":[],\"emails\":[]}");
        phone.sync(adapter, AUTHORITY, () -> !phone.flag("contact_sync_v2_doing"));
        // Both sides end with Robert: the local Bobby did not overwrite the server copy.
        assertEquals("Robert", store.get("bob").fullName);
        for (JsonObject contact : local.server.getSyncItems(phone.userId, "contacts")) {
            if ("bob".equals(contact.get("id").getAsString())) {
                assertEquals("Robert", contact.get("fullName").getAsString());
            }
        }
    }
}
