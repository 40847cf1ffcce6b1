/*
 * Timeline-specific front end to ModelSyncUtils. It supplies the timeline preference keys to the
 * shared sync-state logic and layers extra rules on top: an initial backup must be done before any
 * sync, only the primary device may run a full sync, and only a non-primary device may run a full
 * delta sync once it has been flagged as needed. Setting a doing flag to true also records the
 * current time as the last sync time.
 */
package mellaria.mobi.sync.utils;

import android.content.Context;
import android.database.Cursor;

import org.joda.time.DateTime;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.model.timeline.TimeLineEvent;
import mellaria.mobi.services.SyncReminderService;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.SharedPrefs;

public class TimeLineSyncUtils extends ModelSyncUtils {
    /**
     * Timeline preference keys handed to ModelSyncUtils so that its shared logic reads and writes
     * the timeline flags instead of another type's.
     */
    private static String isSyncFullDone = Prefs.TIME_LINE_SYNC_FULL_DONE;
    private static String isSyncFullDoing = Prefs.TIME_LINE_SYNC_FULL_DOING;
    private static String isSyncDeltasDoing = Prefs.TIME_LINE_SYNC_DELTAS_DOING;
    private static String isInitialBackupDone = Prefs.TIME_LINE_INITIAL_BACKUP_DONE;
    private static String isInitialBackupDoing = Prefs.TIME_LINE_INITIAL_BACKUP_DOING;

    public static boolean isInitialBackupDone(Context context) {
        return SharedPrefs.getBoolean(context, isInitialBackupDone);
    }

    public static boolean isFullSyncDone(Context context) {
        return SharedPrefs.getBoolean(context, isSyncFullDone);
    }

    public static boolean isFullSyncDoing(Context context) {
        return SharedPrefs.getBoolean(context, isSyncFullDoing);
    }

    /**
     * Sets the flag that canSyncDeltasFull requires before a non-primary device performs a full
     * delta sync.
     */
    public static void setSyncFullDeltasAsNeeded(Context context, boolean needed) {
        SharedPrefs.editBoolean(context,
                Prefs.TIME_LINE_SYNC_DELTAS_FULL_NEEDED,
                needed);
    }

    /**
     * Only starting a sync stamps TIME_LINE_SYNC_LAST_TIME with the current time as an ISO string.
     * Stopping leaves the stored time unchanged.
     */
    public static void setSyncDeltasDoing(Context context, boolean isDoing) {
        if(isDoing) {
            Prefs.editString(context, Prefs.TIME_LINE_SYNC_LAST_TIME, new DateTime().toString());
        }
        ModelSyncUtils.setSyncDeltasDoing(context, isSyncDeltasDoing, isDoing);
    }

    public static void setSyncFullDone(Context context, boolean isDone) {

        ModelSyncUtils.setSyncFullDone(context, isSyncFullDone, isDone);
    }

    /**
     * Same as setSyncDeltasDoing: the last-sync time is updated only when a sync starts.
     */
    public static void setSyncFullDoing(Context context, boolean isDoing) {
        if(isDoing) {
            Prefs.editString(context, Prefs.TIME_LINE_SYNC_LAST_TIME, new DateTime().toString());
        }
        ModelSyncUtils.setSyncFullDoing(context, isSyncFullDoing, isDoing);
    }

    public static boolean shouldMakeInitialBackup(Context context) {
        return ModelSyncUtils.shouldMakeInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
    }

    /**
     * Marks the initial backup as finished: the doing flag is cleared and the done flag is set. No
     * backup work runs here.
     */
    public static void resetInitialBackup(Context context) {
        SharedPrefs.editBoolean(context, isInitialBackupDoing, false);
        SharedPrefs.editBoolean(context, isInitialBackupDone, true);
    }

    public static boolean isSyncDoing(Context context) {
        return ModelSyncUtils.isSyncDoing(context, isSyncDeltasDoing, isSyncFullDoing);
    }

    /**
     * Requires the initial backup to be done before ModelSyncUtils is even consulted. The &&
     * short-circuits, so ModelSyncUtils is not called while the backup is still pending.
     */
    public static boolean canSyncNow(Context context) {
        return isInitialBackupDone(context) && ModelSyncUtils.canSyncNow(context, isInitialBackupDone, isSyncFullDoing, isSyncDeltasDoing);
    }

    /**
     * A full sync needs all three conditions, and only the primary device qualifies. Every
     * condition is evaluated, including Devices.isPrimary, before they are combined.
     */
    public static boolean canSyncFull(Context context) {
        boolean timeLineInitBackupDone = isInitialBackupDone(context);
        boolean canSyncFull = ModelSyncUtils.canSyncFull(context, isSyncFullDoing, isSyncFullDone,
                isInitialBackupDone);
        boolean deviceIsPrimary = Devices.isPrimary(context);

        return timeLineInitBackupDone && canSyncFull && deviceIsPrimary;
    }

    public static boolean canSyncDeltas(Context context) {
        return ModelSyncUtils.canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone,
                isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
    }

    /**
     * Counterpart of canSyncFull for secondary devices. It requires ordinary delta sync to be
     * allowed, the device to be non-primary, and the needed flag set through
     * setSyncFullDeltasAsNeeded.
     */
    public static boolean canSyncDeltasFull(Context context) {
        boolean canSyncDeltas = ModelSyncUtils.canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone,
                isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
        boolean deviceIsNotPrimary = !Devices.isPrimary(context);
        boolean needToSyncDeltasFull = Prefs.getBoolean(context, Prefs.TIME_LINE_SYNC_DELTAS_FULL_NEEDED);

        return canSyncDeltas && deviceIsNotPrimary && needToSyncDeltasFull;
    }

    /**
     * Any sync is delayed while the initial backup is not done. ModelSyncUtils decides only once
     * the backup has finished.
     */
    public static boolean shouldDelaySync(Context context) {
        return !isInitialBackupDone(context) || ModelSyncUtils.shouldDelaySync(context, isInitialBackupDoing, isInitialBackupDone, isSyncDeltasDoing, isSyncFullDoing);
    }

    public static void delaySyncWithEscalation(Context context) {
        ModelSyncUtils.delaySyncWithEscalation(context, SyncReminderService.SyncTypeNeeded.TIME_LINE);
    }

    public static void delaySync(Context context) {
        ModelSyncUtils.delaySync(context, SyncReminderService.SyncTypeNeeded.TIME_LINE);
    }

    /**
     * Puts the failed-sync delay multiplier back to 1, its starting value.
     */
    public static void resetDelaySyncEscalation(Context context) {
        SharedPrefs.editInt(context, Prefs.TIME_LINE_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
    }

    public static void insertIntoNativeDatabase(Context context, CallLog callLog) {
    }

    public static TimeLineEvent cursorToTimeLineEvent(Context context, Cursor cursor) {
        return null;
    }

}
