package mellaria.mobi.sync.timeline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Define a Service that returns an IBinder for the sync adapter class, allowing the sync adapter framework to call onPerformSync().
 */
public class TimeLineSyncService extends Service {
    //  ---------------------------------------------------------------------------------------------
    private static final Object sSyncAdapterLock = new Object();
    private static TimeLineSyncAdapter sSyncAdapter = null;
    //  ---------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        // The lock and null check keep a single adapter per process, shared by every instance of
        // this service.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new TimeLineSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having run first, which Android does before any onBind.
        return sSyncAdapter.getSyncAdapterBinder();
    }
    //  ---------------------------------------------------------------------------------------------
}
