/*
 * A JUnit rule that gives the background-job tests one phone. Its constructor runs when the test
 * class builds its rule field, before any @Before: it drops the two observer singletons and
 * empties the four repositories, so no state carries over from an earlier test. signUp registers a
 * user on the local server through http and stores only the login details in SharedPrefs.
 * serverAdd then writes items as that user's other device. A test builds a sync adapter with
 * syncAdapter, runs it with sync, and waits in await, which pumps the main looper until a
 * condition holds or 10 s pass. The alarm helpers find scheduled alarms by their type extra, and
 * Rows is an in-memory provider that a test fills with row().
 */
package mellaria.mobi.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.joda.time.DateTime;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import mellaria.mobi.R;
import mellaria.mobi.model.calllog.repositories.CallLogRepositoryDB;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.model.sms.repositories.SmsBatchRepositoryDB;
import mellaria.mobi.model.sms.repositories.SmsRepositoryDB;
import mellaria.mobi.sync.contacts.ContactsContentObserver;
import mellaria.mobi.sync.messages.MessagesContentObserver;
import mellaria.mobi.utils.AlarmUtils;
import mellaria.mobi.utils.Notifications;
import mellaria.mobi.utils.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone for the background-job tests: its own providers, a user on the local server, and the
 * app's stores emptied (the database and the observers are process-wide singletons that outlive
 * each test's Application).
 */
public class PhoneFixture extends ExternalResource {
    /**
     * Field initializers run before the constructor body, so the constructor can already use this
     * Application to reach the repositories.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /** The user's registration device, used as "another device" writing to the server. */
    public String userId, otherDeviceId, otherToken;

    /**
     * Clearing the observers' static instance fields means that the next CoreService created in
     * this test makes new observers for this Application. Without it, the observers would keep
     * working on a previous test's objects.
     */
    public PhoneFixture() {
        setStatic(MessagesContentObserver.class, "instance", null);
        setStatic(ContactsContentObserver.class, "instance", null);
        new SmsRepositoryDB(app).empty();
        new SmsBatchRepositoryDB(app).empty();
        new ContactRepositoryDB(app).empty();
        new CallLogRepositoryDB(app).empty();
    }

    /** Devices.setInitialBackupAsDone leaves this process-wide flag set; the next test's backup views need it clear. */
    @Override
    protected void after() {
        Notifications.SHOULD_STOP = false;
    }

    /** Registers a user; the app keeps only its credentials, so its first sync logs in. */
    public PhoneFixture signUp() throws Exception {
        // Each call uses a fresh random address, so several sign-ups in one run never reuse an
        // account.
        String email = UUID.randomUUID() + "@example.org";
        // The response code is asserted first, then the user id, the registration device id and
        // its token are read from the response headers. The phone itself is never given that
        // device's session.
        HttpURLConnection c = http("POST", "/registration/user", "{\"email\":\"" + email + "\",\"password\":\"pw\"}", "PPL-DeviceType", "test");
        assertEquals(200, c.getResponseCode());
        userId = c.getHeaderField("PPL-UserId");
        otherDeviceId = c.getHeaderField("PPL-DeviceId");
        otherToken = c.getHeaderField("PPL-Authorization");
        SharedPrefs.editString(app, "user_email", email);
        SharedPrefs.editString(app, "user_password", "pw");
        SharedPrefs.editString(app, "device_type", "test");
        return this;
    }

    /** Another device of the user sends one item of a kind (messages, contacts, calllogs). */
    public void serverAdd(String kind, String itemJson) throws Exception {
        // A single-page v2 delta: the current time, no deletes, hasMore false, and itemJson as the
        // updates array. itemJson may hold several comma-joined objects, as MessagesSyncTest
        // passes for web-2 and web-3.
        String body = "{\"time\":" + DateTime.now().getMillis() + ",\"deletes\":[],\"updates\":[" + itemJson + "],\"hasMore\":false}";
        // The delta is posted under the other device's id and token, so the phone's next sync sees
        // the items as changes made elsewhere.
        assertEquals(200, http("POST", "/users/" + userId + "/" + kind + "/sync/v2/deltas/" + otherDeviceId, body,
                "PPL-DeviceType", "test", "PPL-Authorization", otherToken).getResponseCode());
    }

