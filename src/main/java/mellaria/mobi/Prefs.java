/*
 * Holds the preference key names for sign-in, registration, device, backup, sync, logging, alarm,
 * CEM and analytics state, on top of the storage helpers inherited from SharedPrefs. At launch,
 * init compares the current version string and a "preferences_created" flag with stored values to
 * decide whether to run onUpdate, then asks shouldReset whether to call reset. onUpdate marks the
 * version as seen and applies migrations gated on the stored APP_PREVIOUS_VERSION code. It then
 * overwrites that code and reports the update to Mixpanel. reset writes defaults for a subset of
 * keys and records the current version code, so a later init treats the reset state as up to date.
 */
package mellaria.mobi;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.AppUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.RegistrationUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.utils.Themes;

/**
 * Each constant is the literal key written to storage, so changing a string leaves values saved
 * under the old key unread. The value type for a key is whichever typed edit or get method uses
 * it, for example editLong for the CEM_OPEN_APP keys and editInt for the multipliers.
 */
public class Prefs extends SharedPrefs {

    static {
        // The static initializer runs once, when Prefs is first loaded, so these inherited static
        // fields are set before init or any accessor on this class runs.
        app = "mellaria";
        resetAtLaunch = false;
        resetAtVersion = false;
    }

    // Global prefs
    public static final String APP_PREVIOUS_VERSION = "previous_version";
    public static final String SERVER_TIME_SKEW = "server_time_skew";

    // SXSW
    public static final String SXSW_POPUP_SHOWN = "sxsw_popup_shown_0001";
    public static final String SXSW_ADD_CONTACT = "sxsw_should_add_contact";

    // Notifications
    public static final String NOTIFICATION_REPLIES_IN_MEMORY = "notification_replies_in_memory";
    public static final String NOTIFICATION_QUEUE = "notification_queue";

    // User Data
    public static final String SIGNING_IN = "signing_in";
    public static final String SIGN_IN_DONE = "sign_in_done";
    public static final String SIGN_IN_SSO_GOOGLE = "sign_in_sso_google";
    /**
     * The stored key is the literal string as written here, not a spelling derived from the
     * constant name.
     */
    public static final String SIGN_IN_SSO_GOOGLE_TOKEN = "sign_ing_sso_google_token";

    public static final String SIGN_UP_WORKFLOW_DONE = "sign_up_workflow_done";
    /**
     * Read by onUpdate to seed the split user and phone flags for data older than code 28, and to
     * gate the GCM re-register flag. reset does not change it.
     */
    public static final String SIGN_UP_DONE = "sign_up_done";
    public static final String SIGN_UP_USER_DONE = "sign_up_user_done";
    public static final String SIGN_UP_PHONE_DONE = "sign_up_phone_done";
    public static final String SIGN_UP_PASS_CODE_DONE = "sign_up_pass_code_done";
    public static final String SIGN_UP_WS_GCM_OK = "sign_up_ws_gcm_ok";
    public static final String SIGN_UP_WS_NOTIFY_GCM_OK = "sign_up_ws_notify_gcm_ok";
    /**
     * Before code 28 this single flag stood for both registration calls; the migration copies its
     * value into the USER_OK and PHONE_OK flags.
     */
    public static final String SIGN_UP_WS_REGISTRATION_OK = "sign_up_ws_registration_ok";
    public static final String SIGN_UP_WS_REGISTRATION_USER_OK = "sign_up_ws_registration_user_ok";
    public static final String SIGN_UP_WS_REGISTRATION_PHONE_OK = "sign_up_ws_registration_phone_ok";
    public static final String SIGN_UP_TRIED_GOOGLE = "sign_up_tried_google";
    /**
     * Set by the pre-35 migration only when RegistrationUtils reports registration done. reset
     * clears it to false.
     */
    public static final String SIGN_UP_MAIN_RAN_SINCE_REGISTRATION_DONE = "sign_up_main_ran_since_registration_done";

