package mellaria.mobi.views;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.Date;
import java.util.Set;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.utils.AlarmUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.RegistrationUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;

/**
 * Entry screen. It routes to MainActivity or registration and, on the first launcher start after
 * registration, records the time and schedules a follow-up alarm.
 */
public class SplashScreenActivity extends Activity {
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.debug(TAG,"[onCreate]");
		
		setContentView(R.layout.act_splashscreen);

		context = this;

        // Equals EMULATOR in emulator builds
        final String appName = context.getString(R.string.app_name);
		Logs.info(TAG, appName);
		
		// A zero delay still posts run() to the message queue instead of running it inside
		// onCreate.
		final int SPLASH_TIME_OUT = 0;
		new Handler().postDelayed(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// This method will be executed once the timer is over
				// Start your app main activity

                if(EMULATOR.equals(appName)){
                    Intent i = new Intent(context, MainActivity_.class);
                    startActivity(i);
                }
                else {
                    // Not finished with registration means the registration screens; everything
                    // else ends in MainActivity.
                    if (!RegistrationUtils.isRegistrationProcessDone(context)) {
                        Intent i = new Intent(context, RegistrationActivity_.class);
                        startActivity(i);
                    } else {

                        // Only on the first launch after the registration is done.

                        if (SharedPrefs.getLong(context, Prefs.CEM_OPEN_APP_FIRST_TIME_LOGGED_IN) <= 0) {

                            /*
                            Check if this activity was launched directly from the launcher.
                             */

                            Intent intent = getIntent();
                            // Reached only while the stored first-login time is 0 or less. Starts
                            // from anywhere but the launcher leave it unset, so the check repeats
                            // on the next launch.
                            if (intent != null) {
                                final String action = intent.getAction();

                                if (!StringUtils.isNullOrEmpty(action)) {
                                    // matches() reads ACTION_MAIN as a regular expression, so its
                                    // dots match any character.
                                    if (action.matches(Intent.ACTION_MAIN)) {
                                        Set<String> categories = intent.getCategories();
                                        if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                                            // Our app is launched by user from Android Launcher.

                                            Logs.debug(TAG, "[onCreate] App launched by user from Android Launcher.");
                                            try {
                                                // One timestamp feeds both the stored first-login
                                                // time and the alarm, so they agree.
                                                long timeNow = new Date().getTime();

                                                /*
                                                Write current time in milliseconds to shared prefs so that
                                                this branch runs only once.
                                                 */

                                                SharedPrefs.editLong(context, Prefs.CEM_OPEN_APP_FIRST_TIME_LOGGED_IN, timeNow);

                                                /*
                                                The first time through, mark the "open app automatically after
                                                registration" notification as shown and cancel its pending alarm.
                                                 */

                                                boolean openAppAutoPostReg = SharedPrefs.getBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION);
                                                // Setting the flag to true makes this cancellation
                                                // happen at most once.
                                                if (!openAppAutoPostReg) {
                                                    // Mark that this notification is not supposed to be shown again.
                                                    SharedPrefs.editBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION, true);

                                                    boolean isAlarmActivated = AlarmUtils.isAlarmActivated(context, AlarmUtils.AlarmType.NOTIFICATION_CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION);
                                                    if (isAlarmActivated) {
                                                        // Revoke the alarms which have already been issued but aren't run yet.
                                                        AlarmUtils.cancelAlarm(context, AlarmUtils.AlarmType.NOTIFICATION_CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION);
                                                    }
                                                }

                                                /*
                                                Trigger the "open app first time logged in" alarm in 24 hours.
                                                 */

                                                long alarmTriggerTimeMillis = timeNow + 24 * AlarmManager.INTERVAL_HOUR;

                                                // Fires 24 hours later: 24 × 3,600,000 ms =
                                                // 86,400,000 ms after timeNow.
                                                AlarmUtils.activateAlarm(getApplicationContext(), AlarmUtils.AlarmType.NOTIFICATION_CEM_OPEN_APP_FIRST_TIME_LOGGED_IN, alarmTriggerTimeMillis);

                                            } catch (Exception e) {
                                                // Preferences written before a failure stay written,
                                                // and MainActivity is still started.
                                                Logs.warn(TAG, "[onCreate] Error: Couldn't get current time. EMsg: " + e.toString());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        Intent i = new Intent(context, MainActivity_.class);
                        startActivity(i);
                    }
                }
				// Runs on every branch, so the splash screen never stays in the back stack.
				finish(); // called when splash screen timer ends, also closes
							// this activity
			}
		}, SPLASH_TIME_OUT);
	}
	
	/**
	 * Variables definition.
	 */
	private Context context;
	private static final String TAG = "[SplashScreenActivity]";
    /**
     * Compared with the app_name resource to spot emulator builds.
     */
    public static final String EMULATOR = "mellaria emulator";
}