    /** A request to the app's server (its server_url) with these header names and values, as another client sends it. */
    public static HttpURLConnection http(String method, String path, String body, String... headers) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // The path is appended to the server_url string resource, so tests talk to whatever server
        // the app itself is built to reach.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_url) + path).openConnection();
        c.setRequestMethod(method);
        // headers alternates name and value. An odd count makes headers[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        // With a null body nothing is written; HttpURLConnection connects lazily, when the caller
        // asks for the response code.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /** The adapter a sync service hands to the sync manager, made afresh for this Application. */
    public static AbstractThreadedSyncAdapter syncAdapter(Class<? extends Service> service) throws Exception {
        // The service's static field is cleared first, so the adapter read back below is the one
        // stored while this test created the service, not one left by an earlier test.
        setStatic(service, "sSyncAdapter", null);
        Robolectric.buildService(service).create();
        Field field = service.getDeclaredField("sSyncAdapter");
        field.setAccessible(true);
        return (AbstractThreadedSyncAdapter) field.get(null);
    }

    /** Runs a sync as the sync manager would, then waits for its asynchronous end. */
    public void sync(AbstractThreadedSyncAdapter adapter, String authority, Callable<Boolean> until) {
        // The sync uses the app's account, empty extras, no provider client and a throwaway
        // SyncResult whose counters are never read. The work ends asynchronously, so the caller's
        // condition, usually a SharedPrefs flag, decides when the sync is over.
        adapter.onPerformSync(AccountBuilder.getAccount(app), new Bundle(), authority, null, new SyncResult());
        await(until);
    }

    /** The last request to start the given service, as the system would get it. */
    public Intent started(Class<? extends Service> service) {
        Intent found = null;
        // Drains the whole started-service queue and keeps the last matching intent. A later call
        // therefore only sees services started after this one.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) found = intent;
        }
        assertNotNull(service + " not started", found);
        return found;
    }

    public boolean flag(String key) {
        return SharedPrefs.getBoolean(app, key);
    }

    public int syncRequests(String authority) {
        // Counts the requestSync calls Robolectric recorded for the app's account and this
        // authority. Passing true creates an empty status when there is none, so the result is 0
        // instead of a NullPointerException.
        return ShadowContentResolver.getStatus(AccountBuilder.getAccount(app), authority, true).syncRequests;
    }

    public static void await(Callable<Boolean> condition) {
        // The deadline uses wall-clock time, because the background threads being waited for run
        // in real time, not on the looper's clock.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            // On every miss, the loop checks the deadline, runs the tasks queued on the main
            // looper, then sleeps 20 ms to let worker threads progress.
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // One more idle after success, so callbacks posted by the work that met the condition
            // run before the caller asserts.
            ShadowLooper.idleMainLooper();
        } catch (Exception e) {
            // Exceptions from the condition or the sleep become test failures. The AssertionError
            // from the timeout is an Error, not an Exception, so it passes through this catch
            // unchanged.
            throw new AssertionError(e);
        }
    }

    /** The alarm armed for this type, as the alarm manager holds it; null when none is. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Context context, AlarmUtils.AlarmType type) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(context).getScheduledAlarms()) {
            // An alarm is matched by the ALARM_TYPE extra of the intent saved in its
            // PendingIntent, and the first match wins.
            if (type.toString().equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmUtils.ALARM_TYPE))) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm armed for this type goes off. */
    public static void fire(Context context, AlarmUtils.AlarmType type) {
        alarms(context).fireAlarm(alarm(context, type));
        // Idles the main looper so that work the receiver posted there is done before the caller
        // checks its effects.
        ShadowLooper.idleMainLooper();
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    public static Rows provider(String authority) {
        // Robolectric creates a Rows instance and registers it for this authority. The same
        // instance is returned, so tests edit its rows list directly.
        return Robolectric.setupContentProvider(Rows.class, authority);
    }

    public static ContentValues row(Object... keyValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys and values alternate, and every value is stored as a String: row("_id", 7) puts
            // "7" under "_id", and a null value becomes "null".
            values.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        return values;
    }

    /**
     * Sets a static field by reflection; a missing name or an incompatible value fails the test as
     * an AssertionError.
     */
    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's own provider: rows in memory, answered in the order asked of _id (ascending as added, or DESC). */
    public static class Rows extends ContentProvider {
        /**
         * The provider never calls notifyChange itself, so a test that edits this list must notify
         * the resolver for observers to react.
         */
        public final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri, selection and arguments are ignored: every query returns every row, limited
            // to the requested columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> ordered = new ArrayList<>(rows);
            // Any sortOrder ending in DESC reverses the order rows were added; anything else keeps
            // it. For example, rows 13, 14, 15 queried with "_id DESC" come back as 15, 14, 13.
            if (sortOrder != null && sortOrder.endsWith("DESC")) Collections.reverse(ordered);
            for (ContentValues row : ordered) {
                Object[] values = new Object[projection.length];
                // Columns a row lacks come back null. Values are Strings from row(), and
                // MatrixCursor parses them when a caller asks for a number.
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are accepted and ignored, so the rows list changes only when a test edits it
            // directly.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
