/*
 * Synchronises SMS messages with a remote service in pages of 100, in one of two modes chosen by
 * sync(). Delta mode (GET or DELTA) first gathers local pending deletes and changed messages, then
 * pulls server pages through syncGetCallback, merging each page into the repository and the
 * pending sets. When the server reports no more pages, it uploads the pending changes. Send mode
 * wipes the server copy and uploads every locally changed message. Uploads chain from
 * syncSendPageCallback to syncSendPageFinalCallback, sharing the page list, page counter and sync
 * time, and end in successful(), which records the sync time and clears the doing flag.
 */
package mellaria.mobi.sync.messages;

import android.content.Context;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.model.sync.SyncPayload;
import mellaria.mobi.sync.messages.events.SmsDeletedEvent;
import mellaria.mobi.sync.messages.events.SmsReceivedEvent;
import mellaria.mobi.sync.messages.events.SmsRefreshEvent;
import mellaria.mobi.sync.messages.events.SmsSentEvent;
import mellaria.mobi.sync.messages.events.SmsSyncSentEvent;
import mellaria.mobi.sync.utils.SmsSyncUtils;
import mellaria.mobi.sync.v2.ISync;
import mellaria.mobi.sync.v2.SyncTypeV2;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.Notifications;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.guava.Lists;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.SyncV2Client;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagesSyncV2 implements ISync {
    private final static String TAG = "[MessagesSyncV2]";

    /**
     * Page size for both server reads and uploads; an upload is split into pages only when the
     * pending updates exceed it, so exactly 100 updates still go in one request.
     */
    private static final int NB_MESSAGES_PER_PAGE = 100;

    private Context context;
    private SmsRepository smsRepository;
    private ContactRepository contactRepository;
    private SyncV2Client<Sms> client;
    protected Bus bus;

    /**
     * Set at the start of sync() and read by every callback to decide between per-message events
     * (DELTA), a single refresh event (GET) and full-sync flags (SEND).
     */
    private SyncTypeV2 syncType;

    // Tracking our changes
    private Set<String> deletesToSend = new HashSet<String>();
    /**
     * Keyed by message id, so a message changed several times since the last sync is queued once,
     * with the last repository copy read winning.
     */
    private Map<String, Sms> updatesToSend = new HashMap<String, Sms>();
    /**
     * Written as SMS_SYNC_V2_LAST_TIME on success, and stamped as the version of every message
     * merged from the server, so those rows share the stored boundary.
     */
    private long thisSyncTime;

    /**
     * Filled only when more than NB_MESSAGES_PER_PAGE updates are queued; syncSendPageCallback
     * indexes into it and is reached only in that case.
     */
    protected List<List<Sms>> messagePayloadPages;
    /**
     * Index of the page just sent; reset to 0 before each upload phase, and read by the final
     * callback to tell a single-page upload (still 0) from a multi-page one.
     */
    protected int currentPageNumber = 0;
    /**
     * Server time returned for page 0, stamped on every later page so the server sees all pages of
     * one upload under the same time.
     */
    protected long firstPageServerSyncTime = 0;

    private boolean isSyncCancelled = false;

    public MessagesSyncV2(Context context, Bus bus, SmsRepository smsRepository, ContactRepository contactRepository, SyncV2Client<Sms> smsSyncV2Client) {
        this.context = context;
        this.bus = bus;
        this.contactRepository = contactRepository;
        this.smsRepository = smsRepository;
        this.client = smsSyncV2Client;
        // Instance field initializers run before this body, so the raw send callbacks already
        // exist and are replaced here by CommonCallback wrappers; the callbacks send later pages
        // through these fields, so every page goes through a wrapper.
        this.syncSendPageCallback = new CommonCallback<Long>(context, syncSendPageCallback);
        this.syncSendPageFinalCallback = new CommonCallback<Long>(context, syncSendPageFinalCallback);
    }

    /**
     * Shared end point of every success and failure path; it only clears the SMS_SYNC_V2_DOING
     * preference and leaves the pending sets untouched.
     */
    private void done() {
        Logs.info(TAG, "[done]");
        setSyncDoingV2(context, false);
    }

    private void successful(long timestamp) {
        Logs.info(TAG, "[successful] timestamp: " + timestamp);
        // Only a GET run clears the full-deltas flag; DELTA and SEND leave it as it is.
        if (syncType == SyncTypeV2.GET) {
            SmsSyncUtils.setSyncFullDeltasAsNeeded(context, false);
        }
        // Runs only after the server accepted the upload, so locally tracked deletes survive a
        // failed run and are sent again next time.
        smsRepository.removeSyncDeletes(deletesToSend);
        SharedPrefs.editLong(context, Prefs.SMS_SYNC_V2_LAST_TIME, timestamp);
        SmsSyncUtils.resetDelaySyncEscalation(context);
        done();
    }

    private void compileLocalChangelist(long lastSynced) {
        Logs.debug(TAG, "[compileLocalChangelist] lastSynced: " + lastSynced);
        deletesToSend.addAll(smsRepository.getSyncDeletes());
        // Queries from one past the stored sync time; messages merged from the server during that
        // sync were versioned with exactly that stored time.
        List<Sms> updates = smsRepository.getSince(lastSynced + 1);
        for (Sms update : updates) {
            updatesToSend.put(update.id, update);
        }
        Logs.info(TAG, "[compileLocalChangelist] Messages to send: " + updatesToSend.size());
    }

    /**
     * Fetch changes from the server, then send them all our local changes.
     */
    private void delta() {
        // Reads the local boundary time, the server time and the server cursor saved by the
        // previous run's get callback, then starts the first page request.
        Logs.info(TAG, "[delta] doing delta");
        long lastSynced = SharedPrefs.getLong(context, Prefs.SMS_SYNC_V2_LAST_TIME);
        long lastSyncedServerTime = SharedPrefs.getLong(context, Prefs.SMS_SYNC_V2_LAST_TIME_SERVER_TIME);
        String lastSyncedServerCursor = SharedPrefs.getString(context, Prefs.SMS_SYNC_V2_LAST_TIME_SERVER_CURSOR);

        // thisSyncTime is set before the changelist and any server call
        thisSyncTime = DateTime.now().getMillis();

        // Must run before the first server page is applied, because syncGetCallback merges server
        // messages against these pending sets.
        compileLocalChangelist(lastSynced);

        // As for later pages, the time is increased only without a cursor.
        client.get(lastSyncedServerCursor == null ? lastSyncedServerTime + 1 : lastSyncedServerTime, lastSyncedServerCursor, NB_MESSAGES_PER_PAGE, new CommonCallback<SyncPayload<Sms>>(context, syncGetCallback));
    }

    /**
     * Delete everything from the server and send all our local stuff
     */
    private void send() {
        Logs.info(TAG, "[send] doing send");

        try {
            // In send mode the changelist is still limited to messages changed since the last
            // successful sync, not every stored message.
            long lastSynced = SharedPrefs.getLong(context, Prefs.SMS_SYNC_V2_LAST_TIME);
            compileLocalChangelist(lastSynced);

            thisSyncTime = DateTime.now().getMillis();
            // The server copy is erased first; only after its success callback is the upload
            // started, so pages never go up before the wipe.
            client.deleteAll(new CommonCallback<Long>(context, new Callback<Long>() {
                @Override
                public void success(Long serverTime, Response response) {
                    try {
                        Logs.info(TAG, "[send] completed pre-sync delete all at servertime: " + serverTime);

                        // Resets the progress counter kept in preferences together with the
                        // in-memory page index, so progress reads 0 of N at the start.
                        Prefs.editInt(context, Prefs.SMS_SYNC_FULL_NB_CURRENT, 0);
                        currentPageNumber = 0;

                        SyncPayload<Sms> payload = new SyncPayload<Sms>();
                        payload.time = thisSyncTime;
                        // No deletes are sent because the server copy was just erased; local
                        // pending deletes are removed only through successful().
                        payload.deletes = new ArrayList<String>();
                        payload.updates = new ArrayList<Sms>();
                        payload.cursor = null;

                        if (updatesToSend.size() > NB_MESSAGES_PER_PAGE) {
                            // With 250 queued updates the list is split into pages, the first is
                            // sent here with hasMore set, and syncSendPageCallback sends the rest
                            // one by one.
                            messagePayloadPages = Lists.partition(new ArrayList<Sms>(updatesToSend.values()), NB_MESSAGES_PER_PAGE);
                            Prefs.editInt(context, Prefs.SMS_SYNC_FULL_NB_TOTAL, messagePayloadPages.size());

                            payload.updates.addAll(messagePayloadPages.get(0));
                            payload.hasMore = true;
                            client.send(payload, syncSendPageCallback);
                        } else {
                            // A single page is recorded as a total of 1 and goes straight to the
                            // final callback, skipping the page chain.
                            Prefs.editInt(context, Prefs.SMS_SYNC_FULL_NB_TOTAL, 1);

                            payload.updates.addAll(updatesToSend.values());
                            payload.hasMore = false;
                            client.send(payload, syncSendPageFinalCallback);
                        }
                    } catch (Throwable e) {
                        // Any exception while building or sending the first page clears both the
                        // full-sync flag and the doing flag, so a later sync can start.
                        SmsSyncUtils.setSyncFullDoing(context, false);
                        done();
                        ExceptionsHandler.handle(e);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed wipe ends the run without uploading anything.
                    Logs.error(TAG, error.getUrl() + " " + error.getMessage());
                    SmsSyncUtils.setSyncFullDoing(context, false);
                    done();
                }
            }));
        } catch (Throwable e) {
            SmsSyncUtils.setSyncFullDoing(context, false);
            done();
            ExceptionsHandler.handle(e);
        }
    }

    @Override
    public void sync(SyncTypeV2 syncTypeV2) {
        // Stored before dispatch because the asynchronous callbacks read it long after this method
        // returns.
        this.syncType = syncTypeV2;
        try {
            // GET and DELTA run the same delta(); they differ only in the syncType checks inside
            // the callbacks, and a value matching no branch does nothing.
            if (SyncTypeV2.GET == syncTypeV2) {
                Logs.info("[sync] doing GET");
                delta();
            } else if (SyncTypeV2.SEND == syncTypeV2) {
                Logs.info("[sync] doing SEND");
                send();
            } else if (SyncTypeV2.DELTA == syncTypeV2) {
                Logs.info(TAG, "[sync] doing DELTA");
                delta();
            }
        } catch (Throwable e) {
            // Catches only what is thrown synchronously while starting the run; failures inside
            // server responses are handled by the callbacks.
            done();
            ExceptionsHandler.handle(e);
        }
    }

    /**
     * Public and static so callers can set or clear the doing flag without an instance; done() is
     * the only caller shown and always passes false.
     */
    public static void setSyncDoingV2(Context context, boolean isDoing) {
        SharedPrefs.editBoolean(context, Prefs.SMS_SYNC_V2_DOING, isDoing);
    }

    /*
     *  Callbacks
     */
    private Callback<SyncPayload<Sms>> syncGetCallback = new Callback<SyncPayload<Sms>>() {
        @Override
        public void success(SyncPayload<Sms> smsSyncDelta, Response response) {
            // Handles one server page: saves the server position, applies deletes, merges updates,
            // then either requests the next page or starts the upload.
            try {
                Logs.info(TAG, "[delta][get][success] Got updates from server since server timestamp: " + smsSyncDelta.time);

                // Save the time of this update from the server
                SharedPrefs.editLong(context, Prefs.SMS_SYNC_V2_LAST_TIME_SERVER_TIME, smsSyncDelta.time);
                // Saved before the page is applied, so the next request, in this run or a later
                // one, starts after this page even if applying it throws.
                SharedPrefs.editString(context, Prefs.SMS_SYNC_V2_LAST_TIME_SERVER_CURSOR, smsSyncDelta.cursor);

                // Collects whether this page changed anything, used only to post one
                // SmsRefreshEvent in GET mode instead of per-message events.
                boolean updateUi = false;

                // Execute the deletes from the update
                List<String> deletes = smsSyncDelta.deletes;
                if (deletes != null) {
                    Logs.info(TAG, "[delta][get] Got " + deletes.size() + " deletes");
                    for (String delete : deletes) {
                        // A server delete cancels any pending local delete or update for that id,
                        // so a removed message is neither re-deleted nor re-uploaded.
                        deletesToSend.remove(delete);
                        updatesToSend.remove(delete);
                        smsRepository.deleteById(delete);
                        // GET mode suppresses per-message events; the refresh event below covers
                        // it instead.
                        if (syncType != SyncTypeV2.GET) {
                            bus.post(new SmsDeletedEvent(delete));
                        }
                    }
                    if (deletes.size() > 0) {
                        updateUi = true;
                    }
                }

                // Execute the delta updates, merging them with our pending local changes.
                List<Sms> updates = smsSyncDelta.updates;
                if (updates != null) {
                    Logs.info(TAG, "[delta][get] Got " + updates.size() + " updates");

                    // Collects only newly inserted, unread incoming messages so a single
                    // notification covers the whole page.
                    List<Sms> newReceivedSms = new ArrayList<Sms>();

                    for (Sms updatedServerSms : updates) {
                        // On the primary device, a pending local change for the same id
                        // wins over the server one.
                        Sms localEntryAtThatTime = updatesToSend.get(updatedServerSms.getId());
                        // On the primary device the queued local copy is kept and uploaded, taking
                        // only the read flag from the server: local unread plus server read gives
                        // read.
                        if (localEntryAtThatTime != null && Devices.isPrimary(context)) {
                            if (!localEntryAtThatTime.isRead && updatedServerSms.isRead) {
                                localEntryAtThatTime.isRead = true;
                            }
                            updatesToSend.put(localEntryAtThatTime.getId(), localEntryAtThatTime);
                            // Versioned with the sync time so the next compileLocalChangelist,
                            // which starts one past the stored time, does not pick this merged row
                            // up again.
                            localEntryAtThatTime.version = thisSyncTime;
                            smsRepository.update(localEntryAtThatTime);
                        } else {
                            // Secondary device or no localEntryAtThatTime, pipe in the server one.
                            if (localEntryAtThatTime != null && localEntryAtThatTime.isRead && !updatedServerSms.isRead) {
                                // On a secondary device a local read state is kept: a read local
                                // copy and an unread server copy give a read message that is
                                // uploaded back.
                                updatedServerSms.isRead = true;
                                // The merged message goes up in place of the queued local one.
                                updatesToSend.put(updatedServerSms.getId(), updatedServerSms);
                            } else {
                                // Otherwise the server copy wins and any pending local update for
                                // this id is dropped from the upload.
                                updatesToSend.remove(updatedServerSms.getId());
                            }
                            updatedServerSms.version = thisSyncTime;
                            // Looked up by id to choose between insert and update; only inserts
                            // can raise received or sent events.
                            Sms localSms = smsRepository.get(updatedServerSms.getId());
                            if (localSms == null) {
                                // Message is not in the database. Insert.
                                smsRepository.insert(updatedServerSms);

                                if (syncType != SyncTypeV2.GET) {
                                    // Only incoming unread or outgoing messages raise events; an
                                    // incoming message already read is stored silently.
                                    if (updatedServerSms.type == Sms.Type.INCOMING && !updatedServerSms.isRead) {
                                        bus.post(new SmsReceivedEvent(updatedServerSms));
                                        newReceivedSms.add(updatedServerSms);
                                    } else if (updatedServerSms.type == Sms.Type.OUTGOING) {
                                        bus.post(new SmsSentEvent(updatedServerSms));
                                    }
                                }
                            } else {
                                // Message is already in the database. Update.
                                smsRepository.update(updatedServerSms);
                            }
                        }
                    }

                    // One notification per page for all new unread incoming messages, and never in
                    // GET mode.
                    if (newReceivedSms.size() != 0 && syncType != SyncTypeV2.GET) {
                        Notifications.showNewMessageReceived(context, newReceivedSms, contactRepository);
                    }

                    if (updates.size() > 0) {
                        updateUi = true;
                    }
                }

                if (syncType == SyncTypeV2.GET && updateUi) {
                    bus.post(new SmsRefreshEvent());
                }

                // Reads back the position just saved; without a cursor the time is raised by one,
                // so a page ending at server time 5000 asks for 5001, while with a cursor 5000 is
                // passed with it.
                if (smsSyncDelta.hasMore) {
                    long lastSyncedServerTime = SharedPrefs.getLong(context, Prefs.SMS_SYNC_V2_LAST_TIME_SERVER_TIME);
                    String lastSyncedServerCursor = SharedPrefs.getString(context, Prefs.SMS_SYNC_V2_LAST_TIME_SERVER_CURSOR);

                    // Increase the lastSyncedServerTime by 1 only if we are not dealing with cursors!
                    if (lastSyncedServerCursor == null) {
                        lastSyncedServerTime = lastSyncedServerTime + 1;
                    }

                    Logs.info(TAG, "[delta][get][success] Got more pages! Let's do another get with; lastSyncedServerTime: " + lastSyncedServerTime + ", lastSyncedServerCursor: " + lastSyncedServerCursor);
                    client.get(lastSyncedServerTime, lastSyncedServerCursor, NB_MESSAGES_PER_PAGE, new CommonCallback<SyncPayload<Sms>>(context, syncGetCallback));
                } else {
                    Logs.info(TAG, "[delta][get][success] No more pages, now it's time to send our changes.");

                    // At this stage we have the deletesToSend and updatesToSend filled.
                    Logs.info(TAG, "[delta][send] deletesToSend.size(): " + deletesToSend.size() + ", updatesToSend.size(): " + updatesToSend.size());
                    // When both pending sets are empty no request is made and the run completes at
                    // once with thisSyncTime.
                    if (deletesToSend.size() == 0 && updatesToSend.size() == 0) {
                        Logs.info(TAG, "[delta][send] Nothing to send. Skipping.");
                        successful(thisSyncTime);
                    } else {
                        Prefs.editInt(context, Prefs.SMS_SYNC_FULL_NB_CURRENT, 0);
                        currentPageNumber = 0;

                        SyncPayload<Sms> payload = new SyncPayload<Sms>();
                        payload.time = thisSyncTime;
                        payload.deletes = new ArrayList<String>();
                        // All pending deletes travel with the first page only; later pages carry
                        // an empty delete list.
                        payload.deletes.addAll(deletesToSend);
                        payload.updates = new ArrayList<Sms>();
                        payload.cursor = null;

                        // Same page split as in send(); here the total page count is also logged
                        // for tracing.
                        if (updatesToSend.size() > NB_MESSAGES_PER_PAGE) {
                            messagePayloadPages = Lists.partition(new ArrayList<Sms>(updatesToSend.values()), NB_MESSAGES_PER_PAGE);
                            Logs.info(TAG, "[delta][send] " + messagePayloadPages.size() + " pages to send.");
                            Prefs.editInt(context, Prefs.SMS_SYNC_FULL_NB_TOTAL, messagePayloadPages.size());

                            payload.updates.addAll(messagePayloadPages.get(0));
                            payload.hasMore = true;
                            client.send(payload, syncSendPageCallback);
                        } else {
                            Logs.info(TAG, "[delta][send] 1 page to send.");
                            Prefs.editInt(context, Prefs.SMS_SYNC_FULL_NB_TOTAL, 1);

                            payload.updates.addAll(updatesToSend.values());
                            payload.hasMore = false;
                            client.send(payload, syncSendPageFinalCallback);
                        }
                    }
                }
            } catch (Throwable e) {
                done();
                ExceptionsHandler.handle(e);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Logs.error(TAG, error.getUrl() + " " + error.getMessage());
            done();
        }
    };

    /**
     * Sent after each non-final page; it records the server time of page 0, advances the index and
     * sends the next page, choosing this callback again or the final one for the last page.
     */
    private Callback<Long> syncSendPageCallback = new Callback<Long>() {
        @Override
        public void success(Long serverSendTime, Response response) {
            try {
                Logs.info(TAG, "[syncSendPageCallback][success]");

                // Each accepted page resets the retry back-off, even if the remaining pages later
                // fail.
                SmsSyncUtils.resetDelaySyncEscalation(context);

                // When cancelled, the run stops before the next page and successful() is not
                // called, so the stored sync time and pending deletes stay as they were.
                if (isSyncCancelled) {
                    Logs.warn(TAG, "[syncSendPageCallback][success] Sync was cancelled");
                    if (syncType == SyncTypeV2.SEND) {
                        SmsSyncUtils.setSyncFullDoing(context, false);
                    }
                    done();
                    return;
                }

                // Save the time of this page send
                if (currentPageNumber == 0) {
                    // Only page 0 sets the stored server time; the index is still 0 here because
                    // the increment comes after.
                    firstPageServerSyncTime = serverSendTime;
                    SharedPrefs.editLong(context, Prefs.SMS_SYNC_V2_LAST_TIME_SERVER_TIME, serverSendTime);
                }

                currentPageNumber++;
                Prefs.editInt(context, Prefs.SMS_SYNC_FULL_NB_CURRENT, currentPageNumber);
                SyncPayload<Sms> payload = new SyncPayload<Sms>();
                payload.time = firstPageServerSyncTime; // The first time returned by the server
                payload.deletes = new ArrayList<String>();
                payload.updates = new ArrayList<Sms>();
                // The index is advanced before reading, so with three pages this callback sends
                // page 1 and then page 2, and the final callback handles the answer to page 2.
                payload.updates.addAll(messagePayloadPages.get(currentPageNumber));
                payload.cursor = "yep";

                Logs.debug(TAG, "[syncSendPageCallback][success] " + payload.updates.size() + " messages in this page (" + (currentPageNumber+1) + " / " + messagePayloadPages.size() + ")");

                // The last index is size minus one; when it is reached, hasMore is false and the
                // answer goes to the final callback.
                boolean isLastPage = currentPageNumber == messagePayloadPages.size() - 1;
                if (isLastPage) {
                    payload.hasMore = false;
                    client.send(payload, syncSendPageFinalCallback);
                } else {
                    payload.hasMore = true;
                    client.send(payload, syncSendPageCallback);
                }
            } catch (Throwable e) {
                // Only a SEND run owns the full-sync flag; in delta mode only the doing flag is
                // cleared.
                if (syncType == SyncTypeV2.SEND) {
                    SmsSyncUtils.setSyncFullDoing(context, false);
                }
                done();
                ExceptionsHandler.handle(e);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Logs.error(TAG, "[syncSendPageCallback][failure] client request onFail : " + error.getMessage());
            if (syncType == SyncTypeV2.SEND) {
                SmsSyncUtils.setSyncFullDoing(context, false);
            }
            done();

            // Only network errors schedule a delayed retry with escalation; server or conversion
            // errors just end the run.
            if (error.isNetworkError()) {
                SmsSyncUtils.delaySyncWithEscalation(context);
            }
        }
    };

    /**
     * Handles the answer to the last or only upload page and completes the run through
     * successful().
     */
    private Callback<Long> syncSendPageFinalCallback = new Callback<Long>() {
        @Override
        public void success(Long serverSendTime, Response response) {
            try {
                Logs.info(TAG, "[syncSendPageFinalCallback][success] completed sync server timestamp: " + serverSendTime);

                // Resets the retry back-off that the failure paths escalate on network errors.
                SmsSyncUtils.resetDelaySyncEscalation(context);

                // Still 0 only for a single-page upload; in a multi-page upload page 0's time was
                // already stored and this later time is not written.
                if (currentPageNumber == 0) {
                    SharedPrefs.editLong(context, Prefs.SMS_SYNC_V2_LAST_TIME_SERVER_TIME, serverSendTime);
                }

                // Records thisSyncTime, removes sent deletes and clears the doing flag before any
                // event below is posted.
                successful(thisSyncTime);
                // A SEND run marks the full sync as done; a delta run instead posts the uploaded
                // messages, passing the pending map itself.
                if (syncType == SyncTypeV2.SEND) {
                    SmsSyncUtils.setSyncFullDoing(context, false);
                    SharedPrefs.editBoolean(context, Prefs.SMS_SYNC_FULL_DONE, true);
                } else {
                    bus.post(new SmsSyncSentEvent(updatesToSend));
                }
            } catch (Throwable e) {
                if (syncType == SyncTypeV2.SEND) {
                    SmsSyncUtils.setSyncFullDoing(context, false);
                }
                done();
                ExceptionsHandler.handle(e);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Logs.error(TAG, "[syncSendPageFinalCallback][failure] client request onFail : " + error.getMessage());
            // Same cleanup as a failed middle page: stored times and pending deletes are left
            // unchanged, so the next delta resends them.
            if (syncType == SyncTypeV2.SEND) {
                SmsSyncUtils.setSyncFullDoing(context, false);
            }
            done();

            // A network failure on the last page is retried with the same escalating delay as the
            // other pages.
            if (error.isNetworkError()) {
                SmsSyncUtils.delaySyncWithEscalation(context);
            }
        }
    };
}
