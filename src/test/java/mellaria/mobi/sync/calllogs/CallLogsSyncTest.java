/*
 * One test runs CallLogsSyncAdapter against the local server through three passes: a full upload
 * as the primary device, a pass that sends a new local call and pulls a call written by another
 * device, then a pass as a secondary device.
 */
package mellaria.mobi.sync.calllogs;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mellaria.mobi.LocalServerRule;
import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.model.calllog.repositories.CallLogRepositoryDB;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.utils.Devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CallLogsSyncTest {
    private static final String AUTHORITY = "mellaria.mobi.sync.calllogs";

    @Rule
    public LocalServerRule local = new LocalServerRule();
    @Rule
    public PhoneFixture phone = new PhoneFixture();
    /**
     * Fields initialize in declaration order, so phone must be declared before this line for app
     * to be set.
     */
    private final Context app = phone.app;
    private final CallLogRepositoryDB store = new CallLogRepositoryDB(app);

    private void call(String nativeId) {
        // Builds a complete outgoing, answered call with id "call-" plus the native id, versioned
        // at the current time, and inserts it into the local store only.
        CallLog call = new CallLog();
        call.id = "call-" + nativeId;
        call.nativeId = nativeId;
        call.phoneNumber = "+33612345678";
        call.type = CallLog.Type.OUTGOING;
        call.status = CallLog.Status.ANSWERED;
        call.duration = 42;
        call.version = System.currentTimeMillis();
        store.insert(call);
    }

    private int onServer() {
        // Counts the call-log items the local server holds for the signed-up user.
        return local.server.getSyncItems(phone.userId, "calllogs").size();
    }

    @Test
    public void fullSendOnPrimaryDeltasBothWaysThenFullFetchOnSecondary() throws Exception {
        phone.signUp();
        Devices.setAsPrimary(app);
        Devices.setInitialBackupAsDone(app, true);
        call("1");
        CallLogsSyncAdapter adapter = (CallLogsSyncAdapter) PhoneFixture.syncAdapter(CallLogsSyncService.class);

        // The first pass waits for the full-sync flag; after it, the server holds exactly call-1.
        phone.sync(adapter, AUTHORITY, () -> phone.flag("call_logs_sync_full_done"));
        assertEquals(1, onServer());

        call("2");
        phone.serverAdd("calllogs", "{\"id\":\"other\",\"phoneNumber\":\"+33611111111\",\"type\":\"INCOMING\",\"status\":\"MISSED\"}");
        // The delta pass ends when the doing flag clears. The server then holds 3 items: call-1,
        // call-2 and "other", and "other" has reached the local store with its MISSED status.
        phone.sync(adapter, AUTHORITY, () -> !phone.flag("calllog_sync_v2_doing"));
        assertEquals(3, onServer());
        assertEquals(CallLog.Status.MISSED, store.get("other").status);

        Devices.forceSetAsNotPrimary(app);
        // As a secondary device the pass keeps the same 3 local rows and leaves the full-deltas
        // flag clear.
        phone.sync(adapter, AUTHORITY, () -> !phone.flag("calllog_sync_v2_doing"));
        assertEquals(3, store.getAll().size());
        assertFalse(phone.flag("call_logs_sync_deltas_full_needed"));
    }
}
