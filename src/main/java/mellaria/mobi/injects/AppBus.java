/*
 * Supplies one process-wide Otto bus that accepts posts from any thread and delivers every event
 * on the main thread.
 */
package mellaria.mobi.injects;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one bus. Events may be posted from any thread (web-service callbacks run on a pool);
 * they are delivered on the main thread, where subscribers touch views.
 */
public class AppBus extends Bus {

    private static final AppBus INSTANCE = new AppBus();

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private AppBus() {
        // ANY switches off Otto's own thread check, because post below already moves delivery to
        // the main thread.
        super(ThreadEnforcer.ANY);
    }

    public static Bus getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(final Object event) {
        // On the main thread, delivery is synchronous; on any other thread, post returns at once
        // and subscribers run later from the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    AppBus.super.post(event);
                }
            });
        }
    }
}
