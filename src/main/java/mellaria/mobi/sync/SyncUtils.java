/*
 * Coordinates syncing of four data kinds (SMS, contacts, call logs and a timeline) through
 * per-kind helper classes, and sends Android sync requests against the one account built by
 * AccountBuilder. Each per-kind method asks its helper whether it may sync now. If so, it requests
 * an expedited manual sync for that kind's authority; if not, it may clear a stale in-progress
 * flag and then asks the helper to delay. Aggregate methods combine the four helpers' flags. A
 * small group of methods keeps id lists ("sync deletes") as JSON strings in shared preferences
 * under a key the caller supplies.
 */
package mellaria.mobi.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

import mellaria.mobi.Prefs;
import mellaria.mobi.services.SyncReminderService;
import mellaria.mobi.sync.utils.CallLogSyncUtils;
import mellaria.mobi.sync.utils.ContactSyncUtils;
import mellaria.mobi.sync.utils.ModelSyncUtils;
import mellaria.mobi.sync.utils.SmsSyncUtils;
import mellaria.mobi.sync.utils.TimeLineSyncUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;

public class SyncUtils {

    private static final String TAG = "[SYNC][UTILS]";

    /**
     * One shared Gson instance encodes and decodes the stored sync-delete id lists.
     */
    private static final Gson gson = new Gson();

    // Minutes after which a running delta sync is considered stale
    private static final int SYNC_MAX_TIME_SPENT_IN_SYNC = 10;

    /**
     * Each kind is checked on its own with its helper's canSyncFull, so one kind can start while
     * another is skipped. The per-kind method it calls still applies canSyncNow and may delay
     * instead of syncing.
     */
    public static void fullSyncAllNow(Context context) {
        Logs.debug(TAG, "[fullSyncAllNow] Ask for full sync all now");
        if(ContactSyncUtils.canSyncFull(context)) {
            SyncUtils.syncContactsNow(context);
        }

        if(SmsSyncUtils.canSyncFull(context)) {
            SyncUtils.syncSmsNow(context);
        }

        if(CallLogSyncUtils.canSyncFull(context)) {
            SyncUtils.syncCallLogsNow(context);
        }

        if(TimeLineSyncUtils.canSyncFull(context)) {
            SyncUtils.syncTimeLineNow(context);
        }
    }

    /**
     * Delta syncs run only when all four initial backups are done. If any one is missing, the
     * whole set is delayed as ALL, even kinds whose own backup is finished.
     */
    public static void syncAllNow(Context context) {
        Logs.debug(TAG, "[syncAllNow]");

        boolean isSmsInitialBackupDone = SmsSyncUtils.isInitialBackupDone(context);
        boolean isContactInitialBackupDone = ContactSyncUtils.isInitialBackupDone(context);
        boolean isCallLogsInitialBackupDone = CallLogSyncUtils.isInitialBackupDone(context);
        boolean isTimeLineInitialBackupDone = TimeLineSyncUtils.isInitialBackupDone(context);
        if(isSmsInitialBackupDone
                && isContactInitialBackupDone
                && isCallLogsInitialBackupDone
                && isTimeLineInitialBackupDone) {
            syncContactsNow(context);
            syncSmsNow(context);
            syncCallLogsNow(context);
            syncTimeLineNow(context);
        } else {
            delayAll(context);
        }


    }

    /**
     * Sets the full-deltas flag on all four kinds; ensureNotAskingForSyncFullDeltas below clears
     * the same four flags.
     */
    public static void askForSyncFullDeltas(Context context) {

        SmsSyncUtils.setSyncFullDeltasAsNeeded(context, true);
        CallLogSyncUtils.setSyncFullDeltasAsNeeded(context, true);
        ContactSyncUtils.setSyncFullDeltasAsNeeded(context, true);
        TimeLineSyncUtils.setSyncFullDeltasAsNeeded(context, true);
    }

