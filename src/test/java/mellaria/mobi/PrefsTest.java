package mellaria.mobi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mellaria.mobi.utils.AppUtils;
import mellaria.mobi.utils.RegistrationUtils;
import mellaria.mobi.utils.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences store = app.getSharedPreferences("mellaria", Context.MODE_PRIVATE);

    @Test
    public void freshInstallStartsFromTheResetState() {
        store.edit().clear().commit();
        SharedPrefs.editString(app, Prefs.USER_ID, "written before init");

        Prefs.init(app);

        assertTrue(store.getBoolean("preferences_created", false));
        assertTrue(SharedPrefs.getBoolean(app, AppUtils.getVersion(app)));
        assertEquals(39, SharedPrefs.getInt(app, Prefs.APP_PREVIOUS_VERSION));
        assertEquals("", Prefs.getString(app, Prefs.USER_ID));
        assertTrue(Prefs.getBoolean(app, Prefs.DEVICE_IS_PRIMARY));
        assertTrue(Prefs.getBoolean(app, Prefs.TIME_LINE_INITIAL_BACKUP_DONE));
        assertFalse(Prefs.getBoolean(app, Prefs.SMS_INITIAL_BACKUP_DONE));
        assertEquals(1, Prefs.getInt(app, Prefs.SMS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER));
        assertFalse(RegistrationUtils.isRegistrationProcessDone(app));
        // the update migrations are for older installs only
        assertFalse(Prefs.getBoolean(app, Prefs.CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION));
    }

    @Test
    public void updateFromAnOlderVersionMigratesOnceAndKeepsTheUser() {
        store.edit().clear()
                .putBoolean("preferences_created", true)
                .putInt(Prefs.APP_PREVIOUS_VERSION, 10)
                .putString(Prefs.USER_ID, "u1")
                .putBoolean(Prefs.SIGN_UP_DONE, true)
                .putBoolean(Prefs.SIGN_UP_WS_REGISTRATION_OK, true)
                .putBoolean(Prefs.SIGN_UP_PASS_CODE_DONE, true)
                .putBoolean(Prefs.SIGN_UP_WORKFLOW_DONE, true)
                .putString(Prefs.AUTHENTICATION_SESSION_EXPIRES, "2100-01-01T00:00:00.000Z")
                .commit();

        Prefs.init(app);

        assertEquals("u1", Prefs.getString(app, Prefs.USER_ID));
        assertTrue(Prefs.getBoolean(app, AppUtils.getVersion(app)));
        assertEquals(39, Prefs.getInt(app, Prefs.APP_PREVIOUS_VERSION));
        assertTrue(Prefs.getBoolean(app, Prefs.GCM_SHOULD_RE_REGISTER));
        assertEquals("", Prefs.getString(app, Prefs.AUTHENTICATION_SESSION_EXPIRES));
        assertTrue(Prefs.getBoolean(app, Prefs.SIGN_UP_WS_REGISTRATION_PHONE_OK));
        assertTrue(RegistrationUtils.isRegistrationProcessDone(app));
        assertTrue(Prefs.getBoolean(app, Prefs.SIGN_UP_MAIN_RAN_SINCE_REGISTRATION_DONE));
        assertTrue(Prefs.getBoolean(app, Prefs.CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION));
        assertEquals(1, Prefs.getInt(app, Prefs.CONTACTS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER));

        Prefs.editBoolean(app, Prefs.GCM_SHOULD_RE_REGISTER, false);
        Prefs.init(app);
        assertFalse(Prefs.getBoolean(app, Prefs.GCM_SHOULD_RE_REGISTER));
        assertEquals("u1", Prefs.getString(app, Prefs.USER_ID));
    }
}