    public static final String INVITED_FRIENDS = "invited_friends";

    public static final String AUTHENTICATION_SESSION = "authentication_session";
    public static final String AUTHENTICATION_SESSION_LENGTH = "authentication_session_length";
    public static final String AUTHENTICATION_SESSION_EXPIRES = "authentication_session_expires";

    public static final String USER_ID = "user_id";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PASSWORD = "user_password";    
    public static final String USER_PHONE_NUMBER = "user_phone_number";
    public static final String USER_COUNTRY_ISO_CODE = "user_country_iso_code";

    public static final String REGISTRATION_PASSCODE = "registration_passcode";

    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_TYPE = "device_type";
    /**
     * Forced to true both by the pre-16 migration and by reset.
     */
    public static final String DEVICE_IS_PRIMARY = "device_is_primary";

    /**
     * Only set here, by the pre-12 migration for signed-up users; neither onUpdate nor reset
     * clears it.
     */
    public static final String GCM_SHOULD_RE_REGISTER = "gcm_should_re_register";
    public static final String GCM_REGISTRATION_ID = "gcm_registration_id";

    // Initial Backup
    public static final String SMS_INITIAL_BACKUP_DONE = "sms_backup_initial_done";
    public static final String SMS_INITIAL_BACKUP_DOING = "sms_backup_initial_doing";
    public static final String SMS_INITIAL_BACKUP_NB_CURRENT = "sms_initial_backup_nb_current";
    public static final String SMS_INITIAL_BACKUP_NB_TOTAL = "sms_initial_backup_nb_total";

    public static final String CONTACTS_INITIAL_BACKUP_DONE = "contacts_backup_initial_done";
    public static final String CONTACTS_INITIAL_BACKUP_DOING = "contacts_backup_initial_doing";
    public static final String CONTACTS_INITIAL_BACKUP_NB_CURRENT = "contacts_initial_backup_nb_current";
    public static final String CONTACTS_INITIAL_BACKUP_NB_TOTAL = "contacts_initial_backup_nb_total";

    public static final String CALL_LOGS_INITIAL_BACKUP_DONE = "call_logs_backup_initial_done";
    public static final String CALL_LOGS_INITIAL_BACKUP_DOING = "call_logs_backup_initial_doing";
    public static final String CALL_LOGS_INITIAL_BACKUP_NB_CURRENT = "call_logs_initial_backup_nb_current";
    public static final String CALL_LOGS_INITIAL_BACKUP_NB_TOTAL = "call_logs_initial_backup_nb_total";

    /**
     * Unlike the SMS, contacts and call-log initial backup flags, this one and
     * TIME_LINE_SYNC_FULL_DONE are reset to true rather than false.
     */
    public static final String TIME_LINE_INITIAL_BACKUP_DONE = "time_line_backup_initial_done";
    public static final String TIME_LINE_INITIAL_BACKUP_DOING = "time_line_backup_initial_doing";
    public static final String TIME_LINE_INITIAL_BACKUP_NB_CURRENT = "time_line_initial_backup_nb_current";
    public static final String TIME_LINE_INITIAL_BACKUP_NB_TOTAL = "time_line_initial_backup_nb_total";

    public static final String TIME_LINE_SHOWN = "timeline_shown";
    
    // V2 syncs
    public static final String SMS_SYNC_V2_DOING = "sms_sync_v2_doing";
    public static final String SMS_SYNC_V2_LAST_TIME = "sms_sync_v2_last_time";
    public static final String SMS_SYNC_V2_LAST_TIME_SERVER_TIME = "sms_sync_v2_last_time_server_time";
    public static final String SMS_SYNC_V2_LAST_TIME_SERVER_CURSOR = "sms_sync_v2_last_time_server_cursor";
    public static final String SMS_SYNC_V2_DELETES = "sms_sync_v2_deletes";

