package mellaria.mobi;

import android.app.ActivityManager;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;

import org.androidannotations.annotations.EApplication;
import org.joda.time.DateTimeZone;

import mellaria.mobi.injects.base.BaseApplication;
import mellaria.mobi.repositories.db.SQLLiteDB;
import mellaria.mobi.services.CoreService;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;

@EApplication
public class App extends BaseApplication {

    /**
     * The default handler found at init, which ends the process.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Reports an uncaught exception, starts CoreService again, then passes the error on to the
     * previous default handler.
     */
    private Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ExceptionsHandler.handle(ex);

            Intent coreService = new Intent(App.this.getApplicationContext(), CoreService.class);
            App.this.startService(coreService);

            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        init();
    }

    public void init() {

        Logs.info("[APP] init()");

        // Set before the handler is installed, since the handler reports through
        // ExceptionsHandler.
        ExceptionsHandler.setContext(this);

        // A second init finds this app's own handler, which is not kept as the previous one.
        if (Thread.getDefaultUncaughtExceptionHandler() != onRuntimeError) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);

        if(!ActivityManager.isRunningInTestHarness()) {
            // init() is public and may run again; this guard keeps Fabric from being set up twice.
            if (!Fabric.isInitialized()) {
                final Fabric fabric = new Fabric.Builder(this)
                        .kits(new Crashlytics())
                        .debuggable(true)
                        .build();
                Fabric.with(fabric);
            }
        }

        try {
            // If setting the UTC default fails, the error is reported and startup continues.
            DateTimeZone.setDefault(DateTimeZone.UTC);
        } catch (Exception ex) {
            ExceptionsHandler.handle(ex);
        }

        Prefs.init(getApplicationContext());
        SQLLiteDB.getInstance(getApplicationContext());
        MixpanelAPI.getInstance(getApplicationContext(), getApplicationContext().getString(R.string.mixpanel_token));

        // Started last, after prefs, database and Mixpanel are set up.
        Intent coreService = new Intent(getApplicationContext(), CoreService.class);
        startService(coreService);

    }

}
