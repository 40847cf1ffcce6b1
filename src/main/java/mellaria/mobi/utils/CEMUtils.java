/*
 * Decides when one-time engagement notifications should appear, shows them, and schedules the
 * reminders for a registration that was started but not finished. Each notification pairs an
 * is...Needed check with a show method. The check reads a shown flag plus registration or app-open
 * timestamps from shared preferences. The show method sets that flag before posting, so the check
 * turns false afterwards. resetRegistrationIncomplete is the only method here that clears flags:
 * it stores a new start time, clears the incomplete-registration notification and email flags,
 * cancels pending alarms and arms new ones one and two days ahead.
 */
package mellaria.mobi.utils;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.views.MainActivity;
import mellaria.mobi.views.MainActivity_;

/**
 * Checks and shows the CEM notifications, and keeps track of the registration
 * progress used to decide whether they are needed.
 */
public class CEMUtils {

	private static final String TAG ="[CEMUtils]";

	// CEM constants
	
	public static final long ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;
	

	// 0. APP LAUNCHED AND CLOSED
	public static boolean isAppOpenCloseNotificationNeeded(final Context context) {
	
		final boolean isSMSCEMNotificationShownAppOpenCloseNoRegistration = SharedPrefs.getBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_APP_OPEN_CLOSE_NO_REGISTRATION);
		final boolean isRegistrationProcessDone = RegistrationUtils.isRegistrationProcessDone(context);
		// A stored start time of zero or less means registration has not started;
		// resetRegistrationIncomplete is what writes the current time into this preference.
		final boolean isRegistrationProcessStarted = SharedPrefs.getLong(context, Prefs.CEM_REGISTRATION_STARTED) > 0;

