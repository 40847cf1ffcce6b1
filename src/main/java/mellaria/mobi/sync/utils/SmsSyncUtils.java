/*
 * Wraps the generic sync-state helpers inherited from ModelSyncUtils with the SMS preference keys.
 * Callers can then ask about or change the SMS initial-backup, full-sync and delta-sync flags
 * without naming any key. The two setters that start a run also write the current time to
 * SMS_SYNC_LAST_TIME. canSyncFull and canSyncDeltasFull add a device-role rule on top of the
 * shared checks: a full sync runs only on the primary device, and a full delta sync only on a
 * non-primary one. cursorToSms and markMessagesAsReadInNative work on the phone's own SMS store
 * instead, reading rows into Sms models and writing read flags back.
 */
package mellaria.mobi.sync.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.services.SyncReminderService;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;

/**
 * Binds the SMS preference keys to the shared helpers in ModelSyncUtils, and converts the phone's
 * own SMS rows.
 */
public class SmsSyncUtils extends ModelSyncUtils {

    /**
     * Preference keys handed to the inherited helpers; each public method below only chooses which
     * of these keys the shared helper reads or writes.
     */
    private static String isInitialBackupDoing = Prefs.SMS_INITIAL_BACKUP_DOING;
    private static String isInitialBackupDone = Prefs.SMS_INITIAL_BACKUP_DONE;
    private static String isSyncFullDoing = Prefs.SMS_SYNC_FULL_DOING;
    private static String isSyncFullDone = Prefs.SMS_SYNC_FULL_DONE;
    /**
     * The key MessagesSyncV2 clears when a sync ends.
     */
    private static String isSyncDeltasDoing = Prefs.SMS_SYNC_V2_DOING;

    /**
     * Target of the read-flag updates in markMessagesAsReadInNative.
     */
    private static final Uri SMS_URI = Uri.parse("content://sms");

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
     * This flag is one of the conditions canSyncDeltasFull checks; on a primary device that method
     * still returns false whatever the flag holds.
     */
    public static void setSyncFullDeltasAsNeeded(Context context, boolean needed) {
        SharedPrefs.editBoolean(context, Prefs.SMS_SYNC_DELTAS_FULL_NEEDED, needed);
    }

    public static void setSyncDeltasDoing(Context context, boolean isMessagesDoing) {
        // Only the start of a run records the time, as the ISO-8601 text of a Joda DateTime;
        // ending a run leaves the last start time in place.
        if (isMessagesDoing)
            Prefs.editString(context, Prefs.SMS_SYNC_LAST_TIME, new DateTime().toString());
        setSyncDeltasDoing(context, isSyncDeltasDoing, isMessagesDoing);
    }

    public static void setSyncFullDone(Context context, boolean isMessagesDone) {
        setSyncFullDone(context, isSyncFullDone, isMessagesDone);
    }

    public static void setSyncFullDoing(Context context, boolean isMessagesDoing) {
        if (isMessagesDoing)
            Prefs.editString(context, Prefs.SMS_SYNC_LAST_TIME, new DateTime().toString());
        setSyncFullDoing(context, isSyncFullDoing, isMessagesDoing);
    }

    public static boolean shouldMakeInitialBackup(Context context) {
        return shouldMakeInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
    }

    public static void resetInitialBackup(Context context) {
        resetInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
    }

    public static boolean canSyncNow(Context context) {
        return canSyncNow(context, isInitialBackupDone, isSyncFullDoing, isSyncDeltasDoing);
    }

    public static boolean canSyncFull(Context context) {
        // Even when the shared checks allow it, a full sync is refused on a device that is not
        // primary.
        return canSyncFull(context, isSyncFullDoing, isSyncFullDone, isInitialBackupDone) && Devices.isPrimary(context);
    }

    public static boolean canSyncDeltas(Context context) {
        return canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone, isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
    }

    public static boolean canSyncDeltasFull(Context context) {
        // Needs everything canSyncDeltas needs, and also a non-primary device whose
        // SMS_SYNC_DELTAS_FULL_NEEDED preference is true.
        return canSyncDeltas(context)
                && !Devices.isPrimary(context)
                && Prefs.getBoolean(context, Prefs.SMS_SYNC_DELTAS_FULL_NEEDED);
    }