    public static void ensureNotAskingForSyncFullDeltas(Context context) {
        SmsSyncUtils.setSyncFullDeltasAsNeeded(context, false);
        CallLogSyncUtils.setSyncFullDeltasAsNeeded(context, false);
        ContactSyncUtils.setSyncFullDeltasAsNeeded(context, false);
        TimeLineSyncUtils.setSyncFullDeltasAsNeeded(context, false);
    }

    /**
     * True only when all four kinds report their full sync done; each value is logged so a partial
     * state can be seen.
     */
    public static boolean isFullSyncDone(Context context) {

        boolean isSmsFullSyncDone = SmsSyncUtils.isFullSyncDone(context);
        boolean isContactFullSyncDone = ContactSyncUtils.isFullSyncDone(context);
        boolean isCallLogsFullSyncDone = CallLogSyncUtils.isFullSyncDone(context);
        boolean isTimeLineFullSyncDone = TimeLineSyncUtils.isFullSyncDone(context);

        Logs.debug(TAG, "[isFullSyncDone] isSmsFullSyncDone: " + isSmsFullSyncDone
                + ", isContactFullSyncDone: " + isContactFullSyncDone
                + ", isCallLogsFullSyncDone: " + isCallLogsFullSyncDone
                + ", isTimeLineFullSyncDone: " + isTimeLineFullSyncDone);

        return isSmsFullSyncDone && isContactFullSyncDone && isCallLogsFullSyncDone && isTimeLineFullSyncDone;
    }
    /**
     * Unlike isFullSyncDone this uses OR: true as soon as any one kind reports a full sync in
     * progress.
     */
    public static boolean isFullSyncDoing(Context context) {

        boolean isSmsFullSyncDoing = SmsSyncUtils.isFullSyncDoing(context);
        boolean isContactFullSyncDoing = ContactSyncUtils.isFullSyncDoing(context);
        boolean isCallLogsFullSyncDoing = CallLogSyncUtils.isFullSyncDoing(context);
        boolean isTimeLineFullSyncDoing = TimeLineSyncUtils.isFullSyncDoing(context);
        return isSmsFullSyncDoing || isContactFullSyncDoing || isCallLogsFullSyncDoing || isTimeLineFullSyncDoing;
    }

    public static void cancelAllSyncs(Context context) {
        Logs.debug(TAG, "[cancelAllSyncs]");
        // A null authority cancels pending and running syncs for every authority of the account,
        // not just one kind.
        ContentResolver.cancelSync(getAccount(context), null);
    }

    /**
     * Same AND of the four initial-backup flags that syncAllNow uses to choose between syncing and
     * delaying.
     */
    public static boolean isInitialBackupDone(Context context) {
        boolean isSmsInitialBackupDone = SmsSyncUtils.isInitialBackupDone(context);
        boolean isContactInitialBackupDone = ContactSyncUtils.isInitialBackupDone(context);
        boolean isCallLogsInitialBackupDone = CallLogSyncUtils.isInitialBackupDone(context);
        boolean isTimeLineInitialBackupDone = TimeLineSyncUtils.isInitialBackupDone(context);
        return isSmsInitialBackupDone
                && isContactInitialBackupDone
                && isCallLogsInitialBackupDone
                && isTimeLineInitialBackupDone;
    }

    public static void delayAll(Context context) {
        ModelSyncUtils.delaySync(context, SyncReminderService.SyncTypeNeeded.ALL);
    }

