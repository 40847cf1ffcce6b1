package mellaria.mobi.repositories.db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.repositories.SmsRepositoryDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SQLLiteDBTest {

    private static final String NAME = "mellaria.mobi.repositories.db";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FreshDatabase.reset();
        app.deleteDatabase(NAME);
    }

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void installCreatesEveryTable() {
        Set<String> names = tables(SQLLiteDB.getInstance(app).getDatabase());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("call_logs", "calllogs_sync", "contacts",
                "contacts_sync_deltas", "contacts_phone", "contacts_email", "sms", "sms_sync_deltas", "sms_batch")));
    }

    @Test
    public void upgradeAddsMissingColumnsAndTablesAndKeepsRows() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(NAME), null);
        old.execSQL("CREATE TABLE contacts(id TEXT PRIMARY KEY, nativeId TEXT, userId TEXT, fullName TEXT, dateOfBirth TEXT,"
                + " details TEXT, isStarred INT, nativeVersion TEXT, nativeLookupKey TEXT, version INT)");
        old.execSQL("CREATE TABLE sms(id TEXT PRIMARY KEY, nativeId TEXT, userId TEXT, text TEXT, phoneNumber TEXT,"
                + " contactId TEXT, deviceId TEXT, isRead INT, created TEXT, status TEXT, type TEXT, version INT)");
        old.execSQL("INSERT INTO contacts(id, fullName, isStarred, version) VALUES ('c1', 'Ann', 1, 5)");
        old.execSQL("INSERT INTO sms(id, text, phoneNumber, isRead, created, status, type, version)"
                + " VALUES ('s1', 'hi', '+331', 1, 7, 'RECEIVED', 'INCOMING', 5)");
        old.setVersion(11);
        old.close();

        SQLiteDatabase db = SQLLiteDB.getInstance(app).getDatabase();

        assertEquals(12, db.getVersion());
        assertTrue(tables(db).containsAll(Arrays.asList("sms_batch", "sms_sync_deltas", "contacts_phone")));
        Contact contact = new ContactRepositoryDB(app).get("c1");
        assertEquals("Ann", contact.fullName);
        assertTrue(contact.isStarred);
        assertNull(contact.mellariaUserId);
        Sms sms = new SmsRepositoryDB(app).get("s1");
        assertEquals("hi", sms.text);
        assertFalse(sms.isInternal);
        assertEquals(Sms.Status.RECEIVED, sms.status);
    }
}
