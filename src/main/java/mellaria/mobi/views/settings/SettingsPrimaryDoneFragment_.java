/*
 * Adds view binding, a bus subscription and thread switching to SettingsPrimaryDoneFragment.
 * onViewChanged stores the progress bar, two titles and the done button, wires the button to
 * relaunchApp() and calls bind(). onInitialBackupStart forwards the bus event to the superclass.
 * waitForProgress runs the superclass body on a background executor, while updateProgressBar posts
 * the superclass body to the main thread, so progress can be reported from any thread.
 */
package mellaria.mobi.views.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.sync.events.InitialBackupStartEvent;

public final class SettingsPrimaryDoneFragment_ extends SettingsPrimaryDoneFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread
     * regardless of the caller's thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only while init_ and super.onCreate run.
        // Registration therefore lands here, and the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_settings_primary_done, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pgbWaiter = ((ProgressBar) hasViews.findViewById(R.id.settingsPrimaryDone_pgbWaiter));
        txtTitle = ((TextView) hasViews.findViewById(R.id.settingsPrimaryDone_txtTitle));
        txtTitleSecond = ((TextView) hasViews.findViewById(R.id.settingsPrimaryDone_txtTitleSecond));
        btnDone = ((Button) hasViews.findViewById(R.id.settingsPrimaryDone_btnDone));
        if (btnDone != null) {
            btnDone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsPrimaryDoneFragment_.this.relaunchApp();
                }

            });
        }
        bind();
    }

    @Override
    @Subscribe
    public void onInitialBackupStart(InitialBackupStartEvent event) {
        super.onInitialBackupStart(event);
    }

    @Override
    public void waitForProgress() {
        // The call returns at once, and the superclass waitForProgress runs later on an executor
        // thread, so it must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SettingsPrimaryDoneFragment_.super.waitForProgress();
                } catch (Throwable e) {
                    // Throwables from the background body are handed to the default
                    // uncaught-exception handler, since no caller is waiting to receive them.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void updateProgressBar(final int total, final int current) {
        // total and current are final so the Runnable can capture them. For example,
        // updateProgressBar(10, 3) called off the main thread queues a Runnable that runs the
        // superclass version with 10 and 3 on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                SettingsPrimaryDoneFragment_.super.updateProgressBar(total, current);
            }

        });
    }

}
