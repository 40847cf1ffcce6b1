package mellaria.mobi.sync.calllogs;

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
import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.model.calllog.repositories.CallLogRepository;
import mellaria.mobi.model.sync.SyncPayload;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.calllogs.events.CallLogsClearEvent;
import mellaria.mobi.sync.utils.CallLogSyncUtils;
import mellaria.mobi.sync.v2.ISync;
import mellaria.mobi.sync.v2.SyncTypeV2;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.guava.Lists;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.SyncV2Client;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Two-phase call log sync. DELTA and GET first download server changes page by page, then upload
 * local changes. SEND first wipes the server with deleteAll and then uploads. Each step runs in
 * the callback of the one before it. Every terminal path, whether success, failure or a thrown
 * error, ends in done().
 */
public class CallLogsSyncV2 implements ISync
{
    private static final String TAG = "[CallLogsSyncV2]";
    /**
     * Used as the page size for both downloads and uploads.
     */
    private static final int NB_CALL_LOGS_PER_PAGE = 100;

    protected Bus bus;
    private Context context;
    private CallLogRepository callLogRepository;

    private SyncTypeV2 syncType;

    private Set<String> deletesToSend = new HashSet<>();
    private Map<String, CallLog> updatesToSend = new HashMap<>();
    protected List<List<CallLog>> callLogPayloadPages;
    protected int currentPageNumber = 0;
    protected long firstPageServerSyncTime = 0;
    private long thisSyncTime;

    private boolean isSyncCancelled = false;

    private SyncV2Client<CallLog> client;

    public CallLogsSyncV2(Context             context,
                          Bus                 bus,
                          CallLogRepository   callLogRepository,
                          SyncV2Client<CallLog> callLogSyncV2Client)
    {
        this.context = context;

        this.bus = bus;
        this.callLogRepository = callLogRepository;
        this.client = callLogSyncV2Client;
        this.syncSendPageCallback = new CommonCallback<Long>(context, syncSendPageCallback);
        this.syncSendPageFinalCallback = new CommonCallback<Long>(context, syncSendPageFinalCallback);
    }

    /**
     * Clears the in-progress flag. It must run on every terminal path, or the flag stays set.
     */
    private void done()
    {
        Logs.debug(TAG, "[done]");
        SharedPrefs.editBoolean(context, Prefs.CALLLOG_SYNC_V2_DOING, false);
    }

    /**
     * Runs only after the server has accepted everything. Pending deletes are removed from the
     * repository only at this point, so a failed sync keeps them for the next try.
     */
    private void successful(long timestamp)
    {
        Logs.debug(TAG, "[successful] timestamp: " + timestamp);

        // Clear any flags associated with this type of sync.
        if (syncType == SyncTypeV2.GET)
        {
            // If this is a get sync, we can clear the need for future "get" syncs.
            CallLogSyncUtils.setSyncFullDeltasAsNeeded(context, false);
        }
        // We clear any deletes that we set to send:
        callLogRepository.removeSyncDeletes(deletesToSend);

        // And we set the last synchronised date to this sync's timestamp:
        SharedPrefs.editLong(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME, timestamp);

        // Whatever the situation is, if our sync has been successful, it means the network is good, so we can reset the sync delay escalation.
        CallLogSyncUtils.resetDelaySyncEscalation(context);

        done();
    }

    /**
     * Adds to the current sets without clearing them. Updates are keyed by id, so a log returned
     * twice is sent once.
     */
    private void compileLocalChangelist(long lastSynced)
    {
        Logs.info(TAG, "[compileLocalChangelist] lastSynced: " + lastSynced);

        // Compile the delete list
        deletesToSend.addAll(callLogRepository.getSyncDeletes());
        // The +1 leaves out records stamped exactly at the last sync time. Records stamped during
        // that sync get thisSyncTime, which successful() stores as the last sync time. So with
        // lastSynced 1000, records from 1001 onward are collected.
        List<CallLog> updates = callLogRepository.getSince(lastSynced+1);
        for(CallLog update : updates)
        {
            updatesToSend.put(update.id, update);
        }
        Logs.info(TAG, "[compileLocalChangelist] CallLogs to send: " + updatesToSend.size());
    }

