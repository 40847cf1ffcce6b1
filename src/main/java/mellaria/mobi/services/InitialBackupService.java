/*
 * Runs the one-time import on IntentService's worker thread. onHandleIntent first resets flags
 * left by an interrupted run, then backs up contacts, SMS and call logs in that order, each into
 * its repository, and skips rows already stored under their native id. Each pass keeps a doing
 * flag, a done flag and total and current counters in Prefs. Notifications.SHOULD_STOP is read
 * before each row, so stop ends the running loop after at most one more row. A run that was not
 * stopped then asks SyncUtils for a full sync of every type.
 */
package mellaria.mobi.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.UUID;

import javax.inject.Inject;

import org.joda.time.DateTime;

import mellaria.mobi.Prefs;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.injects.GraphRetriever;
import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.model.calllog.repositories.CallLogRepository;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.events.InitialBackupStartEvent;
import mellaria.mobi.sync.utils.CallLogSyncUtils;
import mellaria.mobi.sync.utils.ContactSyncUtils;
import mellaria.mobi.sync.utils.SmsSyncUtils;
import mellaria.mobi.sync.utils.TimeLineSyncUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.Notifications;
import mellaria.mobi.utils.PhoneUtils;

/**
 * Copies the phone's contacts, SMS and call logs into the local stores (contacts first, so SMS can
 * be linked to them), then asks for the full syncs. Stops early when Notifications.SHOULD_STOP
 * turns true.
 */
public class InitialBackupService extends IntentService {
    private static final String TAG = "[SERVICE][INITIAL_BACKUP]";

    /**
     * The progress counter is written every this many rows.
     */
    private static final int PROGRESS_STEP = 20;

    /**
     * Static and volatile so that CoreService, on the main thread, sees the value the worker
     * thread writes. It is true only while onHandleIntent runs, not while an intent waits in the
     * queue.
     */
    private static volatile boolean running = false;

    @Inject
    protected SmsRepository smsRepository;
    @Inject
    protected ContactRepository contactRepository;
    @Inject
    protected CallLogRepository callLogRepository;

    public InitialBackupService() {
        super("InitialBackupService");
    }