    public static final String CONTACT_SYNC_V2_DOING = "contact_sync_v2_doing";
    public static final String CONTACT_SYNC_V2_LAST_TIME = "contact_sync_v2_last_time";
    public static final String CONTACT_SYNC_V2_LAST_TIME_SERVER_TIME = "contact_sync_v2_last_time_server_time";
    public static final String CONTACT_SYNC_V2_LAST_TIME_SERVER_CURSOR = "contact_sync_v2_last_time_server_cursor";
    public static final String CONTACT_SYNC_V2_DELETES = "contact_sync_v2_deletes";
    
    public static final String CALLLOG_SYNC_V2_DOING = "calllog_sync_v2_doing";
    public static final String CALLLOG_SYNC_V2_LAST_TIME = "calllog_sync_v2_last_time";
    public static final String CALLLOG_SYNC_V2_LAST_TIME_SERVER_TIME = "calllog_sync_v2_last_time_server_time";
    public static final String CALLLOG_SYNC_V2_LAST_TIME_SERVER_CURSOR = "calllog_sync_v2_last_time_server_cursor";
    public static final String CALLLOG_SYNC_V2_DELETES = "calllog_sync_v2_deletes";

    // Regular Backup (deltas and fulls)
    public static final String SMS_SYNC_FULL_DONE = "sms_sync_full_done";
    public static final String SMS_SYNC_FULL_DOING = "sms_sync_full_doing";
    public static final String SMS_SYNC_FULL_NB_CURRENT = "sms_sync_full_nb_current";
    public static final String SMS_SYNC_FULL_NB_TOTAL = "sms_sync_full_nb_total";
    public static final String SMS_SYNC_DELTAS_DOING = "sms_sync_deltas_doing";
    public static final String SMS_SYNC_DELTAS_FULL_NEEDED = "sms_sync_deltas_full_needed";
    /**
     * The pre-31 migration and reset both put this and the other three multipliers back to 1.
     */
    public static final String SMS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER = "sms_sync_failed_delay_escalate_multiplier";
    public static final String SMS_SYNC_LAST_TIME = "sms_sync_last_time";
    @Deprecated
    public static final String SMS_SYNC_LAST_UPDATED = "sms_sync_last_updated";

    public static final String CONTACTS_SYNC_FULL_DONE = "contacts_sync_full_done";
    public static final String CONTACTS_SYNC_FULL_DOING = "contacts_sync_full_doing";
    public static final String CONTACTS_SYNC_FULL_NB_CURRENT = "contacts_sync_full_nb_current";
    public static final String CONTACTS_SYNC_FULL_NB_TOTAL = "contacts_sync_full_nb_total";
    public static final String CONTACTS_SYNC_DELTAS_DOING = "contacts_sync_deltas_doing";
    public static final String CONTACTS_SYNC_DELTAS_FULL_NEEDED = "contacts_sync_deltas_full_needed";
    public static final String CONTACTS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER = "contacts_sync_failed_delay_escalate_multiplier";
    public static final String CONTACTS_SYNC_LAST_TIME = "contacts_sync_last_time";
    @Deprecated
    public static final String CONTACTS_SYNC_LAST_UPDATED = "contacts_sync_last_updated";

    public static final String CALL_LOGS_SYNC_FULL_DONE = "call_logs_sync_full_done";
    public static final String CALL_LOGS_SYNC_FULL_DOING = "call_logs_sync_full_doing";
    public static final String CALL_LOGS_SYNC_FULL_NB_CURRENT = "call_logs_sync_full_nb_current";
    public static final String CALL_LOGS_SYNC_FULL_NB_TOTAL = "call_logs_sync_full_nb_total";
    public static final String CALL_LOGS_SYNC_DELTAS_DOING = "call_logs_sync_deltas_doing";
    public static final String CALL_LOGS_SYNC_DELTAS_FULL_NEEDED = "call_logs_sync_deltas_full_needed";
    public static final String CALL_LOGS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER = "call_logs_failed_delay_escalate_multiplier";
    public static final String CALL_LOGS_SYNC_LAST_TIME = "call_logs_sync_last_time";
    @Deprecated
    public static final String CALL_LOGS_SYNC_LAST_UPDATED = "call_logs_sync_last_updated";

