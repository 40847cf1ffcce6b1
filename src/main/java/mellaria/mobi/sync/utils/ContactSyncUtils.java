/*
 * Tracks contact sync progress as boolean preference flags, decides when contacts may be synced or
 * edited, and reads contact data from the platform contacts provider. Flags live under the keys in
 * the static fields, and most checks forward those keys to ModelSyncUtils overloads.
 * CallLogSyncUtils also reads isInitialBackupDone here, so the contact backup gates call-log
 * syncing. canModifyContacts combines the backup, updates and observer flags so that callers can
 * hold off edits while one of those tasks runs. The remaining helpers map native type codes to
 * labels, resolve a phone number to an app contact id, and query the provider's data rows.
 */
package mellaria.mobi.sync.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

import org.joda.time.DateTime;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.services.SyncReminderService;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;

public class ContactSyncUtils extends ModelSyncUtils {
    private static final String TAG = "[SYNC][UTILS][CONTACT]";
    /**
     * When true, getViewContacts returns email rows as well as phone rows; isNeedEmails exposes
     * the current value.
     */
    private static boolean needEmails = false;
    private static String isInitialBackupDoing = Prefs.CONTACTS_INITIAL_BACKUP_DOING;
    private static String isInitialBackupDone = Prefs.CONTACTS_INITIAL_BACKUP_DONE;
    private static String isSyncFullDoing = Prefs.CONTACTS_SYNC_FULL_DOING;
    private static String isSyncFullDone = Prefs.CONTACTS_SYNC_FULL_DONE;
    private static String isSyncDeltasDoing = Prefs.CONTACT_SYNC_V2_DOING;
    /**
     * Keys for the updates-service and observer flags, which only canModifyContacts combines with
     * the backup flag.
     */
    private static String isUpdatesDoing = Prefs.CONTACTS_UPDATES_SERVICE_DOING;
    private static String isObserverDoing = Prefs.CONTACTS_OBSERVER_DOING;

    public static boolean isInitialBackupDone(Context context) {
        return SharedPrefs.getBoolean(context, isInitialBackupDone);
    }

    public static void setInitialBackupDone(Context context, boolean isInitialBackupDone) {
        // The parameter shadows the static key field, so the class-qualified name is needed to
        // reach the key instead of the boolean.
        SharedPrefs.editBoolean(context, ContactSyncUtils.isInitialBackupDone, isInitialBackupDone);
    }

    public static boolean isInitialBackupDoing(Context context) {
        return SharedPrefs.getBoolean(context, isInitialBackupDoing);
    }

    public static void setInitialBackupDoing(Context context, boolean isInitialBackupDoing) {
        // Same shadowing as in setInitialBackupDone: the qualified name is the key, the bare name
        // the value.
        SharedPrefs.editBoolean(context, ContactSyncUtils.isInitialBackupDoing, isInitialBackupDoing);
    }

    public static boolean shouldMakeInitialBackup(Context context) {
        return shouldMakeInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
    }

    public static void resetInitialBackup(Context context) {
        resetInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
    }

    public static boolean isUpdatesDoing(Context context) {
        return SharedPrefs.getBoolean(context, isUpdatesDoing);
    }

    public static void setUpdatesDoing(Context context, boolean isUpdatesDoing) {
        SharedPrefs.editBoolean(context, ContactSyncUtils.isUpdatesDoing, isUpdatesDoing);
    }

    public static boolean isObserverDoing(Context context) {
        return SharedPrefs.getBoolean(context, isObserverDoing);
    }

    public static void setObserverDoing(Context context, boolean isObserverDoing) {
        SharedPrefs.editBoolean(context, ContactSyncUtils.isObserverDoing, isObserverDoing);
    }

    public static boolean isFullSyncDone(Context context) {
        return SharedPrefs.getBoolean(context, isSyncFullDone);
    }

    public static void setSyncFullDone(Context context, boolean isContactsDone) {
        setSyncFullDone(context, isSyncFullDone, isContactsDone);
    }

    public static boolean isFullSyncDoing(Context context) {
        return SharedPrefs.getBoolean(context, isSyncFullDoing);
    }

    public static void setSyncFullDoing(Context context, boolean isContactsDoing) {
        // The last-sync time is recorded only when the sync is marked as started.
        if (isContactsDoing)
            Prefs.editString(context, Prefs.CONTACTS_SYNC_LAST_TIME, new DateTime().toString());
        setSyncFullDoing(context, isSyncFullDoing, isContactsDoing);
    }