    /**
     * When the sync is refused, a stale-flag check runs before the delay. Example: stored last
     * time 10:00, now 10:15, limit 10:05; 10:00 is before 10:05, so the deltas-doing flag is
     * cleared. With a stored 10:08 the flag is kept. The delay is scheduled in both cases.
     */
    public static void syncSmsNow(Context context) {
        if(SmsSyncUtils.canSyncNow(context)) {
            Logs.debug(TAG, "[syncSmsNow] Yes, we can sync now");
            runSyncNow(context, "mellaria.mobi.sync.messages");
        } else {
            Logs.debug(TAG, "[syncSmsNow] No, we can't sync now");

            // With nothing stored, the last time is seeded with now. A first refused call
            // therefore never counts as stale, and the flag can only be cleared once 10 minutes
            // have passed from this seed.
            if(StringUtils.isNullOrEmpty(Prefs.getString(context, Prefs.SMS_SYNC_LAST_TIME))) {
                Prefs.editString(context, Prefs.SMS_SYNC_LAST_TIME, new DateTime().toString());
            }

            // Parsed back from the ISO string that DateTime.toString wrote.
            DateTime lastSyncTime = new DateTime(Prefs.getString(context, Prefs.SMS_SYNC_LAST_TIME));

            DateTime timeSpentInSyncLimit = new DateTime().minusMinutes(SYNC_MAX_TIME_SPENT_IN_SYNC);

            if(lastSyncTime.isBefore(timeSpentInSyncLimit)) {
                // Clears the SMS deltas-doing flag once the recorded last sync time is more than
                // SYNC_MAX_TIME_SPENT_IN_SYNC minutes old.
                SmsSyncUtils.setSyncDeltasDoing(context, false);
            }

            SmsSyncUtils.delaySync(context);
        }
    }

    /**
     * Same flow as syncSmsNow, with the contacts last-time key and authority; the refused branch
     * is not logged here.
     */
    public static void syncContactsNow(Context context) {
        if(ContactSyncUtils.canSyncNow(context)) {
            Logs.debug(TAG, "[syncContactsNow] Yes, we can sync now");
            runSyncNow(context, "mellaria.mobi.sync.contacts");
        } else {
            if(StringUtils.isNullOrEmpty(Prefs.getString(context, Prefs.CONTACTS_SYNC_LAST_TIME))) {
                Prefs.editString(context, Prefs.CONTACTS_SYNC_LAST_TIME, new DateTime().toString());
            }

            DateTime lastSyncTime = new DateTime(Prefs.getString(context, Prefs.CONTACTS_SYNC_LAST_TIME));

            DateTime timeSpentInSyncLimit = new DateTime().minusMinutes(SYNC_MAX_TIME_SPENT_IN_SYNC);

            if(lastSyncTime.isBefore(timeSpentInSyncLimit)) {
                ContactSyncUtils.setSyncDeltasDoing(context, false);
            }
            ContactSyncUtils.delaySync(context);
        }
    }

    /**
     * Same flow as syncSmsNow, using the call-log last-time key and authority.
     */
    public static void syncCallLogsNow(Context context) {
        if(CallLogSyncUtils.canSyncNow(context)) {
            Logs.debug(TAG, "[syncCallLogsNow] Yes, we can sync now");
            runSyncNow(context, "mellaria.mobi.sync.calllogs");
        } else {
            if(StringUtils.isNullOrEmpty(Prefs.getString(context, Prefs.CALL_LOGS_SYNC_LAST_TIME))) {
                Prefs.editString(context, Prefs.CALL_LOGS_SYNC_LAST_TIME, new DateTime().toString());
            }

            DateTime lastSyncTime = new DateTime(Prefs.getString(context, Prefs.CALL_LOGS_SYNC_LAST_TIME));

            DateTime timeSpentInSyncLimit = new DateTime().minusMinutes(SYNC_MAX_TIME_SPENT_IN_SYNC);

            if(lastSyncTime.isBefore(timeSpentInSyncLimit)) {
                CallLogSyncUtils.setSyncDeltasDoing(context, false);
            }
            CallLogSyncUtils.delaySync(context);
        }
    }