    private void delta()
    {
        Logs.info(TAG,"[delta] doing delta");
        long lastSynced = SharedPrefs.getLong(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME);
        long lastSyncedServerTime = SharedPrefs.getLong(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME_SERVER_TIME);
        String lastSyncedServerCursor = SharedPrefs.getString(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME_SERVER_CURSOR);
        SyncUtils.getSyncTime(context, lastSynced);
        // This is taken before the changelist is compiled, so a record changed meanwhile is
        // picked up by the next sync. It is the version stamp for merged records, the time of the
        // first uploaded page, and the last sync time stored on success.
        thisSyncTime = DateTime.now().getMillis();
        compileLocalChangelist(lastSynced);
        // Without a cursor, the +1 starts the download just after the last stored server time, so
        // the record at that exact time is not downloaded again. For example, a stored time of 5000
        // asks for changes from 5001. With a cursor, the stored time is sent together with it.
        client.get(lastSyncedServerCursor == null ? lastSyncedServerTime+1 : lastSyncedServerTime,
                lastSyncedServerCursor,
                NB_CALL_LOGS_PER_PAGE,
                new CommonCallback<>(context, syncGetCallback));
    }

    private void send()
    {
        Logs.info(TAG, "[send] doing send");
        try
        {
            long lastSynced = SharedPrefs.getLong(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME);
            SyncUtils.getSyncTime(context, lastSynced);
            compileLocalChangelist(lastSynced);
            thisSyncTime = DateTime.now().getMillis();
            // The server is wiped first. Only after deleteAll succeeds does the upload of every
            // local change since the last sync begin.
            client.deleteAll(new CommonCallback<>(context, new Callback<Long>()
            {
                @Override
                public void success(Long serverTime, Response response)
                {
                    try
                    {
                        Logs.info(TAG, "[send] completed pre-sync delete all at server time: " + serverTime);
                        // We reset the counter which indicates on which page we're at:
                        Prefs.editInt(context, Prefs.CALL_LOGS_SYNC_FULL_NB_CURRENT, 0);
                        currentPageNumber = 0;

                        // Payload is arranged as pages and we will now send the first page:
                        SyncPayload<CallLog> send = new SyncPayload<CallLog>();
                        send.time = thisSyncTime;
                        // Deletes are always sent empty in this path.
                        send.deletes = new ArrayList<>();
                        send.updates = new ArrayList<>();
                        send.cursor = null;
                        // If there are more call logs to send than there can be in one page:
                        if (updatesToSend.size() > NB_CALL_LOGS_PER_PAGE)
                        {
                            // We compile the pages:
                            callLogPayloadPages = Lists.partition(new ArrayList<>(updatesToSend.values()), NB_CALL_LOGS_PER_PAGE);
                            // We store the number of pages that we have to send:
                            Prefs.editInt(context, Prefs.CALL_LOGS_SYNC_FULL_NB_TOTAL, callLogPayloadPages.size());

                            // We send the first page:
                            send.updates.addAll(callLogPayloadPages.get(0));
                            send.hasMore = true;
                            client.send(send, syncSendPageCallback);
                        }
                        // Else all the call logs can fit in one page:
                        else
                        {
                            // We store the number of pages that we have to send:
                            Prefs.editInt(context, Prefs.CALL_LOGS_SYNC_FULL_NB_TOTAL, 1);
                            // We send our one and only page:
                            send.updates.addAll(updatesToSend.values());
                            send.hasMore = false;
                            client.send(send, syncSendPageFinalCallback);
                        }
                    }
                    catch (Throwable t)
                    {
                        // A thrown error ends the SEND run here just like a request failure, so
                        // the full-sync doing flag is cleared and done() is called.
                        CallLogSyncUtils.setSyncFullDoing(context, false);
                        done();
                        ExceptionsHandler.handle(t);
                    }
                }

                @Override
                public void failure(RetrofitError error)
                {
                    Logs.error(TAG, error.getUrl() + " " + error.getMessage());
                    CallLogSyncUtils.setSyncFullDoing(context, false);
                    done();
                }
            }));
        }
        catch (Throwable t)
        {
            CallLogSyncUtils.setSyncFullDoing(context, false);
            done();
            ExceptionsHandler.handle(t);
        }
    }