		// True only for someone who has neither started nor finished registration and has not yet
		// had this notification; once resetRegistrationIncomplete stores a start time, this stays
		// false.
		return (!isSMSCEMNotificationShownAppOpenCloseNoRegistration && !isRegistrationProcessStarted && !isRegistrationProcessDone);
	}


	/**
	 * The shown flag is set before posting, so isAppOpenCloseNotificationNeeded returns false from
	 * here on even if posting throws.
	 */
	public static void showAppOpenCloseNoRegistration(Context context) {

		SharedPrefs.editBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_APP_OPEN_CLOSE_NO_REGISTRATION, true);

		final String notificationTitle = context.getString(R.string.cem_notification_app_open_close_no_registration_title);
		final String notificationMessage = context.getString(R.string.cem_notification_app_open_close_no_registration_message);
		// No intent is attached to this notification, unlike showFirstSMSFromWeb, which passes
		// one.
		final Intent intent = null;

		// show notification
		Notifications.showCEMNotification(context, 
				notificationTitle,
				notificationMessage,
				intent);
	}



	// 1. incomplete signup notifications and email section
	public static boolean isRegistrationIncompleteNotificationNeeded(final Context context) {

		final boolean isSMSCEMNotificationShownRegistrationIncomplete = SharedPrefs.getBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION);
		final boolean isRegistrationProcessDone = RegistrationUtils.isRegistrationProcessDone(context);
		final boolean isRegistrationProcessStarted = SharedPrefs.getLong(context, Prefs.CEM_REGISTRATION_STARTED) > 0;

		// The counterpart of the open/close check: it needs a stored start time, an unfinished
		// registration and its flag still unset. Each resetRegistrationIncomplete call clears the
		// flag, so a restarted registration can trigger this notification once more.
		return (!isSMSCEMNotificationShownRegistrationIncomplete && isRegistrationProcessStarted && !isRegistrationProcessDone);
	}


	public static boolean isRegistrationIncompleteEmailNeeded(final Context context) {

		final boolean isSMSCEMEmailSentRegistrationIncomplete = SharedPrefs.getBoolean(context, Prefs.CEM_EMAIL_SENT_REGISTRATION_INCOMPLETE);
		final boolean isRegistrationProcessDone = RegistrationUtils.isRegistrationProcessDone(context);
		final boolean isRegistrationProcessStarted = SharedPrefs.getLong(context, Prefs.CEM_REGISTRATION_STARTED) > 0;

		// The conditions match the notification check, but this one has its own email flag, so the
		// notification and the email are tracked independently.
		return (!isSMSCEMEmailSentRegistrationIncomplete && isRegistrationProcessStarted && !isRegistrationProcessDone);
	}

	/**
	 * reset registration 
	 * @param context
	 */
	public static void resetRegistrationIncomplete(Context context) {

		// Restarts the incomplete-registration cycle from now. The start time, both flags and both
		// alarms are replaced, so calling this again pushes both reminders back.
		Logs.debug(TAG, "[resetRegistrationIncomplete]");

		// cancel previous alarms and register new ones

		long nowAt = 0;
		try {
			nowAt = new Date().getTime();
		} catch (Exception e) {

			Logs.warn(TAG, "[resetRegistrationIncomplete]"+
					" Error: Couldn't get current time." +
					" EMsg: " + e.toString());
			// If the current time cannot be read, the method returns before touching any
			// preference or alarm.
			return;
		}

		// reset the registration start time
		SharedPrefs.editLong(context, Prefs.CEM_REGISTRATION_STARTED, nowAt);
		// Clearing both flags lets each reminder be delivered once more for the new start time.
		SharedPrefs.editBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION, false);
		SharedPrefs.editBoolean(context, Prefs.CEM_EMAIL_SENT_REGISTRATION_INCOMPLETE, false);


		// check if OpenCloseAlarm is set up, and cancel it if yes
		boolean isOpenCloseAlarmActivated = 
				AlarmUtils.isAlarmActivated(context, AlarmUtils.AlarmType.NOTIFICATION_CEM_APP_OPEN_CLOSE_NO_REGISTRATION);
		// The open/close reminder is meant for users who never started registration, so it is
		// cancelled now that a start time exists.
		if(isOpenCloseAlarmActivated)
			AlarmUtils.cancelAlarm(context, AlarmUtils.AlarmType.NOTIFICATION_CEM_APP_OPEN_CLOSE_NO_REGISTRATION);

		// check in RegistrationNotification is set up, and cancel it if yes
		boolean isRegistrationIncompleteAlarmActivated =
				AlarmUtils.isAlarmActivated(context, AlarmUtils.AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION);		
		// Earlier incomplete-registration alarms, both notification and email, are cancelled
		// before new ones are armed, so only the latest start time drives the reminders.
		if(isRegistrationIncompleteAlarmActivated)
			AlarmUtils.cancelAlarm(context, AlarmUtils.AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION);

		// check in RegistrationEmail is set up, and cancel it if yes
		boolean isRegistrationIncompleteEmailAlarmActivated = 
				AlarmUtils.isAlarmActivated(context, AlarmUtils.AlarmType.EMAIL_CEM_INCOMPLETE_REGISTRATION);
		if(isRegistrationIncompleteEmailAlarmActivated)
			AlarmUtils.cancelAlarm(context, AlarmUtils.AlarmType.EMAIL_CEM_INCOMPLETE_REGISTRATION);

		// activate Alarm1 in 24 hours from now, and alarm2 in 48 hours from now
		long notificationArmedAtMillis = nowAt+ CEMUtils.ONE_DAY_IN_MILLISECONDS;
		// Worked example: with nowAt = 1,000,000,000 ms, the notification alarm fires at
		// 1,086,400,000 and the email alarm at 1,172,800,000, which are one and two days of
		// 86,400,000 ms later.
		long emailArmedAtMillis = nowAt+ 2* CEMUtils.ONE_DAY_IN_MILLISECONDS;
		AlarmUtils.activateAlarm(context, 
				AlarmUtils.AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION,
				notificationArmedAtMillis);

		AlarmUtils.activateAlarm(context, 
				AlarmUtils.AlarmType.EMAIL_CEM_INCOMPLETE_REGISTRATION,
				emailArmedAtMillis);
	}

	/**
	 * The flag is set before posting, which keeps isRegistrationIncompleteNotificationNeeded false
	 * until the next resetRegistrationIncomplete.
	 */
	public static void showRegistrationIncomplete(Context context) {

		SharedPrefs.editBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION, true);

		final String notificationTitle = context.getString(R.string.cem_notification_registration_started_but_incomplete_title);
		final String notificationMessage = context.getString(R.string.cem_notification_registration_started_but_incomplete_message);
		final Intent intent = null;

		// show notification
		Notifications.showCEMNotification(context, 
				notificationTitle,
				notificationMessage,
				intent);
	}

	// 2. first sms sent from web notification section
	public static boolean isFirstSMSFromWebNotificationNeeded(final Context context) {

		boolean isSMSCEMNotificationShownForFirstSMSFromWeb = 
				SharedPrefs.getBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_FIRST_SMS_SENT_FROM_WEB);

		// Depends only on its own flag, so it is true until showFirstSMSFromWeb has run once.
		return (!isSMSCEMNotificationShownForFirstSMSFromWeb);
	}


	public static void showFirstSMSFromWeb(Context context) {

		SharedPrefs.editBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_FIRST_SMS_SENT_FROM_WEB, true);

		final String notificationTitle = context.getString(R.string.cem_notification_first_sms_sent_from_web_title);
		final String notificationMessage = context.getString(R.string.cem_notification_first_sms_sent_from_web_message);
		// The notification opens MainActivity_ with the invite-friends extra stored as the string
		// "true", not a boolean, so the reading side has to fetch it as a string extra.
		final Intent intent = new Intent(context, MainActivity_.class);
		intent.putExtra(MainActivity.EXTRA_NOTIFICATIONS_LAUNCH_INVITE_FRIENDS, "true");

		// show notification
		Notifications.showCEMNotification(context, 
				notificationTitle,
				notificationMessage,
				intent);
	}

	// 3. first automatic open after first successful registration notification
	public static boolean isAutomaticFirstOpenAfterRegistrationNotificationNeeded(final Context context) {

		boolean isSMSCEMNotificationShownForAutomaticFirstAppOpenAfterRegistration = 
				SharedPrefs.getBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION);
		boolean isTimeOfAppOpenAutomaticAfterRegistrationSet = SharedPrefs.getLong(context, Prefs.CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION) > 0;
		boolean isTimeOfAppFirstTimeLoggedInSet = SharedPrefs.getLong(context, Prefs.CEM_OPEN_APP_FIRST_TIME_LOGGED_IN) > 0;

		// Needed when a time for the automatic app open after registration is stored, no first
		// logged-in open time is stored yet, and this notification has not been shown. Once a
		// first logged-in time exists, this check is false.
		return (!isSMSCEMNotificationShownForAutomaticFirstAppOpenAfterRegistration &&
				isTimeOfAppOpenAutomaticAfterRegistrationSet &&
				!isTimeOfAppFirstTimeLoggedInSet);
	}


	public static void showAutomaticFirstAppOpenAfterRegistration(Context context) {

		// Its own shown flag is set first; no method here clears it.
		SharedPrefs.editBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION, true);

		final String notificationTitle = context.getString(R.string.cem_notification_open_app_first_time_logged_in_title);
		final String notificationMessage = context.getString(R.string.cem_notification_open_app_first_time_logged_in_message);
		final Intent intent = null;

		// show notification
		Notifications.showCEMNotification(context, 
				notificationTitle,
				notificationMessage,
				intent);
	}


	public static boolean isFirstOpenLoggedInNotificationNeeded(final Context context) {

		boolean isSMSCEMNotificationShownForFirstAppOpenLoggedIn = 
				SharedPrefs.getBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_OPEN_APP_FIRST_TIME_LOGGED_IN);
		boolean isTimeOfAppFirstTimeLoggedInSet = SharedPrefs.getLong(context, Prefs.CEM_OPEN_APP_FIRST_TIME_LOGGED_IN) > 0;
		// True once a first logged-in open time above zero is stored and this notification's flag
		// is still unset.
		return (!isSMSCEMNotificationShownForFirstAppOpenLoggedIn && isTimeOfAppFirstTimeLoggedInSet);
	}


	public static void showFirstOpenLoggedIn(Context context) {

		// The flag is set before posting, and nothing here resets it, so this check stays false
		// afterwards.
		SharedPrefs.editBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_OPEN_APP_FIRST_TIME_LOGGED_IN, true);

		final String notificationTitle = context.getString(R.string.cem_notification_open_app_first_time_logged_in_title);
		final String notificationMessage = context.getString(R.string.cem_notification_open_app_first_time_logged_in_message);
		final Intent intent = null;

		// show notification
		Notifications.showCEMNotification(context, 
				notificationTitle,
				notificationMessage,
				intent);
	}





}