    /**
     * Same flow as syncSmsNow, using the timeline last-time key and authority.
     */
    public static void syncTimeLineNow(Context context) {
        if(TimeLineSyncUtils.canSyncNow(context)) {
            Logs.debug(TAG, "[syncTimeLineNow] Yes, we can sync now");
            runSyncNow(context, "mellaria.mobi.sync.timeline");
        } else {
            if(StringUtils.isNullOrEmpty(Prefs.getString(context, Prefs.TIME_LINE_SYNC_LAST_TIME))) {
                Prefs.editString(context, Prefs.TIME_LINE_SYNC_LAST_TIME, new DateTime().toString());
            }

            DateTime lastSyncTime = new DateTime(Prefs.getString(context, Prefs.TIME_LINE_SYNC_LAST_TIME));

            DateTime timeSpentInSyncLimit = new DateTime().minusMinutes(SYNC_MAX_TIME_SPENT_IN_SYNC);

            if(lastSyncTime.isBefore(timeSpentInSyncLimit)) {
                TimeLineSyncUtils.setSyncDeltasDoing(context, false);
            }
            TimeLineSyncUtils.delaySync(context);
        }
    }

    /**
     * Delegates to AccountBuilder, so every sync request and cancel here targets the same name and
     * type.
     */
    public static Account getAccount(Context context) {
        return AccountBuilder.getAccount(context);
    }

    /**
     * Unlike runSyncNow, passes an empty extras bundle, so the request carries no manual or
     * expedited flag and is left to the system's normal scheduling.
     */
    private static void runSync(Context context, String type) {
        Logs.info(TAG, "[runSync] Authority: " + type);

        Account account = AccountBuilder.getAccount(context);

        Bundle settingsBundle = new Bundle();
        ContentResolver.requestSync(account, type, settingsBundle);
    }

    private static void runSyncNow(Context context, String type) {
        Logs.info(TAG, "[runSyncNow] Authority: " + type);

        Account account = getAccount(context);

        // SYNC_EXTRAS_MANUAL has the framework ignore the auto-sync setting and backoff, and
        // SYNC_EXTRAS_EXPEDITED asks it to run ahead of other queued syncs.
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, type, settingsBundle);
    }

    /**
     * Shifts a time by the stored server clock skew. Example: time 1,000,000 with a skew of -5,000
     * gives 995,000.
     */
    public static long getSyncTime(Context context, long time) {
        long offset = SharedPrefs.getLong(context, Prefs.SERVER_TIME_SKEW);

        return time + offset;
    }

    /**
     * Loads the stored ids, removes the given ones and saves the rest. Null or empty ids leave the
     * stored list untouched with no write. Going through a HashSet drops duplicates and order:
     * stored [a, b, b, c] minus [b] saves a and c in hash order.
     */
    public static void removeSyncDeletes(Context context, String PREFS_ID, Collection<String> ids) {
        if(ids != null && !ids.isEmpty()) {
            Set<String> setToRemove = new HashSet<String>();
            setToRemove.addAll(SyncUtils.getSyncDeletes(context, PREFS_ID));

            setToRemove.removeAll(ids);

            List<String> itemsToSave = new ArrayList<String>();
            itemsToSave.addAll(setToRemove);

            saveSyncDeletes(context, PREFS_ID, itemsToSave);
        }
    }

    /**
     * A missing or empty stored string yields a new empty list; otherwise the JSON is decoded as a
     * list of strings.
     */
    public static List<String> getSyncDeletes(Context context, String PREFS_ID){
        String excludeJson = SharedPrefs.getString(context, PREFS_ID);

        List<String> excludeList;
        if(StringUtils.isNullOrEmpty(excludeJson)) {
            excludeList = new ArrayList<String>();
        } else {
            excludeList = gson.fromJson(excludeJson, new TypeToken<List<String>>() {}.getType());
        }

        return excludeList;
    }

    public static void saveSyncDeletes(Context context, String PREFS_ID, List<String> listPending) {
        // A null list is saved as an empty JSON array, so a later getSyncDeletes decodes an empty
        // list.
        if(listPending == null) {
            listPending = new ArrayList<String>();
        }
        String excludeJson = gson.toJson(listPending);
        SharedPrefs.editString(context, PREFS_ID, excludeJson);
    }
}
