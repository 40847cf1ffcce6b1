package mellaria.mobi.model.calllog.repositories;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.repositories.db.FreshDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CallLogRepositoryDBTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FreshDatabase.reset();
    }

    private static CallLog callLog(String id, CallLog.Status status, long version) {
        CallLog log = new CallLog();
        log.id = id;
        log.phoneNumber = "+33 6 12 34 56 78";
        log.type = CallLog.Type.INCOMING;
        log.status = status;
        log.version = version;
        return log;
    }

    @Test
    public void callLogsAreReplacedUpsertedAndSelectedByVersion() {
        CallLogRepositoryDB repo = new CallLogRepositoryDB(app);
        CallLog log = callLog("l1", CallLog.Status.MISSED, 10);
        repo.insert(log);
        repo.insert(log);
        assertEquals("+33612345678", repo.get("l1").phoneNumber);

        log.status = CallLog.Status.ANSWERED;
        log.duration = 42;
        log.version = 20;
        repo.update(log);
        repo.update(callLog("l2", CallLog.Status.ANSWERED, 15));
        assertEquals(2, repo.getAll().size());
        assertEquals(CallLog.Status.ANSWERED, repo.get("l1").status);
        assertEquals(42, repo.get("l1").duration);
        List<CallLog> since = repo.getSince(16);
        assertEquals(1, since.size());
        assertEquals("l1", since.get(0).id);

        repo.delete("l1");
        assertNull(repo.get("l1"));
        assertEquals(1, repo.getAll().size());
    }
}
