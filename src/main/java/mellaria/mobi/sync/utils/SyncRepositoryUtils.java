/*
 * Process-wide helper that wipes all stored contact, SMS and call-log data. The first getInstance
 * call builds the single instance, and its constructor injects the repositories and bus from the
 * object graph. cleanAllData empties the local repository and the sync repository for each data
 * type, then posts that type's clear event so subscribers can react.
 */
package mellaria.mobi.sync.utils;

import android.content.Context;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import mellaria.mobi.injects.GraphRetriever;
import mellaria.mobi.model.calllog.repositories.CallLogRepository;
import mellaria.mobi.model.calllog.repositories.CallLogSyncRepository;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.contact.repositories.ContactSyncRepository;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.model.sms.repositories.SmsSyncRepository;
import mellaria.mobi.sync.calllogs.events.CallLogsClearEvent;
import mellaria.mobi.sync.contacts.events.ContactsClearEvent;
import mellaria.mobi.sync.messages.events.SmsClearEvent;

public class SyncRepositoryUtils {

    /**
     * Shared by every caller; created lazily by getInstance and never reset.
     */
    private static SyncRepositoryUtils instance = null;
    private static final Object lock = new Object();

    @Inject protected ContactRepository contactRepository;
    @Inject protected ContactSyncRepository contactSyncRepository;

    @Inject protected SmsRepository smsRepository;
    @Inject protected SmsSyncRepository smsSyncRepository;

    @Inject protected CallLogRepository callLogRepository;
    @Inject protected CallLogSyncRepository callLogSyncRepository;

    @Inject protected Bus bus;

    /**
     * The repository and bus fields stay null until this inject call completes.
     */
    public SyncRepositoryUtils(Context context) {
        GraphRetriever.from(context).inject(this);
    }

    /**
     * Creation is guarded both by the class monitor and by lock, so only one instance is ever
     * built. Only the first caller's context is used, and later contexts are ignored.
     */
    public static synchronized SyncRepositoryUtils getInstance(Context context) {
        synchronized (lock) {
            if (null == instance) {
                instance = new SyncRepositoryUtils(context);
            }
        }
        return instance;
    }

    /**
     * Types are cleared in a fixed order, contacts, then messages, then call logs. If one empty()
     * call throws, the remaining types are left untouched.
     */
    public void cleanAllData() {
        cleanContacts();
        cleanMessages();
        cleanCallLogs();
    }

    private void cleanContacts() {
        contactRepository.empty();
        contactSyncRepository.empty();

        // The event is posted only after both repositories for that type are emptied, so
        // subscribers observe the cleared state.
        bus.post(new ContactsClearEvent());
    }

    private void cleanMessages() {
        smsRepository.empty();
        smsSyncRepository.empty();

        bus.post(new SmsClearEvent());
    }

    private void cleanCallLogs() {
        callLogRepository.empty();
        callLogSyncRepository.empty();

        bus.post(new CallLogsClearEvent());
    }
}
