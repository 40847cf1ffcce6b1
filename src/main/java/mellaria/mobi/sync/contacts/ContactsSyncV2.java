package mellaria.mobi.sync.contacts;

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
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sync.SyncPayload;
import mellaria.mobi.sync.contacts.events.ContactsRefreshEvent;
import mellaria.mobi.sync.utils.ContactSyncUtils;
import mellaria.mobi.sync.v2.ISync;
import mellaria.mobi.sync.v2.SyncTypeV2;
import mellaria.mobi.utils.ContactUtils;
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

/**
 * Syncing with the server is anything but straight forward. In one go, this class can:
 * <p/>
 * - refresh contacts from the server (optionally paged)
 * - resolve and apply conflicts (local wins on the primary device)
 * - determine the set of local changes that the server needs
 * - send the local change set to the server, paged anywhere along the way.
 *
 */
public class ContactsSyncV2 implements ISync
{
    private static final String TAG = "[ContactsSyncV2]";

    private static final int NB_CONTACTS_PER_PAGE = 100;

    private Context context;
    protected Bus bus;

    private ContactRepository contactRepository;
    private SyncV2Client<Contact> client;

    /**
     * Set of locally deleted ID's that need to be sent to the server.
     */
    private Set<String> deletesToSend = new HashSet<String>();

    /**
     * Set of locally updated contacts that need to be sent to the server.
     */
    private Map<String, Contact> updatesToSend = new HashMap<String, Contact>();

    /**
     * While sending an upload payload, we keep track of the current page we're on.
     */
    protected int currentPageNumber = 0;

    /**
     * Pages of the upload payload when it has to be split.
     */
    protected List<List<Contact>> contactPayloadPages;

    /**
     * Since uploads can be broken into pages, each subsequent upload
     * page bears the same time as the first page.
     */
    protected long firstPageServerSyncTime = 0;

    /**
     * Whether the sync was cancelled.
     */
    private boolean isSyncCancelled = false;

    /**
     * The time this sync started.
     */
    private long thisSyncTime;

    /**
     * Sync type.
     */
    private SyncTypeV2 syncType;

    /**
     * Server response callback for get requests, reused for each further page.
     */
    private Callback<SyncPayload<Contact>> syncGetCallback;

    /**
     * Server response callback for the non-final pages in a multi-page payload send.
     *
     */
    private Callback<Long> syncSendPageCallback;

    /**
     * Server response callback for the final page in a payload send.
     *
     */
    private Callback<Long> syncSendPageFinalCallback;