    public static final String TIME_LINE_SYNC_FULL_DONE = "time_line_sync_full_done";
    public static final String TIME_LINE_SYNC_FULL_DOING = "time_line_sync_full_doing";
    public static final String TIME_LINE_SYNC_DELTAS_DOING = "time_line_sync_deltas_doing";
    public static final String TIME_LINE_SYNC_DELTAS_FULL_NEEDED = "time_line_sync_deltas_full_needed";
    public static final String TIME_LINE_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER  = "time_line_sync_failed_delay_escalate_multiplier";
    public static final String TIME_LINE_SYNC_LAST_TIME = "time_line_sync_last_time";
    public static final String TIME_LINE_SYNC_LAST_UPDATED = "time_line_sync_last_updated";

    // SMS runtime prefs
    public static final String SMS_LAST_NATIVE_COUNT = "sms_last_native_count";
    public static final String SMS_LAST_CREATED_ID = "sms_last_created_id";

    // Contacts runtime pref
    public static final String CONTACTS_NOTIFICATIONS_NEW_PPL_USER_LAST_UPDATE = "contacts_notifications_new_ppl_user_last_update";

    // Content service runtime prefs
    public static final String CONTACTS_OBSERVER_DOING = "contacts_observer_doing";
    public static final String CONTACTS_UPDATES_SERVICE_DOING = "contacts_updates_service_doing";

    // Themes Prefs
    public static final String THEME_COLOR = "theme_color";
    
    // Logging
    public static final String LOG_TO_DISK = "log_to_disk";
    /**
     * Stored as a string. The pre-27 migration sets it to "info", and reset leaves it unchanged.
     */
    public static final String LOG_TO_DISK_LEVEL = "log_to_disk_level";
    public static final String LOG_TO_DISK_TIME_BEGIN = "log_to_disk_time_begin";
    public static final String LOG_TO_DISK_TIME_LENGTH = "log_to_disk_time_length";
    public static final String LOG_SEND_FILE_WHEN_DONE = "log_send_file_when_done";
    public static final String LOG_FILE_SENT = "log_file_sent";

    // Alarms
    public static final String ALARM_STOP_LOGGING_ENABLED = "alarm_stop_logging_enabled";
    public static final String ALARM_SEND_LOG_FILE_ENABLED = "alarm_send_log_file_enabled";

    // CEM
    public static final String CEM_NOTIFICATION_SHOWN_APP_OPEN_CLOSE_NO_REGISTRATION = "cem_notification_shown_app_open_close_no_registration";
    public static final String CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION = "cem_notification_shown_incomplete_registration";
    public static final String CEM_EMAIL_SENT_REGISTRATION_INCOMPLETE = "cem_email_sent_registration_incomplete";
    public static final String CEM_EMAIL_SENT_FIRST_TIME_APP_OPENED_BY_USER = "cem_email_sent_first_time_app_opened_by_user";
    public static final String CEM_NOTIFICATION_SHOWN_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION = "cem_notification_shown_open_app_automatic_after_registration";
    public static final String CEM_NOTIFICATION_SHOWN_OPEN_APP_FIRST_TIME_LOGGED_IN = "cem_notification_shown_open_app_first_time_logged_in";
    public static final String CEM_NOTIFICATION_SHOWN_FIRST_SMS_SENT_FROM_WEB = "cem_notification_shown_first_sms_sent_from_web";

