/*
 * Tracks call-log sync progress as boolean preference flags, and converts rows between the
 * platform call log and the app's CallLog model. Each flag is stored under a key held in the
 * static fields. Most methods hand those keys to same-named overloads inherited from
 * ModelSyncUtils, which decide how the flags combine. Several checks also require the contact
 * initial backup, read through ContactSyncUtils, so call-log syncing waits on contacts.
 * cursorToCallLog reads a native row into a model, and insertIntoNativeDatabase writes a model
 * back, mapping the native type codes in opposite directions.
 */
package mellaria.mobi.sync.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.UUID;

import org.joda.time.DateTime;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.services.SyncReminderService;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;

public class CallLogSyncUtils extends ModelSyncUtils {

    /**
     * Preference keys that name this sync's flags; the wrappers below pass them to the base-class
     * overloads rather than reading them directly.
     */
    private static String isInitialBackupDoing = Prefs.CALL_LOGS_INITIAL_BACKUP_DOING;
    private static String isInitialBackupDone = Prefs.CALL_LOGS_INITIAL_BACKUP_DONE;
    private static String isSyncFullDoing = Prefs.CALL_LOGS_SYNC_FULL_DOING;
    private static String isSyncFullDone = Prefs.CALL_LOGS_SYNC_FULL_DONE;
    /**
     * The delta "doing" flag is stored under a separately named V2 key, not a CALL_LOGS_ key like
     * the others.
     */
    private static String isSyncDeltasDoing = Prefs.CALLLOG_SYNC_V2_DOING;

    public static boolean isInitialBackupDone(Context context) {
        return SharedPrefs.getBoolean(context, isInitialBackupDone);
    }

    public static boolean isFullSyncDone(Context context) {
        return SharedPrefs.getBoolean(context, isSyncFullDone);
    }

    public static boolean isFullSyncDoing(Context context) {
        return SharedPrefs.getBoolean(context, isSyncFullDoing);
    }

    public static void setSyncFullDeltasAsNeeded(Context context, boolean needed) {
        SharedPrefs.editBoolean(context, Prefs.CALL_LOGS_SYNC_DELTAS_FULL_NEEDED, needed);
    }

    public static void setSyncDeltasDoing(Context context, boolean isCallLogsDoing) {
        // The last-sync timestamp is written only when a sync is marked as started, so clearing
        // the flag leaves the previous time in place.
        if (isCallLogsDoing)
            Prefs.editString(context, Prefs.CALL_LOGS_SYNC_LAST_TIME,  new DateTime().toString());
        setSyncDeltasDoing(context, isSyncDeltasDoing, isCallLogsDoing);
    }

    public static void setSyncFullDone(Context context, boolean isCallLogsDone) {
        setSyncFullDone(context, isSyncFullDone, isCallLogsDone);
    }

    public static void setSyncFullDoing(Context context, boolean isCallLogsDoing) {
        if (isCallLogsDoing)
            Prefs.editString(context, Prefs.CALL_LOGS_SYNC_LAST_TIME,  new DateTime().toString());
        setSyncFullDoing(context, isSyncFullDoing, isCallLogsDoing);
    }

    public static boolean shouldMakeInitialBackup(Context context) {
        return shouldMakeInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
    }

    public static void resetInitialBackup(Context context) {
        resetInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
    }

    public static boolean isSyncDoing(Context context) {
        return isSyncDoing(context, isSyncDeltasDoing, isSyncFullDoing);
    }

    public static boolean canSyncNow(Context context) {
        // A finished contact initial backup is required first; until then this returns false
        // whatever the call-log flags say, and the base check is skipped.
        return ContactSyncUtils.isInitialBackupDone(context) && canSyncNow(context, isInitialBackupDone, isSyncFullDoing, isSyncDeltasDoing);
    }

    public static boolean canSyncFull(Context context) {
        // A full sync needs all three: the contact initial backup, the base-class conditions on
        // this type's flags, and a primary device.
        boolean contactInitBackupDone = ContactSyncUtils.isInitialBackupDone(context);
        boolean canSyncFull = canSyncFull(context, isSyncFullDoing, isSyncFullDone, isInitialBackupDone);
        boolean deviceIsPrimary = Devices.isPrimary(context);
        return contactInitBackupDone && canSyncFull && deviceIsPrimary;
    }

    public static boolean canSyncDeltas(Context context) {
        return canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone, isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
    }

    public static boolean canSyncDeltasFull(Context context) {
        boolean cansyncdeltas = canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone, isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
        // This is the non-primary counterpart of canSyncFull, and it also requires the flag set
        // through setSyncFullDeltasAsNeeded.
        boolean deviceIsNotPrimary = !Devices.isPrimary(context);
        boolean needToSyncDeltasFull = Prefs.getBoolean(context,  Prefs.CALL_LOGS_SYNC_DELTAS_FULL_NEEDED);

        return cansyncdeltas && deviceIsNotPrimary && needToSyncDeltasFull;
    }

