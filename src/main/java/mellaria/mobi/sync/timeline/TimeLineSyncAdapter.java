/*
 * Runs one timeline sync pass when the sync framework calls it. The checks in TimeLineSyncUtils
 * decide which sync runs: full first, then full-deltas, then deltas. If none applies, the pass is
 * either delayed or abandoned. The chosen sync raises a "doing" flag, logs in asynchronously, and
 * on success either asks the server to clear the user's timeline (full) or runs the delta branch.
 * The flag is lowered on every failure path and when the work finishes. State is shared only
 * through SharedPrefs and the TimeLineSyncUtils flags, because the callbacks run after
 * onPerformSync has returned.
 */
package mellaria.mobi.sync.timeline;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import org.joda.time.DateTime;

import mellaria.mobi.Prefs;
import mellaria.mobi.injects.base.BaseSyncAdapter;
import mellaria.mobi.model.SyncType;
import mellaria.mobi.sync.utils.TimeLineSyncUtils;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;
import mellaria.mobi.ws.timeline.TimeLineSyncClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TimeLineSyncAdapter extends BaseSyncAdapter {
    //  ---------------------------------------------------------------------------------------------
    private final static String TAG = "[SYNC][TIME_LINE][ADAPTER]";
    //  ---------------------------------------------------------------------------------------------
    @Inject protected AuthenticationClient authenticationClient;
    /**
     * These are protected so the injection adapter in the same package can assign them; they are
     * null until that injection has run.
     */
    @Inject protected TimeLineSyncClient timeLineSyncClient;
    @Inject protected Bus bus;
    protected ContentResolver mContentResolver;
    //  ---------------------------------------------------------------------------------------------
    public TimeLineSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // Both constructors fetch the resolver from the context they are given; the only
        // difference is which base constructor they call.
        mContentResolver = context.getContentResolver();
    }
    public TimeLineSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }
    //  ---------------------------------------------------------------------------------------------
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // This try only covers the synchronous part; failures inside the login or request
        // callbacks happen later and are handled there.
        try {
            Logs.info(TAG, "[onPerformSync]");
            // Order sets priority: if a full sync is allowed, the delta checks are never
            // evaluated, so each call starts at most one sync.
            if(TimeLineSyncUtils.canSyncFull(getContext())){
                Logs.info(TAG, "[onPerformSync] SyncFull");
                authenticateBeforeSync(SyncType.SYNC_FULL);
            }
            else if(TimeLineSyncUtils.canSyncDeltasFull(getContext())){
                Logs.info(TAG, "[onPerformSync] SyncFullDeltas");
                authenticateBeforeSync(SyncType.SYNC_DELTAS_FULL);
            }
            else if(TimeLineSyncUtils.canSyncDeltas(getContext())){
                Logs.info(TAG, "[onPerformSync] SyncDeltas");
                authenticateBeforeSync(SyncType.SYNC_DELTAS);
            }
            else if(TimeLineSyncUtils.shouldDelaySync(getContext())){
                TimeLineSyncUtils.delaySync(getContext());
            }
            else {
                Logs.warn(TAG, "[onPerformSync] sync gave up");
            }
        }
        catch (Exception e) {
            Logs.error(TAG, "[onPerformSync] Failed - Exception.");
            ExceptionsHandler.handle(e);
        }
    }
    //  ---------------------------------------------------------------------------------------------
    private void cleanTimeLine(){
    }
    private void linkTimeLine(Context context){
    }
    private void authenticateBeforeSync(final SyncType syncType) {
        // Both delta kinds share the deltas flag, so a full-deltas run and a plain deltas run mark
        // the same state.
        if(syncType == SyncType.SYNC_FULL){
            TimeLineSyncUtils.setSyncFullDoing(getContext(), true);
        }
        else {
            TimeLineSyncUtils.setSyncDeltasDoing(getContext(), true);
        }
        authenticationClient.login(new CommonCallback<AuthenticationSession>(getContext(), new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession response, Response r) {
                Logs.info(TAG, "[authenticateBeforeSync][AuthClient][Callback][success]");
                // The full branch goes to performFullSync; either delta kind goes to
                // performDeltasSync with its type, so that method can tell them apart.
                if(syncType == SyncType.SYNC_FULL){
                    performFullSync();
                }
                else {
                    performDeltasSync(syncType);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[authenticateBeforeSync][AuthClient][Callback][failure]");
                // The flag is lowered before the failure is classified, so it is reset whether or
                // not a retry is scheduled.
                if(syncType == SyncType.SYNC_FULL){
                    TimeLineSyncUtils.setSyncFullDoing(getContext(), false);
                }
                else {
                    TimeLineSyncUtils.setSyncDeltasDoing(getContext(), false);
                }
                ClientFailure failure = ClientFailure.retrofit(getContext(), error);
                // A delayed retry is scheduled only for retryable failures that are not
                // UNAUTHORIZED; a rejected login is not retried automatically.
                if (failure.getType() != ClientFailure.Type.UNAUTHORIZED && failure.isRetryable()) {
                    TimeLineSyncUtils.delaySync(getContext());
                }
            }
        }));
    }
    /**
     * Reads the stored user id and asks the server to clear that user's timeline. Only a
     * successful reply stamps the last-updated time, resets the delay escalation, lowers the full
     * flag and marks the full sync as done.
     */
    private void performFullSync() {
        try {
            String userId = SharedPrefs.getString(getContext(), Prefs.USER_ID);
            Logs.debug(TAG, "[performFullSync]");

            Callback<Response> callback = new CommonCallback<Response>(getContext(), new Callback<Response>() {
                @Override
                public void success(Response response, Response r) {
                    Logs.info(TAG, "[performFullSync][Callback][success] client request clearTimeLine onSuccess");
                    // The stamp is the current time as a DateTime string, written before the flags
                    // change.
                    SharedPrefs.editString(getContext(), Prefs.TIME_LINE_SYNC_LAST_UPDATED, new DateTime().toString());
                    TimeLineSyncUtils.resetDelaySyncEscalation(getContext());
                    TimeLineSyncUtils.setSyncFullDoing(getContext(), false);
                    SharedPrefs.editBoolean(getContext(), Prefs.TIME_LINE_SYNC_FULL_DONE, true);
                }
                @Override
                public void failure(RetrofitError error) {
                    Logs.error(TAG, "[performFullSync][Callback][failure] client request onFail : " + error.getMessage());
                    TimeLineSyncUtils.setSyncFullDoing(getContext(), false);
                    // Only network errors escalate the retry delay; any other failure just lowers
                    // the flag and waits for the next scheduled sync.
                    if (error.isNetworkError()) {
                        TimeLineSyncUtils.delaySyncWithEscalation(getContext());
                    }
                }
            });
            timeLineSyncClient.clearTimeLine(userId, callback);
        }
        catch (Exception e) {
            // If the request throws before a callback is attached, no callback will lower the
            // flag, so it is lowered here.
            TimeLineSyncUtils.setSyncFullDoing(getContext(), false);
            ExceptionsHandler.handle(e);
        }
    }
    private void performDeltasSync(final SyncType type) {
        try {
            // sync_full_deltas
            if(type == SyncType.SYNC_DELTAS_FULL){
                // Only the full-deltas variant writes null over the last-updated value; plain
                // deltas keep the stamp from the previous run.
                SharedPrefs.editString(getContext(), Prefs.TIME_LINE_SYNC_LAST_UPDATED, null);
            }

            Logs.info(TAG, "[performDeltasSync]["+type.name()+"] Deltas)");
            // TODO Sync with server (Deltas).
            TimeLineSyncUtils.setSyncDeltasDoing(getContext(), false);
        }
        catch (Exception e) {
            // The flag is lowered here as well, so an exception cannot leave the deltas flag
            // raised.
            TimeLineSyncUtils.setSyncDeltasDoing(getContext(), false);
            ExceptionsHandler.handle(e);
        }
    }
    //  ---------------------------------------------------------------------------------------------
}
