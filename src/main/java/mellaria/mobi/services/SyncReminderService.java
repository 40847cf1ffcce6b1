package mellaria.mobi.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;

/**
 * Started by the alarm that ModelSyncUtils sets when a sync had to be delayed; asks for that sync
 * again.
 */
public class SyncReminderService extends Service {
    private static final String TAG = "[SERVICE][SYNC_REMINDER]";

    public static final String EXTRA_SYNC_TYPE_NEEDED = "sync_type_needed";

    public enum SyncTypeNeeded {
        ALL,
        SMS,
        CONTACTS,
        CALL_LOGS,
        TIME_LINE
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String type = intent != null ? intent.getStringExtra(EXTRA_SYNC_TYPE_NEEDED) : null;
            Logs.info(TAG, "[onStartCommand] " + type);
            if (type != null) {
                switch (SyncTypeNeeded.valueOf(type)) {
                    case SMS:
                        SyncUtils.syncSmsNow(this);
                        break;
                    case CONTACTS:
                        SyncUtils.syncContactsNow(this);
                        break;
                    case CALL_LOGS:
                        SyncUtils.syncCallLogsNow(this);
                        break;
                    case TIME_LINE:
                        SyncUtils.syncTimeLineNow(this);
                        break;
                    default:
                        SyncUtils.syncAllNow(this);
                        break;
                }
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
