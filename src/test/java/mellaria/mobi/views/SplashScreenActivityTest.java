/*
 * Robolectric tests that launch the splash screen the way the home launcher does and check which
 * screen it opens next, based on the sign-up flags kept in shared preferences. The launch helper
 * runs the activity through its full lifecycle and drains the main looper. It then returns the
 * intent the splash started, and each test asserts on that intent's target class and on any state
 * the launch recorded.
 */
package mellaria.mobi.views;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mellaria.mobi.utils.AlarmUtils;
import mellaria.mobi.utils.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Shared by the launch intent and the preference reads and writes, so flags written in a test
     * are the ones the splash sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreenActivity.class);
        // setup() takes the activity through create, start and resume, so the routing decision has
        // run by the time it returns.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // Runs anything the splash posted to the main thread before the started intent is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallGoesToRegistration() {
        // No sign-up flag is set here, so this is the fresh-install route; a null component would
        // end the test with an error rather than a failed assertion.
        assertEquals(RegistrationActivity_.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void registeredDeviceGoesToMainScreenAndArmsFirstLoginAlarm() {
        // All four sign-up steps are marked done, which is what the splash reads as a registered
        // device.
        for (String step : new String[]{"sign_up_user_done", "sign_up_phone_done", "sign_up_pass_code_done", "sign_up_workflow_done"}) {
            SharedPrefs.editBoolean(app, step, true);
        }

        assertEquals(MainActivity_.class.getName(), launch().getComponent().getClassName());
        // A stored value above zero shows the launch recorded the first-login time.
        assertTrue(SharedPrefs.getLong(app, "cem_open_app_first_time_logged_in") > 0);
        assertTrue(AlarmUtils.isAlarmActivated(app, AlarmUtils.AlarmType.NOTIFICATION_CEM_OPEN_APP_FIRST_TIME_LOGGED_IN));
    }
}