    public static boolean shouldDelaySync(Context context) {
        // An unfinished contact backup forces a delay and short-circuits the base-class check.
        return !ContactSyncUtils.isInitialBackupDone(context) || shouldDelaySync(context, isInitialBackupDoing, isInitialBackupDone, isSyncDeltasDoing, isSyncFullDoing);
    }

    public static void delaySyncWithEscalation(Context context) {
        delaySyncWithEscalation(context, SyncReminderService.SyncTypeNeeded.CALL_LOGS);
    }

    public static void delaySync(Context context) {
        delaySync(context, SyncReminderService.SyncTypeNeeded.CALL_LOGS);
    }

    public static void resetDelaySyncEscalation(Context context) {
        // Stores 1 as the escalation multiplier used by delayed syncs, returning it to its
        // starting value.
        SharedPrefs.editInt(context, Prefs.CALL_LOGS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
    }

    /**
     * Returns null when the date or number column is empty. On any exception the error goes to
     * ExceptionsHandler and the method returns the object as built so far, which is null if the
     * failure came before it was created.
     */
    public static CallLog cursorToCallLog(Context context, Cursor cursor) {
        CallLog calllog = null;
        try {
            // A fresh random id is made on every call, so converting the same row twice gives two
            // ids; the row's own _id is kept separately in nativeId.
            String id = UUID.randomUUID().toString();
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));

            if (!StringUtils.isNullOrEmpty(date) && !StringUtils.isNullOrEmpty(phoneNumber)) {
                String nativeId = cursor.getString(cursor.getColumnIndex("_id"));
                // The date column holds epoch milliseconds as text; a non-numeric value throws
                // here, is caught below and yields null.
                long dateStamp = Long.parseLong(date);
                int calltype = cursor.getInt(cursor.getColumnIndex("type"));
                int calldur = cursor.getInt(cursor.getColumnIndex("duration"));
                String calldatetime = new DateTime(dateStamp).toString();

                // Type codes other than 1, 2 or 3 leave both type and status null on the model.
                CallLog.Type ctype = null;
                CallLog.Status cstatus = null;

                // native call types: 1 incoming, 2 outgoing, 3 missed
                if (calltype == 1) {
                    ctype = CallLog.Type.INCOMING;
                    cstatus = CallLog.Status.ANSWERED;
                } else if (calltype == 3) {
                    ctype = CallLog.Type.INCOMING;
                    cstatus = CallLog.Status.MISSED;
                } else if (calltype == 2) {
                    ctype = CallLog.Type.OUTGOING;
                    cstatus = CallLog.Status.ANSWERED;
                }

                calllog = new CallLog();
                calllog.id = id;
                calllog.nativeId = nativeId;
                calllog.status = cstatus;
                calllog.type = ctype;
                calllog.dateTime = calldatetime;
                calllog.duration = calldur;
                calllog.phoneNumber = phoneNumber;
                // Owner and device come from stored preferences, not from the row.
                calllog.userId = SharedPrefs.getString(context, Prefs.USER_ID);
                calllog.deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);
            } else return null;

        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        return calllog;
    }
    /**
     * Reverses the mapping in cursorToCallLog: INCOMING with ANSWERED gives 1, INCOMING with
     * MISSED gives 3, and OUTGOING gives 2 whatever its status. Anything else gives 0, so a native
     * 3 round-trips back to 3. Exceptions from the insert are not caught here.
     */
    public static void insertIntoNativeDatabase(Context context, CallLog calllog) {
        ContentValues values = new ContentValues();

        int calltype = 0;
        if (calllog.type == CallLog.Type.INCOMING) {
            if (calllog.status == CallLog.Status.ANSWERED) {
                calltype = 1;
            } else if (calllog.status == CallLog.Status.MISSED) {
                calltype = 3;
            }
        } else if (calllog.type == CallLog.Type.OUTGOING) {
            calltype = 2;
        }

        values.put("number", calllog.phoneNumber);
        // dateTime is ISO text, the native column epoch milliseconds.
        values.put("date", new DateTime(calllog.dateTime).getMillis());
        // Duration is written as text, concatenated from the int.
        values.put("duration", "" + calllog.duration);
        values.put("type", calltype);
        // Marks the inserted call as not yet acknowledged in the platform call log.
        values.put("new", 1);
        values.put("numbertype", 0);
        // The number label is looked up in preferences using the phone number itself as the key.
        values.put("numberlabel", SharedPrefs.getString(context, calllog.phoneNumber));
        context.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, values);
    }
}