    public static boolean canSyncFull(Context context) {
        // Reads the same backup key that is also passed to the base check, so both must agree
        // before a full sync is allowed on a primary device.
        boolean contactInitBackupDone = isInitialBackupDone(context);
        boolean canSyncFull = canSyncFull(context, isSyncFullDoing, isSyncFullDone, isInitialBackupDone);
        boolean deviceIsPrimary = Devices.isPrimary(context);
        return contactInitBackupDone && canSyncFull && deviceIsPrimary;
    }

    public static void setSyncFullDeltasAsNeeded(Context context, boolean needed) {
        SharedPrefs.editBoolean(context, Prefs.CONTACTS_SYNC_DELTAS_FULL_NEEDED, needed);
    }

    public static void setSyncDeltasDoing(Context context, boolean isContactsDoing) {
        if (isContactsDoing)
            Prefs.editString(context, Prefs.CONTACTS_SYNC_LAST_TIME, new DateTime().toString());
        setSyncDeltasDoing(context, isSyncDeltasDoing, isContactsDoing);
    }

    public static boolean isSyncDoing(Context context) {
        return isSyncDoing(context, isSyncDeltasDoing, isSyncFullDoing);
    }

    public static boolean canSyncNow(Context context) {
        // The check runs once for the log line and again for the return value, so each run reads
        // the flags separately.
        Logs.debug("[CONTACT_SYNC_UTILS] canSyncNow:"+ canSyncNow(context, isInitialBackupDone, isSyncFullDoing, isSyncDeltasDoing));
        return canSyncNow(context, isInitialBackupDone, isSyncFullDoing, isSyncDeltasDoing);
    }



    public static boolean canSyncDeltas(Context context) {
        return canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone, isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
    }

    public static boolean canSyncDeltasFull(Context context) {
        boolean cansyncdeltas = canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone, isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
        // Full delta sync is for non-primary devices only, and only after
        // setSyncFullDeltasAsNeeded has stored true.
        boolean deviceIsNotPrimary = !Devices.isPrimary(context);
        boolean needToSyncDeltasFull = Prefs.getBoolean(context,  Prefs.CONTACTS_SYNC_DELTAS_FULL_NEEDED);

        return cansyncdeltas && deviceIsNotPrimary && needToSyncDeltasFull;
    }

    /**
     * Each running task blocks modification unless its matching skip argument is true. For
     * example, with only the initial backup running, skipIsInitialBackupDoing false gives false
     * and true gives true.
     */
    public static boolean canModifyContacts(Context context, boolean skipIsInitialBackupDoing, boolean skipIsUpdatesDoing, boolean skipIsObserverDoing) {
        return ((!isInitialBackupDoing(context) || skipIsInitialBackupDoing) &&
                (!isUpdatesDoing(context) || skipIsUpdatesDoing) &&
                (!isObserverDoing(context) || skipIsObserverDoing));
    }

    public static boolean shouldDelaySync(Context context) {
        // Unlike the call-log version, no extra precondition is added before the base-class check.
        return shouldDelaySync(context, isInitialBackupDoing, isInitialBackupDone, isSyncDeltasDoing, isSyncFullDoing);
    }

    public static void delaySyncWithEscalation(Context context) {
        delaySyncWithEscalation(context, SyncReminderService.SyncTypeNeeded.CONTACTS);
    }

    public static void delaySync(Context context) {
        delaySync(context, SyncReminderService.SyncTypeNeeded.CONTACTS);
    }

