package mellaria.mobi.services;

import android.content.Context;
import android.provider.ContactsContract;

import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mellaria.mobi.injects.AppBus;
import mellaria.mobi.model.calllog.repositories.CallLogRepositoryDB;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.model.sms.repositories.SmsRepositoryDB;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.events.InitialBackupStartEvent;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.SharedPrefs;

import static mellaria.mobi.sync.PhoneFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitialBackupServiceTest {
    @Rule
    public PhoneFixture phone = new PhoneFixture();
    private final Context app = phone.app;
    private final List<InitialBackupStartEvent> starts = new ArrayList<>();

    @Subscribe
    public void onStart(InitialBackupStartEvent event) {
        starts.add(event);
    }

    private void assertBackedUp(String type, int rows) {
        assertTrue(phone.flag(type + "_backup_initial_done"));
        assertFalse(phone.flag(type + "_backup_initial_doing"));
        assertEquals(rows, SharedPrefs.getInt(app, type + "_initial_backup_nb_total"));
        assertEquals(rows, SharedPrefs.getInt(app, type + "_initial_backup_nb_current"));
    }

    @Test
    public void primaryDeviceBacksUpThePhoneThenAsksForTheFullSyncs() {
        String phoneType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        PhoneFixture.provider(ContactsContract.AUTHORITY).rows.add(row("contact_id", 1, "lookup", "k1",
                "display_name", "Ann", "starred", 0, "mimetype", phoneType, "data1", "06 12 34 56 78", "data2", 2));
        PhoneFixture.provider("sms").rows.add(row("_id", 5, "type", 1, "address", "+33612345678", "body", "hi", "read", 1, "date", 1000, "status", -1));
        PhoneFixture.provider("call_log").rows.add(row("_id", 3, "number", "+33612345678", "date", 2000, "type", 3, "duration", 0));
        AppBus.getInstance().register(this);

        try {
            Devices.forceSetAsPrimary(app);
            Robolectric.buildService(InitialBackupService.class, phone.started(InitialBackupService.class)).create().startCommand(0, 1);
            PhoneFixture.await(() -> phone.syncRequests("mellaria.mobi.sync.calllogs") > 0);
        } finally {
            AppBus.getInstance().unregister(this);
        }

        assertEquals(1, starts.size());
        assertTrue(SyncUtils.isInitialBackupDone(app));
        assertBackedUp("contacts", 1);
        assertBackedUp("sms", 1);
        assertBackedUp("call_logs", 1);
        Contact ann = new ContactRepositoryDB(app).getByNativeId("1");
        assertEquals("Ann", ann.fullName);
        assertEquals(ann.id, new SmsRepositoryDB(app).getFromNativeId("5").contactId);
        assertEquals(1, new CallLogRepositoryDB(app).getAll().size());
        assertEquals(5, SharedPrefs.getInt(app, "sms_last_created_id"));
        assertEquals(1, phone.syncRequests("mellaria.mobi.sync.messages"));
        assertEquals(1, phone.syncRequests("mellaria.mobi.sync.contacts"));
    }
}
