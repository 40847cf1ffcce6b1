package mellaria.mobi.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mellaria.mobi.receivers.AlarmReceiver;

/**
 * <p>
 * General utils for helping to deal with alarm related actions.
 *
 */
public class AlarmUtils {

    private static final String TAG = "[UTILS][ALARM]";
    public static final String ALARM_TYPE = "alarm_type";

    /**
     * Ordinals serve as PendingIntent request codes, so reordering or inserting values changes
     * which registered alarms each type matches.
     */
    public enum AlarmType {

        SEND_LOG_FILE,
        STOP_LOGGING,
        NOTIFICATION_CEM_APP_OPEN_CLOSE_NO_REGISTRATION,
        NOTIFICATION_CEM_INCOMPLETE_REGISTRATION,
        EMAIL_CEM_INCOMPLETE_REGISTRATION,
        NOTIFICATION_CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION,
        NOTIFICATION_CEM_OPEN_APP_FIRST_TIME_LOGGED_IN,
        NOTIFICATION_OTHER_RETRY_POST_TO_SERVER,
        NOTIFICATION_OTHER_RETRY_INVALIDATE_BY_REPLY_IDS,
        NOTIFICATION_OTHER_RETRY_INVALIDATE_BY_DEVICE_ID
    }

    public static long getMinutesInMilliseconds(long minutes) {
        // E.g. 5 minutes gives 300000 ms. Long arithmetic keeps large values from overflowing.
        return minutes * 1000L * 60L;
    }

    /**
     * Activate an alarm that should trigger the alarm receiver.
     * <p>
     * <b>Note:</b> only one alarm of one specific type can be active at a time. If
     * the method gets called again within the defined time interval the old alarm
     * will be overwritten.
     *
     * @param context   application context
     * @param alarmType the type of the alarm to be setup
     * @param timeEnd   the time (in milliseconds) when the alarm should trigger
     * @see #cancelAlarm(android.content.Context, mellaria.mobi.utils.AlarmUtils.AlarmType)
     * @see #isAlarmActivated(android.content.Context, mellaria.mobi.utils.AlarmUtils.AlarmType)
     */
    public static void activateAlarm(final Context context, final AlarmType alarmType, final long timeEnd) {
        Logs.info(TAG, "[activateAlarm] Activating alarm with type [" + alarmType.toString() + "] until timestamp [" + timeEnd + "] (in ms).");

        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(ALARM_TYPE, alarmType.toString());
        // The type's ordinal is the request code, so each type has its own slot.
        // FLAG_UPDATE_CURRENT reuses an existing one, which is why a second call replaces the
        // earlier alarm of that type.
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), alarmType.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pIntent != null) {
            final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

            // Absolute wall-clock time that wakes the device
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeEnd, pIntent);
            Logs.debug(TAG, "[activateAlarm] Alarm all set up.");
        } else {
            Logs.debug(TAG, "[activateAlarm] Pending intent null. Alarm not set up.");
        }
    }

    /**
     * Cancels an active alarm with the given alarm type.
     * <p>
     * <b>Note:</b> only alarms that have been added by {@link #activateAlarm(android.content.Context, mellaria.mobi.utils.AlarmUtils.AlarmType, long)}
     * before can be canceled.
     *
     * @param context   application context
     * @param alarmType the type of the alarm to be canceled
     * @see #activateAlarm(android.content.Context, mellaria.mobi.utils.AlarmUtils.AlarmType, long)
     */
    public static void cancelAlarm(final Context context, final AlarmType alarmType) {
        Logs.info(TAG, "[cancelAlarm] Cancelling alarm with type [" + alarmType.toString() + "].");

        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(ALARM_TYPE, alarmType.toString());
        // Rebuilt with the same component, request code and extra so it matches the one from
        // activateAlarm. The pIntent.cancel() call also discards it, so isAlarmActivated reports
        // false afterwards.
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), alarmType.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pIntent != null) {
            final AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pIntent);
            pIntent.cancel();
            Logs.debug(TAG, "[cancelAlarm] Alarm cancelled.");
        } else {
            Logs.debug(TAG, "[cancelAlarm] Alarm not found, cannot cancel.");
        }
    }

    /**
     * Checks if an alarm of a specific type exists.
     *
     * @param context   application context
     * @param alarmType the type of the alarm that should be checked
     * @return <b>true</b> if an alarm with the given type exists, otherwise <b>false</b>
     * @see #activateAlarm(android.content.Context, mellaria.mobi.utils.AlarmUtils.AlarmType, long)
     */
    public static boolean isAlarmActivated(final Context context, final AlarmType alarmType) {
        Logs.info(TAG, "[isAlarmActivated] Checking alarm with type [" + alarmType.toString() + "].");

        boolean alarmActive = false;
        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(ALARM_TYPE, alarmType.toString());
        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null instead of
        // creating one. Matching ignores extras, so the request code is what separates types.
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), alarmType.ordinal(), intent, PendingIntent.FLAG_NO_CREATE);
        if (pIntent != null) {
            alarmActive = true;
        }
        Logs.debug(TAG, "[isAlarmActivated] Alarm active status: " + alarmActive);
        return alarmActive;
    }
}
