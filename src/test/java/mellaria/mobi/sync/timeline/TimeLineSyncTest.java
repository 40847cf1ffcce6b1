/*
 * One test runs TimeLineSyncAdapter first as a primary device, in a full sync started by clearing
 * its done flag, and then as a secondary device in a delta sync.
 */
package mellaria.mobi.sync.timeline;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mellaria.mobi.LocalServerRule;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.SharedPrefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TimeLineSyncTest {
    private static final String AUTHORITY = "mellaria.mobi.sync.timeline";

    @Rule
    public LocalServerRule local = new LocalServerRule();
    @Rule
    public PhoneFixture phone = new PhoneFixture();
    private final Context app = phone.app;

    @Test
    public void fullSyncClearsTheServersTimeLineThenDeltasEnd() throws Exception {
        phone.signUp();
        Devices.setAsPrimary(app);
        Devices.setInitialBackupAsDone(app, true);
        // Forcing the done flag false makes the first pass a full sync, whose end the await below
        // detects.
        SharedPrefs.editBoolean(app, "time_line_sync_full_done", false);
        TimeLineSyncAdapter adapter = (TimeLineSyncAdapter) PhoneFixture.syncAdapter(TimeLineSyncService.class);

        phone.sync(adapter, AUTHORITY, () -> phone.flag("time_line_sync_full_done"));
        // The full sync leaves a last-updated value and clears its own doing flag.
        assertNotNull(SharedPrefs.getString(app, "time_line_sync_last_updated"));
        assertFalse(phone.flag("time_line_sync_full_doing"));

        Devices.forceSetAsNotPrimary(app);
        phone.sync(adapter, AUTHORITY, () -> !phone.flag("time_line_sync_deltas_doing"));
        // The delta pass as a secondary device leaves no last-updated value.
        assertNull(SharedPrefs.getString(app, "time_line_sync_last_updated"));
    }
}
