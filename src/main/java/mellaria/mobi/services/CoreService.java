/*
 * Sets up the app's background work when the service is created. It resumes disk logging if the
 * pref asks for it, registers the SMS and contacts observers, makes sure the sync account exists
 * and marks it syncable for four authorities. Every start then checks whether a primary device
 * still needs its initial backup and launches InitialBackupService if no run is in progress.
 * Failures in either step are passed to ExceptionsHandler instead of stopping the service.
 */
package mellaria.mobi.services;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;

import mellaria.mobi.Prefs;
import mellaria.mobi.sync.AccountBuilder;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.contacts.ContactsContentObserver;
import mellaria.mobi.sync.messages.MessagesContentObserver;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.LogUtils;
import mellaria.mobi.utils.Logs;

/**
 * The app's long-lived background service: watches the phone's SMS and contacts, owns the sync
 * account and starts the initial backup when it is due.
 */
public class CoreService extends Service {
    private static final String TAG = "[SERVICE][CORE]";

    /**
     * onCreate sets every authority in this list syncable on the app account; an authority left
     * out is not touched here.
     */
    private static final String[] AUTHORITIES = {
            "mellaria.mobi.sync.messages",
            "mellaria.mobi.sync.contacts",
            "mellaria.mobi.sync.calllogs",
            "mellaria.mobi.sync.timeline"
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.info(TAG, "[onCreate]");
        try {
            LogUtils.initLogFileLocation(this);
            // The disk logger lives in memory; a new process resumes it when the pref says so.
            if (Prefs.getBoolean(this, Prefs.LOG_TO_DISK) && !Logs.isWriteLogsToDisk()) {
                LogUtils.startLogToDisk(this);
            }

            ContentResolver contentResolver = getContentResolver();
            contentResolver.registerContentObserver(Uri.parse("content://sms"), true,
                    MessagesContentObserver.getInstance(getApplicationContext()));
            contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                    ContactsContentObserver.getInstance(getApplicationContext()));

            // The account is created only when syncAccountAlreadyExists reports it absent;
            // getAccount then reads it back for the loop below.
            if (!AccountBuilder.syncAccountAlreadyExists(this)) {
                AccountBuilder.createSyncAccount(this);
            }
            Account account = AccountBuilder.getAccount(this);
            for (String authority : AUTHORITIES) {
                // 1 marks the account as syncable for that authority.
                ContentResolver.setIsSyncable(account, authority, 1);
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // isRunning avoids queuing another pass while one is in progress; IntentService would
            // otherwise run the queued intent after the current one ends.
            if (Devices.isPrimary(this) && !SyncUtils.isInitialBackupDone(this) && !InitialBackupService.isRunning()) {
                Logs.info(TAG, "[onStartCommand] initial backup is due");
                InitialBackupService.start(this);
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        // The system may recreate the service after killing it and call this method with a null
        // intent, which the body never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