    /**
     * IntentService queues each start and handles the queued intents one at a time on its worker
     * thread.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, InitialBackupService.class));
    }

    /**
     * The flag has to be set first: stopService does not interrupt a running onHandleIntent, so
     * only the flag ends the row loops early.
     */
    public static void stop(Context context) {
        Notifications.SHOULD_STOP = true;
        context.stopService(new Intent(context, InitialBackupService.class));
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection runs once per service instance, before any intent is handled, so the
        // repositories are set when onHandleIntent runs.
        GraphRetriever.from(this).inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set before the primary check so that isRunning covers the whole call; the finally clears
        // it on every exit, the early return included.
        running = true;
        try {
            if (!Devices.isPrimary(this)) {
                Logs.info(TAG, "[onHandleIntent] device is not primary");
                return;
            }
            Logs.info(TAG, "[onHandleIntent] start");
            // Cleared here so that a stop left over from an earlier run does not cancel this one.
            Notifications.SHOULD_STOP = false;
            // Posted from the worker thread; AppBus moves its delivery to the main thread.
            AppBus.getInstance().post(new InitialBackupStartEvent());

            // Runs are serialized, so a "doing" flag found here was left by a killed process.
            if (!ContactSyncUtils.isInitialBackupDone(this)) ContactSyncUtils.resetInitialBackup(this);
            if (!SmsSyncUtils.isInitialBackupDone(this)) SmsSyncUtils.resetInitialBackup(this);
            if (!CallLogSyncUtils.isInitialBackupDone(this)) CallLogSyncUtils.resetInitialBackup(this);
            // The time line has nothing to back up.
            if (TimeLineSyncUtils.shouldMakeInitialBackup(this)) TimeLineSyncUtils.resetInitialBackup(this);

            // Contacts go first so that the SMS pass can link each message to a stored contact.
            // The later passes also check SHOULD_STOP, so a stop during one pass skips the rest.
            if (ContactSyncUtils.shouldMakeInitialBackup(this)) backupContacts();
            if (SmsSyncUtils.shouldMakeInitialBackup(this) && !Notifications.SHOULD_STOP) backupSms();
            if (CallLogSyncUtils.shouldMakeInitialBackup(this) && !Notifications.SHOULD_STOP) backupCallLogs();

            if (Notifications.SHOULD_STOP) {
                Logs.info(TAG, "[onHandleIntent] stopped");
            } else {
                Logs.info(TAG, "[onHandleIntent] done");
                // Only a run that finished without a stop asks for the full syncs; a stopped pass
                // leaves its done flag unset.
                SyncUtils.fullSyncAllNow(this);
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        } finally {
            running = false;
        }
    }

    private void backupContacts() {
        Cursor cursor = null;
        boolean done = false;
        // The doing flag is set before the query, so a process killed anywhere below leaves it
        // true.
        Prefs.editBoolean(this, Prefs.CONTACTS_INITIAL_BACKUP_DOING, true);
        try {
            cursor = ContactSyncUtils.getViewContacts(this);
            startProgress(cursor, Prefs.CONTACTS_INITIAL_BACKUP_NB_TOTAL, Prefs.CONTACTS_INITIAL_BACKUP_NB_CURRENT);
            int current = 0;
            Contact contact = null;
            // Holds the contact id of the previous row; a change of id means the previous contact
            // is complete.
            String lastNativeId = null;
            // Rows come one per phone number, grouped by contact id.
            while (cursor != null && !Notifications.SHOULD_STOP && cursor.moveToNext()) {
                try {
                    String nativeId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
                    // Example with contact ids 7, 7, 9: the first 7 starts a contact, the second 7
                    // adds a phone, and 9 inserts contact 7 and starts contact 9. On the first
                    // row, contact is null, which insertContact ignores.
                    if (!nativeId.equals(lastNativeId)) {
                        insertContact(contact);
                        contact = null;
                        lastNativeId = nativeId;
                        String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY));
                        // A contact already stored under its native id or lookup key gets no new
                        // object; contact stays null and its rows are skipped until the id
                        // changes.
                        if (!contactRepository.existsByNativeId(nativeId) && !contactRepository.existsByNativeLookupKey(lookupKey)) {
                            contact = new Contact();
                            contact.id = UUID.randomUUID().toString();
                            contact.nativeId = nativeId;
                            contact.nativeLookupKey = lookupKey;
                            contact.fullName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
                            contact.isStarred = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.STARRED)) == 1;
                            // The version is the insert time in milliseconds.
                            contact.version = new DateTime().getMillis();
                        }
                    }
                    String mimetype = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
                    // Only phone rows add a number; rows of other mimetypes count toward progress
                    // and nothing else.
                    if (contact != null && ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        ContactPhone phone = new ContactPhone();
                        phone.id = UUID.randomUUID().toString();
                        phone.contactId = contact.id;
                        phone.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
                        phone.strictPhoneNumber = PhoneUtils.strictify(phone.phoneNumber);
                        phone.title = ContactSyncUtils.getPhoneTitleFromNativeType(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA2)));
                        contact.phones.add(phone);
                    }
                } catch (Exception e) {
                    ExceptionsHandler.handle(e);
                }
                updateProgress(++current, Prefs.CONTACTS_INITIAL_BACKUP_NB_CURRENT);
            }
            // On a stop, done is false and the pending contact is never inserted; the finally
            // still closes the cursor and clears the doing flag.
            done = !Notifications.SHOULD_STOP;
            if (done) {
                // The last contact is inserted only here, because no later change of id flushes
                // it.
                insertContact(contact);
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        } finally {
            if (cursor != null) cursor.close();
            endBackup(done, Prefs.CONTACTS_INITIAL_BACKUP_DOING, Prefs.CONTACTS_INITIAL_BACKUP_DONE, Prefs.CONTACTS_INITIAL_BACKUP_NB_TOTAL, Prefs.CONTACTS_INITIAL_BACKUP_NB_CURRENT);
        }
    }

    /**
     * Null means no contact is pending: either the first row, or a contact that was already
     * stored.
     */
    private void insertContact(Contact contact) {
        if (contact != null) {
            contactRepository.insert(contact);
        }
    }

    private void backupSms() {
        Cursor cursor = null;
        boolean done = false;
        Prefs.editBoolean(this, Prefs.SMS_INITIAL_BACKUP_DOING, true);
        try {
            // Rows are sorted by ascending _id, so native ids grow as the pass reads them.
            cursor = getContentResolver().query(Uri.parse("content://sms"),
                    new String[]{"type", "_id", "body", "address", "read", "date", "status"}, null, null, "_id ASC");
            // total is kept so it can be saved as the native SMS count if the pass completes.
            int total = startProgress(cursor, Prefs.SMS_INITIAL_BACKUP_NB_TOTAL, Prefs.SMS_INITIAL_BACKUP_NB_CURRENT);
            int current = 0;
            // Math.max below never lowers the stored value: with 120 stored and new ids 5 to 100,
            // it stays 120.
            int lastCreatedId = Prefs.getInt(this, Prefs.SMS_LAST_CREATED_ID);
            while (cursor != null && !Notifications.SHOULD_STOP && cursor.moveToNext()) {
                try {
                    Sms sms = SmsSyncUtils.cursorToSms(this, cursor);
                    // Messages already stored under their native id are skipped, so a rerun after
                    // a stop inserts only the rest.
                    if (sms != null && smsRepository.getFromNativeId(sms.nativeId) == null) {
                        sms.contactId = ContactSyncUtils.getContactIdFromNumber(this, contactRepository, smsRepository, sms.phoneNumber);
                        smsRepository.insert(sms);
                        // A native id that is not a number throws here, after the insert; the row
                        // catch reports it and lastCreatedId keeps its value.
                        lastCreatedId = Math.max(lastCreatedId, Integer.parseInt(sms.nativeId));
                    }
                } catch (Exception e) {
                    ExceptionsHandler.handle(e);
                }
                updateProgress(++current, Prefs.SMS_INITIAL_BACKUP_NB_CURRENT);
            }
            done = !Notifications.SHOULD_STOP;
            // Both values are written only when the pass completes, so a stopped pass leaves the
            // earlier values in place.
            if (done) {
                // Starting points of MessagesContentObserver.
                Prefs.editInt(this, Prefs.SMS_LAST_CREATED_ID, lastCreatedId);
                Prefs.editInt(this, Prefs.SMS_LAST_NATIVE_COUNT, total);
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        } finally {
            if (cursor != null) cursor.close();
            endBackup(done, Prefs.SMS_INITIAL_BACKUP_DOING, Prefs.SMS_INITIAL_BACKUP_DONE, Prefs.SMS_INITIAL_BACKUP_NB_TOTAL, Prefs.SMS_INITIAL_BACKUP_NB_CURRENT);
        }
    }

    private void backupCallLogs() {
        Cursor cursor = null;
        boolean done = false;
        Prefs.editBoolean(this, Prefs.CALL_LOGS_INITIAL_BACKUP_DOING, true);
        try {
            // Rows come in ascending _id order, as in the SMS pass; rows already stored under
            // their native id are skipped below.
            cursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                    new String[]{"_id", "number", "date", "type", "duration"}, null, null, "_id ASC");
            startProgress(cursor, Prefs.CALL_LOGS_INITIAL_BACKUP_NB_TOTAL, Prefs.CALL_LOGS_INITIAL_BACKUP_NB_CURRENT);
            int current = 0;
            while (cursor != null && !Notifications.SHOULD_STOP && cursor.moveToNext()) {
                try {
                    CallLog callLog = CallLogSyncUtils.cursorToCallLog(this, cursor);
                    if (callLog != null && callLogRepository.getFromNativeId(callLog.nativeId) == null) {
                        // Each new call log gets the current time in milliseconds as its version.
                        callLog.version = new DateTime().getMillis();
                        callLogRepository.insert(callLog);
                    }
                } catch (Exception e) {
                    ExceptionsHandler.handle(e);
                }
                updateProgress(++current, Prefs.CALL_LOGS_INITIAL_BACKUP_NB_CURRENT);
            }
            // This pass has no starting points to save; completing it only sets the done flag in
            // endBackup.
            done = !Notifications.SHOULD_STOP;
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        } finally {
            if (cursor != null) cursor.close();
            endBackup(done, Prefs.CALL_LOGS_INITIAL_BACKUP_DOING, Prefs.CALL_LOGS_INITIAL_BACKUP_DONE, Prefs.CALL_LOGS_INITIAL_BACKUP_NB_TOTAL, Prefs.CALL_LOGS_INITIAL_BACKUP_NB_CURRENT);
        }
    }

    /**
     * A missing provider (null cursor) counts as nothing to back up.
     */
    private int startProgress(Cursor cursor, String totalKey, String currentKey) {
        // Example: a cursor of 45 rows stores a total of 45 and a current of 0.
        int total = cursor != null ? cursor.getCount() : 0;
        Prefs.editInt(this, totalKey, total);
        Prefs.editInt(this, currentKey, 0);
        return total;
    }

    private void updateProgress(int current, String currentKey) {
        // Example with a step of 20 and 45 rows: current is written at 20 and at 40; endBackup
        // writes 45 if the pass completes, and a stopped pass leaves 40.
        if (current % PROGRESS_STEP == 0) {
            Prefs.editInt(this, currentKey, current);
        }
    }

    /**
     * A stopped backup only clears its doing flag: whoever stopped it owns the done flag.
     */
    private void endBackup(boolean done, String doingKey, String doneKey, String totalKey, String currentKey) {
        if (done) {
            // Copies the total into current to cover the rows the step skipped, so 40 becomes 45.
            Prefs.editInt(this, currentKey, Prefs.getInt(this, totalKey));
            Prefs.editBoolean(this, doneKey, true);
        }
        // Runs on both paths, stopped or complete, so the doing flag stays set only if the process
        // dies first.
        Prefs.editBoolean(this, doingKey, false);
    }
}
