package mellaria.mobi.services;

import android.accounts.Account;
import android.app.AlarmManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import mellaria.mobi.sync.AccountBuilder;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.sync.contacts.ContactsSyncService;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncReminderServiceTest {
    private static final String AUTHORITY = "mellaria.mobi.sync.contacts";
    private static final long MINUTE = 60000;

    @Rule
    public PhoneFixture phone = new PhoneFixture();
    private final Context app = phone.app;

    @Test
    public void syncThatCannotRunIsRetriedLaterWithGrowingDelays() throws Exception {
        Devices.setAsPrimary(app);
        Devices.setInitialBackupAsDone(app, true);
        Devices.setFullSyncAsDone(app, true);
        SharedPrefs.editBoolean(app, "contact_sync_v2_doing", true); // another contacts sync runs
        AbstractThreadedSyncAdapter adapter = PhoneFixture.syncAdapter(ContactsSyncService.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Account account = AccountBuilder.getAccount(app);

        for (long minutes : new long[]{1, 2, 4}) {
            long now = System.currentTimeMillis();
            adapter.onPerformSync(account, new Bundle(), AUTHORITY, null, new SyncResult());
            assertEquals(1, alarms.getScheduledAlarms().size());
            long delay = alarms.getScheduledAlarms().get(0).triggerAtTime - now;
            assertTrue(delay >= minutes * MINUTE && delay < (minutes + 1) * MINUTE);
        }
        assertEquals(0, phone.syncRequests(AUTHORITY));

        SharedPrefs.editBoolean(app, "contact_sync_v2_doing", false);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Robolectric.buildService(SyncReminderService.class, phone.started(SyncReminderService.class)).create().startCommand(0, 1);
        assertEquals(1, phone.syncRequests(AUTHORITY));
    }
}
