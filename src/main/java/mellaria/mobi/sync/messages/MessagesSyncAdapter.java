package mellaria.mobi.sync.messages;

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
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.model.sms.repositories.SmsSyncRepository;
import mellaria.mobi.sync.messages.events.SmsClearEvent;
import mellaria.mobi.sync.utils.SmsSyncUtils;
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
 * Performs synchronizations of the SMS with the server.
 */
public class MessagesSyncAdapter extends BaseSyncAdapter {
    private static final String TAG = "[SYNC][MESSAGES][ADAPTER]";

    @Inject
    protected Bus bus;
    @Inject
    protected AuthenticationClient authenticationClient;
    @Inject
    protected SmsRepository smsRepository;
    @Inject
    protected SmsSyncRepository smsSyncRepository;
    @Inject
    protected ContactRepository contactRepository;
    @Inject
    protected SyncV2Client<Sms> smsSyncV2Client;

    private boolean isSyncCancelled = false;

    public MessagesSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public MessagesSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        isSyncCancelled = false;
        try {
            Logs.info(TAG, "[onPerformSync]");

            if (SmsSyncUtils.canSyncFull(getContext())) {
                Logs.info(TAG, "[onPerformSync] SyncFull");
                authenticateBeforeSync(SyncType.SYNC_FULL);
            } else if (SmsSyncUtils.canSyncDeltasFull(getContext())) {
                Logs.info(TAG, "[onPerformSync] SyncFullDeltas");
                authenticateBeforeSync(SyncType.SYNC_DELTAS_FULL);
            } else if (SmsSyncUtils.canSyncDeltas(getContext())) {
                Logs.info(TAG, "[onPerformSync] SyncDeltas");
                authenticateBeforeSync(SyncType.SYNC_DELTAS);
            } else if (SmsSyncUtils.shouldDelaySync(getContext())) {
                SmsSyncUtils.delaySyncWithEscalation(getContext());
            } else {
                Logs.warn(TAG, "[onPerformSync] sync gave up");
            }
        } catch (Exception e) {
            Logs.error(TAG, "[onPerformSync] Failed - Exception.");
            SmsSyncUtils.setSyncFullDoing(getContext(), false);
            SmsSyncUtils.setSyncDeltasDoing(getContext(), false);
            ExceptionsHandler.handle(e);
        }
    }

    @Override
    public void onSyncCanceled() {
        isSyncCancelled = true;
    }

    private void cleanMessages() {
        Logs.debug(TAG, "[cleanMessages]");

        smsRepository.empty();
        smsSyncRepository.empty();
        bus.post(new SmsClearEvent());
    }

    private void linkMessages(Context context) {
        String userId = SharedPrefs.getString(context, Prefs.USER_ID);
        Logs.debug(TAG, "[linkMessages] Linking all messages to UserID: " + userId);

        smsRepository.setUserId(userId);
        smsRepository.setDeviceId(SharedPrefs.getString(context, Prefs.DEVICE_ID));
    }

    private void authenticateBeforeSync(final SyncType syncType) {
        if (syncType == SyncType.SYNC_FULL) {
            SmsSyncUtils.setSyncFullDoing(getContext(), true);
        } else {
            SmsSyncUtils.setSyncDeltasDoing(getContext(), true);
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
                    SmsSyncUtils.setSyncFullDoing(getContext(), false);
                } else {
                    SmsSyncUtils.setSyncDeltasDoing(getContext(), false);
                }
                ClientFailure clientFailure = ClientFailure.retrofit(getContext(), retrofitError);
                if (clientFailure.getType() != ClientFailure.Type.UNAUTHORIZED && clientFailure.isRetryable()) {
                    SmsSyncUtils.delaySync(getContext());
                }
            }
        }));
    }

    private void performFullSync() {
        Logs.info(TAG, "[performFullSync]");

        if (isSyncCancelled) {
            Logs.debug(TAG, "[performFullSync] Sync was cancelled.");
            SmsSyncUtils.setSyncFullDoing(getContext(), false);
        } else {
            try {
                linkMessages(getContext());

                MessagesSyncV2 sync = new MessagesSyncV2(getContext(), bus, smsRepository, contactRepository, smsSyncV2Client);
                SharedPrefs.editLong(getContext(), Prefs.SMS_SYNC_V2_LAST_TIME, 0L);
                sync.sync(SyncTypeV2.SEND);
            } catch (Exception e) {
                SmsSyncUtils.setSyncFullDoing(getContext(), false);
                ExceptionsHandler.handle(e);
            }
        }
    }

    private void performDeltasSync(SyncType syncType) {
        Logs.info(TAG, "[performDeltasSync]");

        try {
            MessagesSyncV2 sync = new MessagesSyncV2(getContext(), bus, smsRepository, contactRepository, smsSyncV2Client);

            if (syncType == SyncType.SYNC_DELTAS_FULL) {
                cleanMessages();
                SharedPrefs.editLong(getContext(), Prefs.SMS_SYNC_V2_LAST_TIME, 0L);
                // A full fetch asks the server from its start, also on a device that synced before.
                SharedPrefs.editLong(getContext(), Prefs.SMS_SYNC_V2_LAST_TIME_SERVER_TIME, 0L);
                sync.sync(SyncTypeV2.GET);
            } else {
                sync.sync(SyncTypeV2.DELTA);
            }
        } catch (Exception e) {
            SmsSyncUtils.setSyncDeltasDoing(getContext(), false);
            ExceptionsHandler.handle(e);
        }
    }
}