    public static boolean shouldDelaySync(Context context) {
        return shouldDelaySync(context, isInitialBackupDoing, isInitialBackupDone, isSyncDeltasDoing, isSyncFullDoing);
    }

    public static void delaySyncWithEscalation(Context context) {
        delaySyncWithEscalation(context, SyncReminderService.SyncTypeNeeded.SMS);
    }

    public static void delaySync(Context context) {
        delaySync(context, SyncReminderService.SyncTypeNeeded.SMS);
    }

    public static void resetDelaySyncEscalation(Context context) {
        // Writes 1 rather than removing the key, so whatever multiplies a delay by this value gets
        // a neutral factor after the reset.
        SharedPrefs.editInt(context, Prefs.SMS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
    }

    /**
     * Reads a content://sms row (columns type, _id, body, address, read, date, status). Returns
     * null for drafts, rows without an address and rows that fail to convert. Each call makes a
     * new random id.
     */
    public static Sms cursorToSms(Context context, Cursor cursor) {
        Sms sms = null;
        try {
            // The address is checked first, so rows without one are dropped before any other
            // column is read.
            String phoneNumber = cursor.getString(cursor.getColumnIndex("address"));
            if (StringUtils.isNullOrEmpty(phoneNumber)) {
                return null;
            }
            int nativeType = cursor.getInt(cursor.getColumnIndex("type"));
            // The status column only changes the result for type 2 rows.
            int nativeStatus = cursor.getInt(cursor.getColumnIndex("status"));

            Sms.Type type;
            Sms.Status status;
            // native types: 1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed, 6 queued
            // native status: -1 none, 0 complete, 32 pending, 64 failed
            if (nativeType == 1) {
                type = Sms.Type.INCOMING;
                status = Sms.Status.RECEIVED;
            } else if (nativeType == 2) {
                type = Sms.Type.OUTGOING;
                // For a sent row the delivery status refines the result: 64 gives FAILED, 32 gives
                // PENDING, and anything else, including -1 and 0, gives SENT. For example, type 2
                // with status 32 becomes OUTGOING and PENDING.
                status = nativeStatus == 64 ? Sms.Status.FAILED : nativeStatus == 32 ? Sms.Status.PENDING : Sms.Status.SENT;
            } else if (nativeType == 4 || nativeType == 6) {
                type = Sms.Type.OUTGOING;
                status = Sms.Status.PENDING;
            } else if (nativeType == 5) {
                type = Sms.Type.OUTGOING;
                status = Sms.Status.FAILED;
            } else {
                // Besides drafts, any type outside 1, 2, 4, 5 and 6 also gives null.
                return null;
            }

            sms = new Sms();
            // Converting the same row twice gives two different ids; nativeId is what ties an Sms
            // back to its row on the phone.
            sms.id = UUID.randomUUID().toString();
            sms.nativeId = cursor.getString(cursor.getColumnIndex("_id"));
            sms.phoneNumber = phoneNumber;
            sms.text = cursor.getString(cursor.getColumnIndex("body"));
            // Only a stored 1 counts as read; any other value is unread.
            sms.isRead = cursor.getInt(cursor.getColumnIndex("read")) == 1;
            // Taken as the provider stores it, in milliseconds since the epoch, so created is the
            // message time.
            sms.created = cursor.getLong(cursor.getColumnIndex("date"));
            sms.type = type;
            sms.status = status;
            // version is the conversion time in milliseconds, not the message time.
            sms.version = new DateTime().getMillis();
            sms.userId = SharedPrefs.getString(context, Prefs.USER_ID);
            sms.deviceId = SharedPrefs.getString(context, Prefs.DEVICE_ID);
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
            sms = null;
        }
        return sms;
    }

    public static void markMessagesAsReadInNative(Context context, List<String> nativeIds) {
        // A null list does nothing; an empty list updates nothing.
        if (nativeIds == null) {
            return;
        }
        // One ContentValues serves every update, because only the selection argument changes
        // between rows.
        ContentValues values = new ContentValues();
        values.put("read", 1);
        for (String nativeId : nativeIds) {
            // Each update is guarded on its own, so a failing id is reported and the remaining ids
            // are still marked.
            try {
                context.getContentResolver().update(SMS_URI, values, "_id=?", new String[]{nativeId});
            } catch (Exception e) {
                ExceptionsHandler.handle(e);
            }
        }
    }
}
