package mellaria.mobi.sync.calllogs;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import mellaria.mobi.Prefs;
import mellaria.mobi.injects.base.BaseSyncAdapter;
import mellaria.mobi.model.SyncType;
import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.model.calllog.repositories.CallLogRepository;
import mellaria.mobi.model.calllog.repositories.CallLogSyncRepository;
import mellaria.mobi.sync.calllogs.events.CallLogsClearEvent;
import mellaria.mobi.sync.utils.CallLogSyncUtils;
import mellaria.mobi.sync.v2.SyncTypeV2;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.SyncV2Client;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Performs synchronizations of the call logs with the server.
 */
public class CallLogsSyncAdapter extends BaseSyncAdapter {
    private static final String TAG = "[SYNC][CALL_LOGS][ADAPTER]";

    @Inject
    protected Bus bus;
    @Inject
    protected AuthenticationClient authenticationClient;
    @Inject
    protected CallLogRepository callLogRepository;
    @Inject
    protected CallLogSyncRepository callLogSyncRepository;
    @Inject
    protected SyncV2Client<CallLog> callLogSyncV2Client;

    private boolean isSyncCancelled = false;

    public CallLogsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public CallLogsSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        isSyncCancelled = false;
        try {
            Logs.info(TAG, "[onPerformSync]");

            if (CallLogSyncUtils.canSyncFull(getContext())) {
                Logs.info(TAG, "[onPerformSync] SyncFull");
                authenticateBeforeSync(SyncType.SYNC_FULL);
            } else if (CallLogSyncUtils.canSyncDeltasFull(getContext())) {
                Logs.info(TAG, "[onPerformSync] SyncFullDeltas");
                authenticateBeforeSync(SyncType.SYNC_DELTAS_FULL);
            } else if (CallLogSyncUtils.canSyncDeltas(getContext())) {
                Logs.info(TAG, "[onPerformSync] SyncDeltas");
                authenticateBeforeSync(SyncType.SYNC_DELTAS);
            } else if (CallLogSyncUtils.shouldDelaySync(getContext())) {
                CallLogSyncUtils.delaySyncWithEscalation(getContext());
            } else {
                Logs.warn(TAG, "[onPerformSync] sync gave up");
            }
        } catch (Exception e) {
            Logs.error(TAG, "[onPerformSync] Failed - Exception.");
            CallLogSyncUtils.setSyncFullDoing(getContext(), false);
            CallLogSyncUtils.setSyncDeltasDoing(getContext(), false);
            ExceptionsHandler.handle(e);
        }
    }

    @Override
    public void onSyncCanceled() {
        isSyncCancelled = true;
    }

    private void cleanCallLogs() {
        Logs.debug(TAG, "[cleanCallLogs]");

        callLogRepository.empty();
        callLogSyncRepository.empty();
        bus.post(new CallLogsClearEvent());
    }

    private void linkCallLogs(Context context) {
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        Logs.debug(TAG, "[linkCallLogs] Linking all call logs to UserID: " + userId);

        callLogRepository.setUserId(userId);
        callLogRepository.setDeviceId(SharedPrefs.getString(context, Prefs.DEVICE_ID));
    }

    private void authenticateBeforeSync(final SyncType syncType) {
        if (syncType == SyncType.SYNC_FULL) {
            CallLogSyncUtils.setSyncFullDoing(getContext(), true);
        } else {
            CallLogSyncUtils.setSyncDeltasDoing(getContext(), true);
        }

        authenticationClient.login(new CommonCallback<AuthenticationSession>(getContext(), new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.info(TAG, "[authenticateBeforeSync][AuthClient][Callback][success]");

                if (syncType == SyncType.SYNC_FULL) {
                    performFullSync();
                } else {
                    performDeltasSync(syncType);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logs.error(TAG, "[authenticateBeforeSync][AuthClient][Callback][failure]");

                if (syncType == SyncType.SYNC_FULL) {
                    CallLogSyncUtils.setSyncFullDoing(getContext(), false);
                } else {
                    CallLogSyncUtils.setSyncDeltasDoing(getContext(), false);
                }
                ClientFailure clientFailure = ClientFailure.retrofit(getContext(), retrofitError);
                if (clientFailure.getType() != ClientFailure.Type.UNAUTHORIZED && clientFailure.isRetryable()) {
                    CallLogSyncUtils.delaySync(getContext());
                }
            }
        }));
    }

    private void performFullSync() {
        Logs.info(TAG, "[performFullSync]");

        if (isSyncCancelled) {
            Logs.debug(TAG, "[performFullSync] Sync was cancelled.");
            CallLogSyncUtils.setSyncFullDoing(getContext(), false);
        } else {
            try {
                linkCallLogs(getContext());

                CallLogsSyncV2 sync = new CallLogsSyncV2(getContext(), bus, callLogRepository, callLogSyncV2Client);
                SharedPrefs.editLong(getContext(), Prefs.CALLLOG_SYNC_V2_LAST_TIME, 0L);
                sync.sync(SyncTypeV2.SEND);
            } catch (Exception e) {
                CallLogSyncUtils.setSyncFullDoing(getContext(), false);
                ExceptionsHandler.handle(e);
            }
        }
    }

    private void performDeltasSync(SyncType syncType) {
        Logs.info(TAG, "[performDeltasSync]");

        try {
            CallLogsSyncV2 sync = new CallLogsSyncV2(getContext(), bus, callLogRepository, callLogSyncV2Client);

            if (syncType == SyncType.SYNC_DELTAS_FULL) {
                cleanCallLogs();
                SharedPrefs.editLong(getContext(), Prefs.CALLLOG_SYNC_V2_LAST_TIME, 0L);
                // A full fetch asks the server from its start, also on a device that synced before.
                SharedPrefs.editLong(getContext(), Prefs.CALLLOG_SYNC_V2_LAST_TIME_SERVER_TIME, 0L);
                sync.sync(SyncTypeV2.GET);
            } else {
                sync.sync(SyncTypeV2.DELTA);
            }
        } catch (Exception e) {
            CallLogSyncUtils.setSyncDeltasDoing(getContext(), false);
            ExceptionsHandler.handle(e);
        }
    }
}