    public static void resetDelaySyncEscalation(Context context) {
        SharedPrefs.editInt(context, Prefs.CONTACTS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
    }

    public static void insertIntoNativeDatabase(Context context, Contact contact) {
    }

    /**
     * Maps platform phone type codes: 1 is home, 2 is mobile and 3 is work. Null, 7 and any
     * unknown code give "other", and the value is trimmed first, so " 2" gives "mobile".
     */
    public static String getPhoneTitleFromNativeType(String type) {
        if (type == null)
            return "other";
        else if (type.trim().equals("1"))
            return "home";
        else if (type.trim().equals("2"))
            return "mobile";
        else if (type.trim().equals("3"))
            return "work";
        else if (type.trim().equals("7"))
            return "other";
        return "other";
    }

    /**
     * Email type codes use a different numbering: 1 is home, 2 is work and 4 is mobile. Null, 3
     * and unknown codes give "other".
     */
    public static String getEmailTitleFromNativeType(String type) {
        if (type == null)
            return "other";
        else if (type.trim().equals("1"))
            return "home";
        else if (type.trim().equals("2"))
            return "work";
        else if (type.trim().equals("3"))
            return "other";
        else if (type.trim().equals("4"))
            return "mobile";
        return "other";
    }

    public static boolean isNeedEmails() {
        return needEmails;
    }

    /**
     * Returns null for an empty number, when no match is found, or when any step throws. App
     * repository matches are tried first, and the native phone lookup is used only if they yield
     * nothing.
     */
    public static String getContactIdFromNumber(Context ctx, ContactRepository contactRepo, SmsRepository smsRepository, String number) {
        String contactId = null;
        if (StringUtils.isNullOrEmpty(number))
            return contactId;
        try {
            List<String> contactIds = contactRepo.getContactIdByPhoneNumber(number);
            if (contactIds.size() == 1)
                contactId = contactIds.get(0);
            else if (contactIds.size() > 0) {
                // With several matches, the first is the default, and it is replaced by whichever
                // contact's thread has the largest created value on its last element. For example,
                // A's last message at 100 and B's at 250 gives B. Threads that are empty or have
                // created values of 0 never displace the default.
                contactId = contactIds.get(0);
                long timeStampOfLastSms = 0;
                for (int i = 0; i < contactIds.size(); i++) {
                    List<Sms> smsList = smsRepository.getThreadByContactId(contactIds.get(i));
                    if (smsList.size() > 0) {
                        Sms lastMessage = smsList.get(smsList.size() - 1);
                        if (lastMessage.created > timeStampOfLastSms) {
                            timeStampOfLastSms = lastMessage.created;
                            contactId = contactIds.get(i);
                        }
                    }
                }
            }

            // fall back to the native phone lookup
            if (StringUtils.isNullOrEmpty(contactId)) {
                String contactNativeId = null;
                Uri uri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
                // The number is URI-encoded and appended to the lookup filter path, so characters
                // such as '+' or spaces survive.
                uri = Uri.withAppendedPath(uri, Uri.encode(number));

                Cursor c = ctx.getContentResolver().query(uri, new String[]
                        {
                                ContactsContract.PhoneLookup.DISPLAY_NAME,
                                ContactsContract.PhoneLookup._ID
                        },
                        null,
                        null,
                        null);
                if (c != null) {
                    // Only the first matching native contact is used.
                    if (c.moveToNext()) {
                        contactNativeId = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    }
                    c.close();
                }
                if (contactNativeId != null) {
                    // The native id is translated to the app's own contact id; if the app has no
                    // contact for it, null is returned.
                    Contact contact = contactRepo.getByNativeId(contactNativeId);
                    if (contact != null) {
                        contactId = contact.id;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        return contactId;
    }

    public static Cursor getViewContacts(Context context) {
        return getViewContacts(context, false);
    }

    /**
     * The caller owns the returned cursor and must close it. Rows come from the Data table,
     * limited to contacts that have a phone number and to phone rows, plus email rows when
     * needEmails is set.
     */
    public static Cursor getViewContacts(Context context, boolean desc) {
        String sortOrder = "ASC";
        if (desc) {
            sortOrder = "DESC";
        }

        String where = ContactsContract.Data.HAS_PHONE_NUMBER + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";

        if (needEmails) {
            where = ContactsContract.Data.HAS_PHONE_NUMBER + "=? AND (" + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?)";
        }

        // Selection arguments fill the placeholders in order: "1" for HAS_PHONE_NUMBER, then one
        // mimetype per '?' in the where clause, so the two arrays must change together.
        String[] values = new String[]{"1", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

        if (needEmails) {
            values = new String[]{"1", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        }


        // For phone and email rows, DATA1 holds the number or address and DATA2 the type code that
        // the title helpers above turn into labels.
        String[] projection = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.STARRED, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA_VERSION};

        // Sorting by contact id keeps all rows of one contact next to each other, ascending unless
        // desc is true.
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, values,
                ContactsContract.Data.CONTACT_ID + " " + sortOrder);
    }
}