    // CEM app opening
    public static final String CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION = "cem_open_app_automatic_after_registration";
    /**
     * reset zeroes only the AUTOMATIC_AFTER_REGISTRATION and FIRST_TIME_LOGGED_IN entries, so this
     * key and CEM_REGISTRATION_STARTED keep their values.
     */
    public static final String CEM_OPEN_APP_FIRST_TIME = "cem_open_app_first_time";
    public static final String CEM_OPEN_APP_FIRST_TIME_LOGGED_IN = "cem_open_app_first_time_logged_in";
    public static final String CEM_REGISTRATION_STARTED = "cem_registration_started";

    // Analytics
    public static final String ANALYTICS_MIXPANEL_APP_VERSION_SET = "analytics_mixpanel_app_version_set";

    /**
     * Must run before any code that relies on migrated or reset values, since it is the only shown
     * path that triggers onUpdate automatically.
     */
    public static void init(Context ctx) {
        Logs.info("[PREFS] init()");

        // The version string itself serves as a boolean key whose true value marks this version as
        // seen. It is separate from the integer code stored under APP_PREVIOUS_VERSION.
        String version = AppUtils.getVersion(ctx);

        boolean isVersionNew = !getBoolean(ctx, version);
        boolean isPrefsNew = !getBoolean(ctx, "preferences_created");

        // Three cases follow. On a fresh install both flags are unset, so onUpdate is skipped
        // because nothing needs migrating. On an upgrade the version is unseen but prefs exist, so
        // migrations run. On a relaunch of the same version neither flag is new, so nothing runs.
        if(isVersionNew && !isPrefsNew) {
            onUpdate(ctx, version);
        }

        // Checked after onUpdate, so if shouldReset returns true the reset overwrites whatever the
        // migrations just wrote.
        if(shouldReset(ctx, version)) {
            reset(ctx);
        }
    }

