package mellaria.mobi.sync.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mellaria.mobi.Prefs;
import mellaria.mobi.services.SyncReminderService;
import mellaria.mobi.utils.AlarmUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;

/**
 * Sync-state checks shared by the per-type helpers, each given the preference keys of its type.
 */
public class ModelSyncUtils {
    private static final String TAG = "[SYNC][UTILS][MODEL]";

    private static final long DELAY_SYNC_MS = AlarmUtils.getMinutesInMilliseconds(1);
    /**
     * The escalation multiplier doubles after each failure up to this value (one hour of delay).
     */
    private static final int MAX_DELAY_MULTIPLIER = 64;

    public static boolean shouldMakeInitialBackup(Context context, String isInitialBackupDoing, String isInitialBackupDone) {
        return !SharedPrefs.getBoolean(context, isInitialBackupDone) && !SharedPrefs.getBoolean(context, isInitialBackupDoing);
    }

    public static void resetInitialBackup(Context context, String isInitialBackupDoing, String isInitialBackupDone) {
        SharedPrefs.editBoolean(context, isInitialBackupDoing, false);
        SharedPrefs.editBoolean(context, isInitialBackupDone, false);
    }

    public static void setSyncFullDone(Context context, String isSyncFullDone, boolean isDone) {
        SharedPrefs.editBoolean(context, isSyncFullDone, isDone);
    }

    public static void setSyncFullDoing(Context context, String isSyncFullDoing, boolean isDoing) {
        SharedPrefs.editBoolean(context, isSyncFullDoing, isDoing);
    }

    public static void setSyncDeltasDoing(Context context, String isSyncDeltasDoing, boolean isDoing) {
        SharedPrefs.editBoolean(context, isSyncDeltasDoing, isDoing);
    }

    public static boolean isSyncDoing(Context context, String isSyncDeltasDoing, String isSyncFullDoing) {
        return SharedPrefs.getBoolean(context, isSyncDeltasDoing) || SharedPrefs.getBoolean(context, isSyncFullDoing);
    }

    public static boolean canSyncFull(Context context, String isSyncFullDoing, String isSyncFullDone, String isInitialBackupDone) {
        return SharedPrefs.getBoolean(context, isInitialBackupDone)
                && !SharedPrefs.getBoolean(context, isSyncFullDone)
                && !SharedPrefs.getBoolean(context, isSyncFullDoing);
    }

    public static boolean canSyncNow(Context context, String isInitialBackupDone, String isSyncFullDoing, String isSyncDeltasDoing) {
        return SharedPrefs.getBoolean(context, isInitialBackupDone) && !isSyncDoing(context, isSyncDeltasDoing, isSyncFullDoing);
    }

    public static boolean canSyncDeltas(Context context, String isInitialBackupDoing, String isInitialBackupDone, String isSyncFullDoing, String isSyncFullDone, String isSyncDeltasDoing) {
        return SharedPrefs.getBoolean(context, isInitialBackupDone)
                && !SharedPrefs.getBoolean(context, isInitialBackupDoing)
                && SharedPrefs.getBoolean(context, isSyncFullDone)
                && !isSyncDoing(context, isSyncDeltasDoing, isSyncFullDoing);
    }

    /**
     * True when a sync is blocked only for now: the initial backup or another sync is running.
     */
    public static boolean shouldDelaySync(Context context, String isInitialBackupDoing, String isInitialBackupDone, String isSyncDeltasDoing, String isSyncFullDoing) {
        boolean initialBackupRunning = SharedPrefs.getBoolean(context, isInitialBackupDoing) && !SharedPrefs.getBoolean(context, isInitialBackupDone);
        return initialBackupRunning || isSyncDoing(context, isSyncDeltasDoing, isSyncFullDoing);
    }

    public static void delaySync(Context context, SyncReminderService.SyncTypeNeeded syncTypeNeeded) {
        scheduleReminder(context, syncTypeNeeded, DELAY_SYNC_MS);
    }

    public static void delaySyncWithEscalation(Context context, SyncReminderService.SyncTypeNeeded syncTypeNeeded) {
        String key = getEscalateMultiplierKey(syncTypeNeeded);
        int multiplier = key == null ? 1 : Math.max(1, SharedPrefs.getInt(context, key));
        scheduleReminder(context, syncTypeNeeded, DELAY_SYNC_MS * multiplier);
        if (key != null) {
            SharedPrefs.editInt(context, key, Math.min(multiplier * 2, MAX_DELAY_MULTIPLIER));
        }
    }

    private static String getEscalateMultiplierKey(SyncReminderService.SyncTypeNeeded syncTypeNeeded) {
        switch (syncTypeNeeded) {
            case SMS:
                return Prefs.SMS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER;
            case CONTACTS:
                return Prefs.CONTACTS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER;
            case CALL_LOGS:
                return Prefs.CALL_LOGS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER;
            case TIME_LINE:
                return Prefs.TIME_LINE_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER;
            default:
                return null;
        }
    }

    /**
     * One pending reminder per type: a new delay replaces the previous one of the same type.
     */
    private static void scheduleReminder(Context context, SyncReminderService.SyncTypeNeeded syncTypeNeeded, long delayMs) {
        Logs.info(TAG, "[scheduleReminder] " + syncTypeNeeded + " in " + delayMs + " ms");
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, SyncReminderService.class);
        intent.putExtra(SyncReminderService.EXTRA_SYNC_TYPE_NEEDED, syncTypeNeeded.toString());
        PendingIntent pendingIntent = PendingIntent.getService(appContext, syncTypeNeeded.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pendingIntent);
    }
}
