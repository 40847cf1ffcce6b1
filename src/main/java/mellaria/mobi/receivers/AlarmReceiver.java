/*
 * Dispatches each alarm broadcast on its AlarmUtils.ALARM_TYPE extra: it stops or sends the disk
 * logs, or shows a CEM notification or sends a CEM email when CEMUtils says it is still needed.
 * One-shot alarms clear their own enabled pref when they fire. Any failure, including a missing or
 * unknown extra, is caught and passed to ExceptionsHandler.
 */
package mellaria.mobi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import mellaria.mobi.Prefs;
import mellaria.mobi.injects.GraphRetriever;
import mellaria.mobi.utils.AlarmUtils;
import mellaria.mobi.utils.CEMUtils;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.LogUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.ws.cem.CEMClient;

/**
 * Receives the alarms set through AlarmUtils and runs the job of each type.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "[RECEIVER][ALARM]";

    @Inject
    CEMClient cemClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // valueOf throws NullPointerException for a missing extra and IllegalArgumentException
            // for an unknown name; both land in the catch below.
            AlarmUtils.AlarmType alarmType = AlarmUtils.AlarmType.valueOf(intent.getStringExtra(AlarmUtils.ALARM_TYPE));
            Logs.info(TAG, "[onReceive] " + alarmType);

            switch (alarmType) {
                case STOP_LOGGING:
                    LogUtils.stopLogToDisk();
                    // Clearing LOG_TO_DISK keeps CoreService from restarting disk logging when a
                    // later process starts.
                    Prefs.editBoolean(context, Prefs.LOG_TO_DISK, false);
                    Prefs.editBoolean(context, Prefs.ALARM_STOP_LOGGING_ENABLED, false);
                    break;
                case SEND_LOG_FILE:
                    // The flag is cleared before the send, so it is already off if sendLogFile
                    // throws.
                    Prefs.editBoolean(context, Prefs.ALARM_SEND_LOG_FILE_ENABLED, false);
                    LogUtils.sendLogFile(context, true, true);
                    break;
                case NOTIFICATION_CEM_APP_OPEN_CLOSE_NO_REGISTRATION:
                    // Whether the notification is needed is checked when the alarm fires, not when
                    // it was set, so an alarm that is out of date shows nothing.
                    if (CEMUtils.isAppOpenCloseNotificationNeeded(context)) {
                        CEMUtils.showAppOpenCloseNoRegistration(context);
                    }
                    break;
                case NOTIFICATION_CEM_INCOMPLETE_REGISTRATION:
                    if (CEMUtils.isRegistrationIncompleteNotificationNeeded(context)) {
                        CEMUtils.showRegistrationIncomplete(context);
                    }
                    break;
                case NOTIFICATION_CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION:
                    if (CEMUtils.isAutomaticFirstOpenAfterRegistrationNotificationNeeded(context)) {
                        CEMUtils.showAutomaticFirstAppOpenAfterRegistration(context);
                    }
                    break;
                case NOTIFICATION_CEM_OPEN_APP_FIRST_TIME_LOGGED_IN:
                    if (CEMUtils.isFirstOpenLoggedInNotificationNeeded(context)) {
                        CEMUtils.showFirstOpenLoggedIn(context);
                    }
                    break;
                case EMAIL_CEM_INCOMPLETE_REGISTRATION:
                    if (CEMUtils.isRegistrationIncompleteEmailNeeded(context)) {
                        // Only this case uses cemClient, so injection happens only on this path;
                        // on every other path the field stays null.
                        GraphRetriever.from(context).inject(this);
                        cemClient.sendEmailRegistrationIncomplete();
                    }
                    break;
                default:
                    // Reached by alarm types that exist in the enum but have no case above.
                    Logs.warn(TAG, "[onReceive] no job for alarm " + alarmType);
                    break;
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }
}