    /**
     * Each block compares the stored previous code against a threshold independently. For example,
     * with 27 stored, the blocks for <28, <31, <32 and <35 run in that order, while <12, <16, <24
     * and <27 are skipped.
     */
    public static void onUpdate(Context ctx, String version) {

        Logs.info("[PREFS] onUpdate(" + version + ")");

        // Marks the current version as seen, this info has no reset
        editBoolean(ctx, version, true);

        // Runs for every upgrade, whatever the stored previous code or email.
        Analytics.appUpdate(ctx, version);

        // APP versions that refresh the Google registration ID
        if(getInt(ctx, APP_PREVIOUS_VERSION) < 12 && getBoolean(ctx, SIGN_UP_DONE)) {
            // Needs both an old code and SIGN_UP_DONE, so a device that never finished sign-up is
            // not flagged.
            editBoolean(ctx, GCM_SHOULD_RE_REGISTER, true);
        }

        // APP versions that log out the user + previous device is primary
        if(getInt(ctx, APP_PREVIOUS_VERSION) < 16) {
            // Unlike the pre-12 block, this applies whether or not sign-up was done.
            editBoolean(ctx, DEVICE_IS_PRIMARY, true);
            APIUtils.cancelAuthentication(ctx);
        }

        // Writes the same logging defaults as reset, so data from before code 24 ends with logging
        // off and no send pending.
        if(getInt(ctx, APP_PREVIOUS_VERSION) < 24) {
            editBoolean(ctx, LOG_TO_DISK, false);
            editLong(ctx, LOG_TO_DISK_TIME_BEGIN, 0);
            editLong(ctx, LOG_TO_DISK_TIME_LENGTH, 0);
            editBoolean(ctx, LOG_SEND_FILE_WHEN_DONE, false);
            editBoolean(ctx, LOG_FILE_SENT, false);
        }

        // Clears the stored country code to an empty string and sets the new logging and alarm
        // keys to defaults, so later reads find explicit values.
        if(getInt(ctx, APP_PREVIOUS_VERSION) < 27) {
            editString(ctx, USER_COUNTRY_ISO_CODE, "");

            editString(ctx, LOG_TO_DISK_LEVEL, "info");
            editBoolean(ctx, ALARM_STOP_LOGGING_ENABLED, false);
            editBoolean(ctx, ALARM_SEND_LOG_FILE_ENABLED, false);
            editBoolean(ctx, SIGN_UP_TRIED_GOOGLE, false);
        }

        // Copies rather than recomputes: if SIGN_UP_DONE is true, both the user and phone steps
        // become true; if it is false, both become false. The WS registration flags are split the
        // same way.
        if(getInt(ctx, APP_PREVIOUS_VERSION) < 28) {
            editBoolean(ctx, SIGN_UP_PHONE_DONE, getBoolean(ctx, SIGN_UP_DONE));
            editBoolean(ctx, SIGN_UP_USER_DONE, getBoolean(ctx, SIGN_UP_DONE));

            editBoolean(ctx, SIGN_UP_WS_REGISTRATION_USER_OK, getBoolean(ctx, SIGN_UP_WS_REGISTRATION_OK));
            editBoolean(ctx, SIGN_UP_WS_REGISTRATION_PHONE_OK, getBoolean(ctx, SIGN_UP_WS_REGISTRATION_OK));
        }

        // Starts each sync type's failure multiplier at 1, matching the value reset writes.
        if(getInt(ctx, APP_PREVIOUS_VERSION) < 31) {
        	editInt(ctx, SMS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
        	editInt(ctx, CONTACTS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
        	editInt(ctx, CALL_LOGS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
        	editInt(ctx, TIME_LINE_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);        	
        }

        // Records every listed CEM notification and email as already shown or sent for data older
        // than code 32. It also sets the Mixpanel version flag to false.
        if(getInt(ctx, APP_PREVIOUS_VERSION) < 32) {
            editBoolean(ctx, CEM_NOTIFICATION_SHOWN_APP_OPEN_CLOSE_NO_REGISTRATION, true);
            editBoolean(ctx, CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION, true);
            editBoolean(ctx, CEM_EMAIL_SENT_REGISTRATION_INCOMPLETE, true);
            editBoolean(ctx, CEM_EMAIL_SENT_FIRST_TIME_APP_OPENED_BY_USER, true);
            editBoolean(ctx, CEM_NOTIFICATION_SHOWN_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION, true);
            editBoolean(ctx, CEM_NOTIFICATION_SHOWN_OPEN_APP_FIRST_TIME_LOGGED_IN, true);
            editBoolean(ctx, CEM_NOTIFICATION_SHOWN_FIRST_SMS_SENT_FROM_WEB, true);

            editBoolean(ctx, ANALYTICS_MIXPANEL_APP_VERSION_SET, false);
        }

        // Set the flag if the registration process is done
        if(getInt(ctx, APP_PREVIOUS_VERSION) < 35) {
            // Sets the flag only to true; when registration is not done, the existing value is
            // left as it was.
            if(RegistrationUtils.isRegistrationProcessDone(ctx)) {
                editBoolean(ctx, SIGN_UP_MAIN_RAN_SINCE_REGISTRATION_DONE, true);
            }
        }

        // Cache the previous version before overwriting it
        int previousVersion = getInt(ctx, Prefs.APP_PREVIOUS_VERSION);
        // This overwrite must stay after every threshold check above. Moving it earlier would make
        // all later checks compare against the current version code and skip their migrations.
        editInt(ctx, Prefs.APP_PREVIOUS_VERSION, BuildConfig.VERSION_CODE);

        // Track new app version
        String email = getString(ctx, USER_EMAIL);
        // Tracking is skipped when no email is stored or MixpanelUtils excludes this user, so the
        // Mixpanel instance is created only when needed.
        if(!StringUtils.isNullOrEmpty(email) && !MixpanelUtils.ignoreUserForMixpanel(ctx)) {
            // Uses the application context for both the instance and the token lookup, so the
            // Activity or Service passed as ctx is not what Mixpanel receives.
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(ctx.getApplicationContext(), ctx.getApplicationContext().getString(R.string.mixpanel_token));
            // Identifies the people profile by the stored email, so the version property below is
            // set on that user's profile.
            mixpanel.getPeople().identify(email);
            // The people property gets the version string from AppUtils.getVersion, while the
            // event below reports BuildConfig.VERSION_CODE.
            mixpanel.getPeople().set("$android_app_version_code", version);
            JSONObject props = new JSONObject();
            // If a put throws, the handler is called and tracking still happens with whichever
            // properties were added before the failure.
            try {
                props.put("DateTime", new Date());
                props.put("New version", String.valueOf(BuildConfig.VERSION_CODE));
                // Uses the cached copy because APP_PREVIOUS_VERSION already holds the current code
                // at this point; reading it again would report both versions as equal.
                props.put("Previous version", String.valueOf(previousVersion));
            }
            catch(JSONException e) {
                ExceptionsHandler.handle(e);
            }
            // The event name is a fixed string; it is sent once per onUpdate call that passes the
            // email check.
            mixpanel.track("[App] Updated app", props);
        }
    }

    /**
     * Writing "preferences_created" and the version flag first means the next init sees neither as
     * new and skips onUpdate. Some keys are not reset, among them SIGN_UP_DONE,
     * SIGN_UP_WORKFLOW_DONE, the SIGN_UP_WS flags, GCM_SHOULD_RE_REGISTER, USER_COUNTRY_ISO_CODE
     * and the V2 sync times, cursors and deletes.
     */
    public static void reset(Context ctx) {
        Logs.info("[PREFS] reset()");

        // Marks the preferences as created
        editBoolean(ctx, "preferences_created", true);

        // Marks the current version as seen, this info has no reset
        editBoolean(ctx, AppUtils.getVersion(ctx), true);

        // Reset all the stuff
        editString(ctx, AUTHENTICATION_SESSION, "");
        // Empty strings are written rather than keys removed, so readers get "" instead of
        // whatever default an absent key would give.
        editString(ctx, GCM_REGISTRATION_ID, "");

        editString(ctx, REGISTRATION_PASSCODE, "");

        // Only the V2 in-progress flags are cleared, so a reset cannot leave a sync marked as
        // running. Their last-time, cursor and deletes keys keep their values.
        editBoolean(ctx, SMS_SYNC_V2_DOING, false);
        editBoolean(ctx, CONTACT_SYNC_V2_DOING, false);
        editBoolean(ctx, CALLLOG_SYNC_V2_DOING, false);

        // Initial Backup
        editBoolean(ctx, SMS_INITIAL_BACKUP_DONE, false);
        editBoolean(ctx, SMS_INITIAL_BACKUP_DOING, false);

        editBoolean(ctx, SMS_SYNC_FULL_DONE, false);
        editBoolean(ctx, SMS_SYNC_FULL_DOING, false);
        // Each data type gets the same pattern: initial backup and full sync are marked not done,
        // and every in-progress flag is cleared.
        editBoolean(ctx, SMS_SYNC_DELTAS_DOING, false);

        editBoolean(ctx, CONTACTS_INITIAL_BACKUP_DONE, false);
        editBoolean(ctx, CONTACTS_INITIAL_BACKUP_DOING, false);

        editBoolean(ctx, CONTACTS_SYNC_FULL_DONE, false);
        editBoolean(ctx, CONTACTS_SYNC_FULL_DOING, false);
        editBoolean(ctx, CONTACTS_SYNC_DELTAS_DOING, false);

        // Clearing the observer and updates-service flags keeps a stale in-progress state from
        // outliving the reset.
        editBoolean(ctx, CONTACTS_OBSERVER_DOING, false);
        editBoolean(ctx, CONTACTS_UPDATES_SERVICE_DOING, false);

        editBoolean(ctx, CALL_LOGS_INITIAL_BACKUP_DONE, false);
        editBoolean(ctx, CALL_LOGS_INITIAL_BACKUP_DOING, false);

        editBoolean(ctx, CALL_LOGS_SYNC_FULL_DONE, false);
        editBoolean(ctx, CALL_LOGS_SYNC_FULL_DOING, false);
        editBoolean(ctx, CALL_LOGS_SYNC_DELTAS_DOING, false);

        editBoolean(ctx, TIME_LINE_INITIAL_BACKUP_DONE, true);
        editBoolean(ctx, TIME_LINE_INITIAL_BACKUP_DOING, false);

        editBoolean(ctx, TIME_LINE_SYNC_FULL_DONE, true);
        editBoolean(ctx, TIME_LINE_SYNC_FULL_DOING, false);
        editBoolean(ctx, TIME_LINE_SYNC_DELTAS_DOING, false);

        // Same starting multiplier of 1 that the pre-31 migration writes.
        editInt(ctx, SMS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
    	editInt(ctx, CONTACTS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
    	editInt(ctx, CALL_LOGS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
    	editInt(ctx, TIME_LINE_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);

        // Zeroes the stored SMS count. SMS_LAST_CREATED_ID is not reset here.
        editInt(ctx, SMS_LAST_NATIVE_COUNT, 0);

        // Clears the stored identity, including the email that onUpdate checks before sending
        // Mixpanel tracking, so an update after a reset is not reported until an email is stored
        // again.
        editString(ctx, USER_ID, "");
        editString(ctx, USER_EMAIL, "");
        editString(ctx, USER_PASSWORD, "");
        editString(ctx, USER_PHONE_NUMBER, "");

        editBoolean(ctx, SIGN_UP_USER_DONE, false);
        editBoolean(ctx, SIGN_UP_PHONE_DONE, false);
        // The split sign-up steps are cleared, but SIGN_UP_DONE itself stays as it was.
        editBoolean(ctx, SIGN_UP_PASS_CODE_DONE, false);
        editBoolean(ctx, SIGN_UP_TRIED_GOOGLE, false);
        editBoolean(ctx, SIGN_UP_MAIN_RAN_SINCE_REGISTRATION_DONE, false);

        editString(ctx, DEVICE_ID, "");
        // The device type is recomputed from Devices rather than cleared, so it always holds a
        // value after a reset, while the device id is emptied.
        editString(ctx, DEVICE_TYPE, Devices.getDeviceType());
        editBoolean(ctx, DEVICE_IS_PRIMARY, true);

        // Logging
        editBoolean(ctx, LOG_TO_DISK, false);
        // These are the same values the pre-24 migration writes, so both paths leave logging off
        // with no file send pending.
        editLong(ctx, LOG_TO_DISK_TIME_BEGIN, 0);
        editLong(ctx, LOG_TO_DISK_TIME_LENGTH, 0);
        editBoolean(ctx, LOG_SEND_FILE_WHEN_DONE, false);
        editBoolean(ctx, LOG_FILE_SENT, false);

        // CEM
        editLong(ctx, Prefs.CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION, 0);
        // Zero is written as a long to match how these CEM keys are typed elsewhere in this class.
        editLong(ctx, Prefs.CEM_OPEN_APP_FIRST_TIME_LOGGED_IN, 0);

        // Alarms
        editBoolean(ctx, ALARM_STOP_LOGGING_ENABLED, false);
        // Both alarm flags go to false, matching the pre-27 migration defaults.
        editBoolean(ctx, ALARM_SEND_LOG_FILE_ENABLED, false);

        // Themes
        editString(ctx, THEME_COLOR, Themes.ThemeColors.PINK.toString());

        // Recording the current version code as the previous version means no migration block in
        // onUpdate runs for data created by this reset.
        editInt(ctx, APP_PREVIOUS_VERSION, BuildConfig.VERSION_CODE);
    }
}
