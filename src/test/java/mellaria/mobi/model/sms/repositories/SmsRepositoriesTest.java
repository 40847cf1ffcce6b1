package mellaria.mobi.model.sms.repositories;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.SmsBatch;
import mellaria.mobi.model.sms.SmsSync;
import mellaria.mobi.repositories.db.FreshDatabase;
import mellaria.mobi.utils.PhoneUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmsRepositoriesTest {

    private static final long T = 1400000000000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FreshDatabase.reset();
    }

    private static Sms sms(String id, String number, String contactId, long created) {
        Sms s = new Sms();
        s.id = id;
        s.phoneNumber = number;
        s.contactId = contactId;
        s.created = T + created;
        s.version = T + created;
        s.text = "text " + id;
        s.type = Sms.Type.INCOMING;
        s.status = Sms.Status.RECEIVED;
        return s;
    }

    private static List<String> ids(List<Sms> smses) {
        List<String> ids = new ArrayList<>();
        for (Sms s : smses) {
            ids.add(s.id);
        }
        return ids;
    }

    @Test
    public void smsRowsAndTheirSyncDeletes() {
        SmsRepositoryDB repo = new SmsRepositoryDB(app);
        Sms s1 = sms("s1", "+33 6 12-34-56-78", null, 100);
        repo.insert(s1);
        repo.insert(sms("s2", "0611111111", null, 200));
        assertEquals("+33612345678", repo.get("s1").phoneNumber);
        assertEquals(Sms.Status.RECEIVED, repo.get("s1").status);

        s1.text = "changed";
        repo.insert(s1);
        s1.isRead = true;
        s1.status = Sms.Status.READ;
        s1.version = T + 300;
        repo.update(s1);
        repo.update(sms("s3", "0622222222", null, 250));
        assertEquals(3, repo.getAll().size());
        Sms read = repo.get("s1");
        assertEquals("changed", read.text);
        assertTrue(read.isRead);
        assertEquals(Sms.Status.READ, read.status);
        assertEquals(new HashSet<>(Arrays.asList("s3", "s1")), new HashSet<>(ids(repo.getSince(T + 201))));

        repo.delete(s1);
        repo.deleteById("s2");
        assertNull(repo.get("s1"));
        assertEquals(Arrays.asList("s3"), ids(repo.getAll()));
        assertEquals(Arrays.asList("s1", "s2"), repo.getSyncDeletes());
        repo.removeSyncDeletes(Collections.singletonList("s1"));
        assertEquals(Arrays.asList("s2"), repo.getSyncDeletes());
    }

    @Test
    public void threadsAreNewestFirstOnePerContactOrNumber() {
        SmsRepositoryDB repo = new SmsRepositoryDB(app);
        repo.insert(sms("a1", "+33600000001", "c1", 100));
        repo.insert(sms("a2", "+33600000009", "c1", 300));
        repo.insert(sms("n1", "+33 6 00 00 00 02", null, 200));
        repo.insert(sms("n2", "+33600000002", null, 400));
        repo.insert(sms("m1", "+33600000003", null, 250));
        repo.insert(sms("x1", "+33600000002", "c2", 50));

        assertEquals(Arrays.asList("n2", "a2", "m1", "x1"), ids(repo.getThreads()));
        assertEquals(Arrays.asList("n1", "n2"), ids(repo.getThreadByPhoneNumber("+33600000002")));
        assertEquals(Arrays.asList("a1", "a2"), ids(repo.getThreadByContactId("c1")));
    }

    @Test
    public void smsSyncDeltasMergePerSms() {
        SmsSyncRepositoryDB repo = new SmsSyncRepositoryDB(app);
        Sms created = sms("c", "1", null, 1);
        Sms updated = sms("u", "1", null, 1);
        repo.insert(SmsSync.create(created));
        repo.insert(SmsSync.update(created));
        repo.insert(SmsSync.update(updated));
        assertEquals(SmsSync.Action.CREATE, actions(repo).get("c"));

        repo.insert(SmsSync.delete(created));
        repo.insert(SmsSync.delete(updated));
        repo.update(SmsSync.update(sms("missing", "1", null, 1)));
        assertEquals(Collections.singletonMap("u", SmsSync.Action.DELETE), actions(repo));
    }

    private static Map<String, SmsSync.Action> actions(SmsSyncRepositoryDB repo) {
        Map<String, SmsSync.Action> map = new HashMap<>();
        for (SmsSync s : repo.getAll()) {
            map.put(s.smsId, s.action);
        }
        return map;
    }

    @Test
    public void smsBatchIsFoundByLooseNumberAndContainedText() {
        SmsBatchRepositoryDB repo = new SmsBatchRepositoryDB(app);
        SmsBatch batch = new SmsBatch();
        batch.smsId = "b1";
        batch.phoneNumber = PhoneUtils.strictify("+33 6 12 34 56 78");
        batch.text = "See you at 8";
        repo.insert(batch);

        assertEquals("b1", repo.get("06 12 34 56 78", "See you at 8").smsId);
        assertEquals("b1", repo.get("+33612345678", "you at").smsId);
        assertNull(repo.get("06 12 34 56 79", "See you at 8"));
        assertNull(repo.get("0612345678", "See you at 9"));
        assertNull(repo.get(null, "See you at 8"));
        repo.delete(batch);
        assertNull(repo.get("0612345678", "See you at 8"));
    }
}
