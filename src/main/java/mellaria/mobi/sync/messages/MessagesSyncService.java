package mellaria.mobi.sync.messages;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sync service used by the sync framework to operate the sync. It instantiates the sync adapter, which does the sync.
 */
public class MessagesSyncService extends Service {

    // A lock used when using it that it is not double instanciated
    private static final Object sSyncAdapterLock = new Object();

    // The sync adapter
    private static MessagesSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        // The lock keeps one adapter shared across every instance of this service.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new MessagesSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * Return Sync Adapter's binder.
     * @param   intent  Intent object
     * @return  IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before onBind, so the adapter already exists here.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