    public ContactsSyncV2(Context context, Bus bus, ContactRepository contactRepository, SyncV2Client<Contact> contactSyncV2Client) {
        this.context = context;
        syncGetCallback = new CommonCallback<SyncPayload<Contact>>(this.context, new Callback<SyncPayload<Contact>>() {
            @Override
            public void success(SyncPayload<Contact> syncPayload, Response response) {
                try {
                    Logs.info(TAG, "[delta][get][success] Got updates from server since server timestamp: " + syncPayload.time);

                    // Store server time and cursor for the next request.
                    long serverTime = syncPayload.time;
                    // Time and cursor are stored before any local writes. The next page request,
                    // or a later delta, resumes after this payload even if applying it throws
                    // below.
                    SharedPrefs.editLong(context, Prefs.CONTACT_SYNC_V2_LAST_TIME_SERVER_TIME, serverTime);
                    SharedPrefs.editString(context, Prefs.CONTACT_SYNC_V2_LAST_TIME_SERVER_CURSOR, syncPayload.cursor);

                    // Whether or not the UI needs to update from this delta
                    boolean needsRefresh = false;

                    // First perform deletes on incoming updates
                    List<String> deletes = syncPayload.deletes;
                    if (deletes != null) {
                        Logs.info(TAG, "[delta][get][success] Got " + deletes.size() + " deletes");

                        for (String delete : deletes) {
                            // Nothing is sent up for a contact the server deleted.
                            deletesToSend.remove(delete);
                            // A server delete drops the ID from both outgoing sets, so the send
                            // step neither re-uploads nor re-deletes it. updatesToSend is keyed by
                            // contact id.
                            updatesToSend.remove(delete);

                            // Now delete it.
                            contactRepository.delete(delete);
                        }

                        if (deletes.size() > 0) {
                            needsRefresh = true;
                        }
                    }

                    // Then handle the updates merging with the local updates
                    List<Contact> updates = syncPayload.updates;

                    // Both branches below stamp the applied contact with thisSyncTime.
                    // successful() stores that same value as the last sync time, and the next
                    // changelist asks for contacts since that time plus one.
                    if (updates != null) {
                        Logs.info(TAG, "[delta][get][success] Got " + updates.size() + " updates");

                        // Go through each update received and apply to the local contact store
                        for (Contact serverContact : updates) {
                            // Get the local contact
                            Contact localContact = contactRepository.get(serverContact.id);

                            // Log what changed
                            if (localContact != null) {
                                // A null local contact means the server's contact is new to this
                                // device, so there is nothing to compare.
                                Logs.debug(TAG, "[delta][get][success] Existing -> Incoming: " + ContactUtils.getDifferences(localContact, serverContact));
                            }

                            // First let's see if this update is a conflicting update by cross referencing our local changes
                            Contact conflictingUpdate = updatesToSend.get(serverContact.getId());

                            // On the primary device, the local change wins the conflict
                            if (conflictingUpdate != null && Devices.isPrimary(context)) {
                                // Keep the local contact but take the server's user id
                                conflictingUpdate.mellariaUserId = serverContact.mellariaUserId;

                                // Queue it again for sending.
                                updatesToSend.put(conflictingUpdate.getId(), conflictingUpdate);

                                // Stamp it with this sync's time
                                conflictingUpdate.version = thisSyncTime;

                                // Put it back into the repository.
                                contactRepository.update(conflictingUpdate);
                            } else {
                                // The server's version wins here, so a queued local change is
                                // not sent over it.
                                updatesToSend.remove(serverContact.getId());
                                serverContact.version = thisSyncTime;

                                // Update the repository
                                contactRepository.update(serverContact);
                            }

                            // Notify about a new contact that is a MellaRia user
                            if (localContact == null && serverContact.mellariaUserId != null && syncType != SyncTypeV2.GET) {
                                // Only for contacts new to this device that have a user id, and
                                // never during a GET sync.
                                Notifications.showNewMellaRiaContact(context, serverContact);
                            }
                        }

                        if (updates.size() > 0) {
                            needsRefresh = true;
                        }
                    }

                    // At most one refresh event per page, and only when that page deleted or
                    // updated something.
                    if (needsRefresh) {
                        bus.post(new ContactsRefreshEvent());
                    }

                    // If there are more pages to receive, then we continue to get updates
                    if (syncPayload.hasMore) {
                        // Read back the server time and cursor just stored
                        long serverTimestamp = SharedPrefs.getLong(context, Prefs.CONTACT_SYNC_V2_LAST_TIME_SERVER_TIME);
                        // Example: the page stored time 5000 with no cursor, so the next get asks
                        // from 5001. With a cursor, the same 5000 is sent together with it.
                        String serverCursor = SharedPrefs.getString(context, Prefs.CONTACT_SYNC_V2_LAST_TIME_SERVER_CURSOR);

                        // Without a cursor, continue right after the last server time.
                        if (serverCursor == null) { serverTimestamp++; }

                        Logs.info(TAG, "[delta][get][success] Got more pages! Let's do another get with; lastSyncedServerTime: " + serverTimestamp + ", lastSyncedServerCursor: " + serverCursor);

                        // Do another get
                        client.get(serverTimestamp, serverCursor, NB_CONTACTS_PER_PAGE, new CommonCallback<SyncPayload<Contact>>(context, syncGetCallback));
                    // Otherwise, send our local changes
                    } else {
                        Logs.info(TAG, "[delta][get][success] No more pages, now it's time to send our changes.");

                        Logs.info(TAG, "[delta][send] deletesToSend.size(): " + deletesToSend.size() + ", updatesToSend.size(): " + updatesToSend.size());

                        // If there are no deletes or updates available, we're done:
                        if (deletesToSend.size() == 0 && updatesToSend.size() == 0) {
                            Logs.info(TAG, "[delta][send] Nothing to send. Skipping.");

                            // Nothing to upload, so finish with this sync's start time rather than
                            // any server time.
                            successful(thisSyncTime);
                        // Otherwise, we should do the sending of items the server is missing.
                        } else {
                            // Get the payload that needs to be sent and paginate it if need be
                            Prefs.editInt(context, Prefs.CONTACTS_SYNC_FULL_NB_CURRENT, 0);
                            // The page callbacks read this counter to tell the first page from
                            // later ones, so it must be reset before the first send.
                            currentPageNumber = 0;

                            SyncPayload<Contact> send = new SyncPayload<Contact>();
                            // The send carries the time of this sync request.
                            send.time = thisSyncTime;
                            send.deletes = new ArrayList<String>();
                            // All deletes travel with the first payload. Later pages carry an
                            // empty deletes list.
                            send.deletes.addAll(deletesToSend);

                            send.updates = new ArrayList<Contact>();

                            send.cursor = null;

                            // If the number of updates is too large, we have to delegate to the pager and send
                            // it page by page until we've reached the end of the list.
                            if (updatesToSend.size() > NB_CONTACTS_PER_PAGE) {
                                // Example: 250 queued updates split into pages of 100, 100 and 50.
                                // Page 0 goes out here with hasMore true, page 1 is sent from
                                // syncSendPageCallback, and page 2 from the final callback. Page
                                // order follows the map's iteration order, not contact order.
                                contactPayloadPages = Lists.partition(new ArrayList<Contact>(updatesToSend.values()), NB_CONTACTS_PER_PAGE);

                                Logs.info(TAG, "[delta][send] " + contactPayloadPages.size() + " pages to send.");
                                Prefs.editInt(context, Prefs.CONTACTS_SYNC_FULL_NB_TOTAL, contactPayloadPages.size());

                                // Get the first page from the partition and send it up
                                send.updates.addAll(contactPayloadPages.get(0));

                                // We should hint that there are more pages
                                send.hasMore = true;

                                // So send this payload
                                client.send(send, syncSendPageCallback);
                            // Otherwise, we can send up the entire payload at once
                            } else {
                                Logs.info(TAG, "[delta][send] 1 page to send.");
                                Prefs.editInt(context, Prefs.CONTACTS_SYNC_FULL_NB_TOTAL, 1);

                                send.updates.addAll(updatesToSend.values());

                                // We're not expecting to send another page
                                send.hasMore = false;

                                // So send this payload
                                client.send(send, syncSendPageFinalCallback);
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Any exception while applying a page ends the sync. The server time and
                    // cursor stored above are kept.
                    done();
                    ExceptionsHandler.handle(t);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error(TAG, retrofitError.getUrl()+" "+retrofitError.getMessage());

                // A failed get only clears the running flag. No delayed retry is scheduled here,
                // unlike failed sends on network errors.
                done();
            }
        });

        // This callback sends the next page once the server accepted a page
        syncSendPageCallback = new CommonCallback<Long>(this.context, new Callback<Long>() {
            @Override
            public void success(Long serverTime, Response response)
            {
                try
                {
                    Logs.info(TAG, "[syncSendPageCallback][success]");

                    // Reached only after the server accepted a page, so the retry escalation is
                    // reset for each page.
                    ContactSyncUtils.resetDelaySyncEscalation(context);

                    // Cancellation is checked only between pages. Pages already accepted stay on
                    // the server.
                    if (isSyncCancelled)
                    {
                        Logs.warn(TAG, "[syncSendPageCallback][success] Sync was cancelled");

                        // The full-sync flag belongs to SEND syncs, so only they clear it.
                        if (syncType == SyncTypeV2.SEND)
                        {
                            // Reset this
                            ContactSyncUtils.setSyncFullDoing(context, false);
                        }
                        done();

                        return;
                    }

                    // If this is the first page, we should take the server time
                    // and set that as the sync's server time for subsequent requests.
                    if (currentPageNumber == 0)
                    {
                        // Only the response to page 0 sets this. Every later page sends it as its
                        // time, so the server sees one time for the whole upload.
                        firstPageServerSyncTime = serverTime;
                        SharedPrefs.editLong(context, Prefs.CONTACT_SYNC_V2_LAST_TIME_SERVER_TIME, serverTime);
                    }

                    // From here on the counter indexes the page about to be sent. Page 0 already
                    // went out from the get callback or send(), so the first value used below is
                    // 1.
                    currentPageNumber++;

                    Prefs.editInt(context, Prefs.CONTACTS_SYNC_FULL_NB_CURRENT, currentPageNumber);

                    SyncPayload<Contact> send = new SyncPayload<Contact>();
                    // Subsequent pages carry the server time of the first page.
                    send.time = firstPageServerSyncTime;
                    send.deletes = new ArrayList<String>();

                    send.updates = new ArrayList<Contact>();
                    // Precondition: this callback is only used for a payload larger than
                    // NB_CONTACTS_PER_PAGE, which always partitions into at least two pages. So
                    // index 1 onwards exists here.
                    send.updates.addAll(contactPayloadPages.get(currentPageNumber));

                    // Subsequent pages carry a non-null cursor.
                    send.cursor = "yep";

                    Logs.debug(TAG, "[syncSendPageCallback][success] " + send.updates.size() + " contacts in this page (" + (currentPageNumber + 1) + " / " + contactPayloadPages.size() + ")");

                    // If this is the last page
                    boolean isLastPage = currentPageNumber == contactPayloadPages.size() - 1;

                    // Example with 3 pages: after page 0 is accepted, currentPageNumber is 1,
                    // which is not size() - 1 = 2, so it is sent with this callback. After page 1
                    // is accepted, it is 2, so it goes with the final callback.
                    if (isLastPage)
                    {
                        // We mark it as the last page
                        send.hasMore = false;

                        // Then send it
                        client.send(send, syncSendPageFinalCallback);
                    } else {
                        send.hasMore = true;
                        client.send(send, syncSendPageCallback);
                    }
                } catch (Throwable t) {
                    if (syncType == SyncTypeV2.SEND)
                    {
                        ContactSyncUtils.setSyncFullDoing(context, false);
                    }
                    done();
                    ExceptionsHandler.handle(t);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error(TAG, "[syncSendPageCallback][failure] client request onFail : " + retrofitError.getMessage());
                if (syncType == SyncTypeV2.SEND)
                {
                    ContactSyncUtils.setSyncFullDoing(context, false);
                }
                done();

                // Only network errors schedule an escalating delayed retry. Other failures just
                // end the sync.
                if (retrofitError.isNetworkError()) {
                    ContactSyncUtils.delaySyncWithEscalation(context);
                }
            }
        });

        // This callback completes the sync once the last page was accepted
        syncSendPageFinalCallback = new CommonCallback<Long>(this.context, new Callback<Long>() {
            @Override
            public void success(Long serverTime, Response response) {
                try {
                    Logs.info(TAG, "[syncSendPageFinalCallback][success] completed sync server timestamp: " + serverTime);

                    ContactSyncUtils.resetDelaySyncEscalation(context);

                    // If this is the first page, we should take the server time
                    // and set that as the sync's server time for subsequent requests.
                    if (currentPageNumber == 0) {
                        // Page number 0 here means a single-page upload. For a multi-page upload,
                        // the first page's time was already stored by syncSendPageCallback.
                        SharedPrefs.editLong(context, Prefs.CONTACT_SYNC_V2_LAST_TIME_SERVER_TIME, serverTime);
                    }

                    // Mark the sync successful using our requested time.
                    successful(thisSyncTime);

                    // Only a SEND marks the full sync done, and only after its last page is
                    // accepted.
                    if (syncType == SyncTypeV2.SEND)
                    {
                        ContactSyncUtils.setSyncFullDoing(context, false);
                        SharedPrefs.editBoolean(context, Prefs.CONTACTS_SYNC_FULL_DONE, true);
                    }
                } catch (Throwable t) {
                    if (syncType == SyncTypeV2.SEND)
                    {
                        ContactSyncUtils.setSyncFullDoing(context, false);
                    }
                    done();
                    ExceptionsHandler.handle(t);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error(TAG, "[syncSendPageFinalCallback][failure] client request onFail : " + retrofitError.getMessage());
                if (syncType == SyncTypeV2.SEND)
                {
                    ContactSyncUtils.setSyncFullDoing(context, false);
                }
                done();

                if (retrofitError.isNetworkError()) {
                    ContactSyncUtils.delaySyncWithEscalation(context);
                }
            }
        });

        this.bus = bus;
        this.contactRepository = contactRepository;
        this.client = contactSyncV2Client;
    }

    /**
     * Marks the sync as no longer running.
     */
    private void done()
    {
        Logs.debug(TAG, "[done]");
        // Every terminal path ends here, on success, failure or exception, so the running flag is
        // always cleared.
        SharedPrefs.editBoolean(context, Prefs.CONTACT_SYNC_V2_DOING, false);
    }

    /**
     * Called when the sync is considered successful.
     *
     * @param successfulSyncedServerTimestamp the time this sync started
     */
    private void successful(long successfulSyncedServerTimestamp)
    {
        Logs.debug(TAG, "[successful] timestamp: " + successfulSyncedServerTimestamp);

        // A successful GET clears the need for full deltas.
        if (syncType == SyncTypeV2.GET)
        {
            // Only a GET clears the need for full deltas. A DELTA leaves it as it was.
            ContactSyncUtils.setSyncFullDeltasAsNeeded(context, false);
        }

        // Remove all the deletions from the local deletion log
        contactRepository.removeSyncDeletes(deletesToSend);

        // Take the given time as the new last sync time
        SharedPrefs.editLong(context, Prefs.CONTACT_SYNC_V2_LAST_TIME, successfulSyncedServerTimestamp);

        ContactSyncUtils.resetDelaySyncEscalation(context);

        // Now call to change the state
        done();
    }

    /**
     * Adds to the outgoing sets without clearing them, so entries already queued in this instance
     * are kept.
     */
    private void compileLocalChangelist(long lastSynced)
    {
        Logs.debug(TAG, "[compileLocalChangelist] lastSynced: " + lastSynced);

        // Determine the contacts that have been deleted locally.
        deletesToSend.addAll(contactRepository.getSyncDeletes());

        // Start just after the last sync time
        List<Contact> updates = contactRepository.getSince(lastSynced + 1);

        for (Contact update : updates) {
            // Keyed by id, so a contact returned more than once is queued once, with the later
            // copy.
            updatesToSend.put(update.id, update);
        }

        Logs.info(TAG, "[compileLocalChangelist] Contacts to send: " + updatesToSend.size());
    }

    /**
     * The changelist is compiled before thisSyncTime is taken. The first get always adds 1 to the
     * stored server time, even when a cursor is present.
     */
    private void delta()
    {
        Logs.info(TAG, "[delta] doing delta");

        // Get the last sync time
        long lastSynced = SharedPrefs.getLong(context, Prefs.CONTACT_SYNC_V2_LAST_TIME);

        // Get the last sync time according to the server
        long lastSyncedServerTime = SharedPrefs.getLong(context, Prefs.CONTACT_SYNC_V2_LAST_TIME_SERVER_TIME);

        // Get the last sync's cursor
        String lastSyncedServerCursor = SharedPrefs.getString(context, Prefs.CONTACT_SYNC_V2_LAST_TIME_SERVER_CURSOR);

        // Grab the current time, before the changelist so a change made meanwhile is not missed.
        thisSyncTime = DateTime.now().getMillis();

        // Compile the list of contacts to send and remove locally.
        compileLocalChangelist(lastSynced);

        // Get all the contacts since the last sync request from the point of the last synced cursor, or else incrementing the timestamp by 1.
        client.get(lastSyncedServerCursor == null ? lastSyncedServerTime + 1 : lastSyncedServerTime, lastSyncedServerCursor, NB_CONTACTS_PER_PAGE, new CommonCallback<SyncPayload<Contact>>(context, syncGetCallback));
    }

    private void send()
    {
        Logs.info(TAG, "[send] doing send");

        try {
            // Get the last sync time
            long lastSynced = SharedPrefs.getLong(context, Prefs.CONTACT_SYNC_V2_LAST_TIME);

            // Compile the list of contacts to send and remove locally.
            compileLocalChangelist(lastSynced);

            // Grab the current time.
            thisSyncTime = DateTime.now().getMillis();

            // A SEND replaces the server's contacts: everything is deleted there first, then the
            // compiled changelist is uploaded.
            client.deleteAll(new CommonCallback<Long>(context, new Callback<Long>() {
                @Override
                public void success(Long serverTimestamp, Response response) {
                    try {
                        Logs.info(TAG, "[send] completed pre-sync delete all at server time: " + serverTimestamp);

                        Prefs.editInt(context, Prefs.CONTACTS_SYNC_FULL_NB_CURRENT, 0);
                        currentPageNumber = 0;

                        SyncPayload<Contact> send = new SyncPayload<Contact>();
                        // The send carries the time of this sync request.
                        send.time = thisSyncTime;
                        // Deletes stay empty because deleteAll already cleared the server.
                        // successful() still removes deletesToSend from the local deletion log.
                        send.deletes = new ArrayList<String>();

                        send.updates = new ArrayList<Contact>();

                        send.cursor = null;

                        // If the number of updates is too large, we have to delegate to the pager and send
                        // it page by page until we've reached the end of the list.
                        if (updatesToSend.size() > NB_CONTACTS_PER_PAGE) {
                            contactPayloadPages = Lists.partition(new ArrayList<Contact>(updatesToSend.values()), NB_CONTACTS_PER_PAGE);

                            Prefs.editInt(context, Prefs.CONTACTS_SYNC_FULL_NB_TOTAL, contactPayloadPages.size());

                            // Get the first page from the partition and send it up
                            send.updates.addAll(contactPayloadPages.get(0));

                            // We should hint that there are more pages
                            send.hasMore = true;

                            // So send this payload
                            client.send(send, syncSendPageCallback);
                        // Otherwise, we can send up the entire payload at once
                        } else {
                            Prefs.editInt(context, Prefs.CONTACTS_SYNC_FULL_NB_TOTAL, 1);

                            send.updates.addAll(updatesToSend.values());

                            // We're not expecting to send another page
                            send.hasMore = false;

                            // So send this payload
                            client.send(send, syncSendPageFinalCallback);
                        }
                    } catch (Throwable t) {
                        ContactSyncUtils.setSyncFullDoing(context, false);
                        done();
                        ExceptionsHandler.handle(t);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Logs.error(TAG, retrofitError.getUrl()+" "+retrofitError.getMessage());

                    ContactSyncUtils.setSyncFullDoing(context, false);
                    done();
                }
            }));
        } catch (Throwable t) {
            // Covers failures before the deleteAll request is issued, such as while compiling the
            // changelist.
            ContactSyncUtils.setSyncFullDoing(context, false);
            done();
            ExceptionsHandler.handle(t);
        }
    }

    @Override
    public void sync(SyncTypeV2 syncTypeV2)
    {
        // Set before dispatch because every callback reads it to decide which flags to clear.
        this.syncType = syncTypeV2;

        try {
            // GET and DELTA both run delta(). They differ only through syncType: GET suppresses
            // new-user notifications and clears the full-deltas flag on success.
            if (SyncTypeV2.GET == syncTypeV2) {
                Logs.info( "[sync] doing GET");
                delta();
            } else if (SyncTypeV2.SEND == syncTypeV2) {
                Logs.info(TAG, "[sync] doing SEND");
                send();
            } else if (SyncTypeV2.DELTA == syncTypeV2) {
                Logs.info(TAG, "[sync] doing DELTA");
                delta();
            }
        } catch (Throwable t) {
            done();
            ExceptionsHandler.handle(t);
        }
    }
}