    @Override
    public void sync(SyncTypeV2 syncTypeV2)
    {
        syncType = syncTypeV2;
        try
        {
            // GET and DELTA run the same delta() flow. GET differs only in successful(), where it
            // clears the flag that requests full deltas.
            if (SyncTypeV2.GET == syncTypeV2)
            {
                Logs.info("[sync] doing GET");
                delta();
            }
            else if (SyncTypeV2.SEND == syncTypeV2)
            {
                Logs.info("[sync] doing SEND");
                send();
            }
            else if (SyncTypeV2.DELTA == syncTypeV2)
            {
                Logs.info(TAG, "[sync] doing DELTA");
                delta();
            }
        }
        catch (Throwable t)
        {
            done();
            ExceptionsHandler.handle(t);
        }
    }

    /**
     * Handles one downloaded page. While the server reports hasMore it requests the next page with
     * this same callback. The upload starts only after the last page.
     */
    private Callback<SyncPayload<CallLog>> syncGetCallback = new Callback<SyncPayload<CallLog>>() {
        @Override
        public void success(SyncPayload<CallLog> syncPayload, Response response) {
            try
            {
                Logs.info(TAG, "[delta][get][success] Got updates from server since server timestamp: " + syncPayload.time);

                // Store the cursor informations about that sync.
                SharedPrefs.editLong(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME_SERVER_TIME, syncPayload.time);
                // The cursor is stored after every page, even when it is null, so a later delta()
                // resumes from the last page received.
                SharedPrefs.editString(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME_SERVER_CURSOR, syncPayload.cursor);

                boolean hasUpdatesToLocalCallLogs = false;

                List<String> deletes = syncPayload.deletes;
                if (deletes != null)
                {
                    Logs.info(TAG, "[delta][get][success] Got " + deletes.size()+ " deletes");
                    for(String id : deletes)
                    {
                        // A server delete beats any pending local change for that id. Both the
                        // pending delete and the pending update are dropped, so neither is
                        // uploaded.
                        deletesToSend.remove(id);
                        updatesToSend.remove(id);
                        callLogRepository.delete(id);
                    }
                    if (deletes.size() > 0)
                    {
                        hasUpdatesToLocalCallLogs = true;
                    }
                }

                List<CallLog> updates = syncPayload.updates;
                if (updates != null)
                {
                    Logs.info(TAG, "[delta][get][success] Got " + updates.size() + " updates");
                    for(CallLog callLog : updates)
                    {
                        callLogRepository.get(callLog.id);
                        // If we have a local change pending for that id, it might contain updates that the server does not have yet.
                        CallLog callLogLocal = updatesToSend.get(callLog.getId());
                        // On the primary device, the local version wins over the server one.
                        if(callLogLocal != null && Devices.isPrimary(context))
                        {
                            updatesToSend.put(callLogLocal.getId(), callLogLocal);
                            // We also update the version of the call log, so that it is also updated server-side.
                            callLogLocal.version = thisSyncTime;
                            callLogRepository.update(callLogLocal);
                        }
                        // In the other case we're good:
                        else
                        {
                            // The server's version wins, so a queued local change is not sent
                            // over it.
                            updatesToSend.remove(callLog.getId());
                            // Stamped with thisSyncTime, the same value successful() later writes
                            // as the last sync time.
                            callLog.version = thisSyncTime;
                            callLogRepository.update(callLog);
                        }
                    }
                    if (updates.size() > 0)
                    {
                        hasUpdatesToLocalCallLogs = true;
                    }
                }
                // In the case we've inserted/deleted call logs, then we probably want to re-display them:
                if (hasUpdatesToLocalCallLogs)
                {
                    bus.post(new CallLogsClearEvent());
                }

                // Now we analyze the response to see if we have more pages to sync:
                if (syncPayload.hasMore)
                {
                    // Here we read the time at which we're synced and the cursor, if there is one, for the next page:
                    long lastSyncedServerTime = SharedPrefs.getLong(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME_SERVER_TIME);
                    String lastSyncedServerCursor = SharedPrefs.getString(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME_SERVER_CURSOR);

                    // [IMPORTANT NOTE] We add 1 here because we don't want to get the same sent back to us.
                    if (lastSyncedServerCursor  == null) lastSyncedServerTime += 1;

                    // The time was bumped only when there is no cursor. When the server returns a
                    // cursor, the stored time is passed as is and the cursor sets where the next
                    // page starts.
                    Logs.info(TAG, "[delta][get][success] Got more pages! Let's do another get with; lastSyncedServerTime: " + lastSyncedServerTime + ", lastSyncedServerCursor: " + lastSyncedServerCursor);
                    client.get(lastSyncedServerTime,
                            lastSyncedServerCursor,
                            NB_CALL_LOGS_PER_PAGE,
                            new CommonCallback<SyncPayload<CallLog>>(context, syncGetCallback));
                }
                // Else:
                else
                {
                    // [IMPORTANT NOTE]
                    // Here we make the assumption that when the client returns `hasMore` = false, then we have finished all the downloads and all uploads have been applied server side.
                    // If for any reason the server was modified between two get pages requests, then changes that were applied between the two requests won't be downloaded,
                    // and those WON'T be either re-uploaded again, so there might be a small chance that we wouldn't have the same changes between both devices.
                    Logs.info(TAG, "[delta][get][success] No more pages, now it's time to send our changes.");
                    Logs.info(TAG, "[delta][send] deletesToSend.size(): " + deletesToSend.size() + ", updatesToSend.size(): " + updatesToSend.size());
                    // With nothing pending, the sync counts as successful straight away and no
                    // request is sent.
                    if(deletesToSend.size() == 0 && updatesToSend.size() == 0)
                    {
                        Logs.info(TAG, "[delta][send] Nothing to send. Skipping.");
                        successful(thisSyncTime);
                    }
                    else
                    {
                        // We reset the counter which indicates on which page we're at:
                        Prefs.editInt(context, Prefs.CALL_LOGS_SYNC_FULL_NB_CURRENT, 0);
                        currentPageNumber = 0;

                        // Payload is arranged as pages and we will now send the first page:
                        SyncPayload<CallLog> send = new SyncPayload<>();
                        send.time = thisSyncTime;
                        send.deletes = new ArrayList<>();
                        send.deletes.addAll(deletesToSend);
                        send.updates = new ArrayList<>();
                        send.cursor = null;
                        // If there are more call logs to send than there can be in one page:
                        if (updatesToSend.size() > NB_CALL_LOGS_PER_PAGE)
                        {
                            // We compile the pages:
                            callLogPayloadPages = Lists.partition(new ArrayList<>(updatesToSend.values()), NB_CALL_LOGS_PER_PAGE);
                            Logs.info(TAG, "[delta][send] " + callLogPayloadPages.size() + " pages to send.");
                            // We store the number of pages that we have to send:
                            Prefs.editInt(context, Prefs.CALL_LOGS_SYNC_FULL_NB_TOTAL, callLogPayloadPages.size());

                            // We send the first page:
                            send.updates.addAll(callLogPayloadPages.get(0));
                            send.hasMore = true;
                            client.send(send, syncSendPageCallback);
                        }
                        // Else all the call logs can fit in one page:
                        else
                        {
                            Logs.info(TAG, "[delta][send] 1 page to send.");
                            // We store the number of pages that we have to send:
                            Prefs.editInt(context, Prefs.CALL_LOGS_SYNC_FULL_NB_TOTAL, 1);
                            // We send our one and only page:
                            send.updates.addAll(updatesToSend.values());
                            send.hasMore = false;
                            client.send(send, syncSendPageFinalCallback);
                        }
                    }

                }
            }
            catch (Throwable t)
            {
                done();
                ExceptionsHandler.handle(t);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Logs.error(TAG, error.getUrl() + " " + error.getMessage());
            done();
        }
    };

    /**
     * Sends the next page of a paginated upload of call logs to the server.
     */
    private Callback<Long> syncSendPageCallback = new Callback<Long>() {
        @Override
        public void success(Long serverTime, Response response)
        {
            try
            {
                boolean isLastPage;
                Logs.info(TAG, "[syncSendPageCallback][success]");
                // Any acknowledged page proves the network works, so the delay escalation is reset
                // here as well as on full success.
                CallLogSyncUtils.resetDelaySyncEscalation(context);
                // If the sync has been cancelled, we stop here.
                if (isSyncCancelled)
                {
                    Logs.warn(TAG, "[syncSendPageCallback][success] Sync was cancelled");
                    if (syncType == SyncTypeV2.SEND)
                    {
                        CallLogSyncUtils.setSyncFullDoing(context, false);
                    }
                    done();
                }
                //Sync was not cancelled, so we continue.
                else
                {
                    // When this one is successful, we store the server timestamp in the global sync prefs timestamp:
                    if (currentPageNumber == 0)
                    {
                        firstPageServerSyncTime = serverTime;
                        SharedPrefs.editLong(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME_SERVER_TIME, serverTime);
                    }

                    // We store the incremented page number, now that another one was successfully uploaded.
                    ++currentPageNumber;
                    Prefs.editInt(context, Prefs.CALL_LOGS_SYNC_FULL_NB_CURRENT, currentPageNumber);

                    SyncPayload<CallLog> send = new SyncPayload<CallLog>();
                    send.time = firstPageServerSyncTime;
                    send.deletes = new ArrayList<>();
                    send.updates = new ArrayList<>();
                    // Then we send the page:
                    send.updates.addAll(callLogPayloadPages.get(currentPageNumber));
                    // This is here to specify that we're doing a paginated send:
                    send.cursor = "yep";

                    // Shown from 1 for display. Page index 1 of 3 pages logs as "2 / 3".
                    Logs.debug(TAG, "[syncSendPageCallback][success] "+ send.updates.size() + " call logs in this page (" + (currentPageNumber + 1) + " / " + callLogPayloadPages.size() + ")");

                    // Here we determine if we're done, depending on if we've reached the end of the page list we're in.
                    isLastPage = (currentPageNumber == callLogPayloadPages.size() - 1);
                    // If this is the last page:
                    if (isLastPage)
                    {
                        // We will reuse one of the same callbacks, but specify that we're done with this send:
                        send.hasMore = false;
                        client.send(send, syncSendPageFinalCallback);
                    }
                    // Else, this is not the last page:
                    else
                    {
                        // We also notify that there are more pages:
                        send.hasMore = true;
                        client.send(send, syncSendPageCallback);
                    }
                }


            }
            catch (Throwable t)
            {
                if (syncType == SyncTypeV2.SEND)
                {
                    CallLogSyncUtils.setSyncFullDoing(context, false);
                }
                done();
                ExceptionsHandler.handle(t);
            }
        }

        @Override
        public void failure(RetrofitError error)
        {
            Logs.error(TAG,"[syncSendPageCallback][failure] client request onFail : " + error.getMessage());
            // The full-sync doing flag belongs to SEND only, so DELTA failures leave it unchanged.
            if (syncType == SyncTypeV2.SEND)
            {
                CallLogSyncUtils.setSyncFullDoing(context, false);
            }
            done();

            // Only network errors push the next sync back with escalating delay. Any acknowledged
            // page resets the escalation.
            if (error.isNetworkError())
            {
                CallLogSyncUtils.delaySyncWithEscalation(context);
            }
        }
    };

    /**
     * Runs when the final or only page is acknowledged.
     */
    private Callback<Long> syncSendPageFinalCallback = new Callback<Long>() {
        @Override
        public void success(Long serverTime, Response response)
        {
            try
            {
                Logs.info(TAG, "[syncSendPageFinalCallback][success] completed sync server timestamp: " + serverTime);
                CallLogSyncUtils.resetDelaySyncEscalation(context);
                // When this one is successful, we store the server timestamp in the global sync prefs timestamp:
                if (currentPageNumber == 0)
                {
                    SharedPrefs.editLong(context, Prefs.CALLLOG_SYNC_V2_LAST_TIME_SERVER_TIME, serverTime);
                }
                // successful() already calls done(). The SEND flags below are set after it.
                successful(thisSyncTime);

                if (syncType == SyncTypeV2.SEND)
                {
                    CallLogSyncUtils.setSyncFullDoing(context, false);
                    // Marks the full upload as completed. This is set only for SEND.
                    SharedPrefs.editBoolean(context, Prefs.CALL_LOGS_SYNC_FULL_DONE, true);
                }

            }
            catch (Throwable t)
            {
                if (syncType == SyncTypeV2.SEND)
                {
                    CallLogSyncUtils.setSyncFullDoing(context, false);
                }
                done();
                ExceptionsHandler.handle(t);
            }
        }

        @Override
        public void failure(RetrofitError error)
        {
            Logs.error(TAG,"[syncSendPageFinalCallback][failure] client request onFail : " + error.getMessage());
            if (syncType == SyncTypeV2.SEND)
            {
                CallLogSyncUtils.setSyncFullDoing(context, false);
            }
            done();

            if (error.isNetworkError())
            {
                CallLogSyncUtils.delaySyncWithEscalation(context);
            }
        }
    };
}
