/*
 * Screen shown while this device runs its initial backup and full sync, with a progress bar that
 * fills until both finish. Either bind or an InitialBackupStartEvent starts waitForProgress on a
 * background thread. That method polls counters in Prefs every half second, folds them into one
 * total and current pair, and hands the pair to updateProgressBar on the UI thread. The loop ends
 * when SyncUtils reports both phases done or Notifications.SHOULD_STOP is set. A final 100 of 100
 * then reveals the Done button, which posts a new ConnectFragment_ to the bus.
 */
package mellaria.mobi.views.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.events.InitialBackupStartEvent;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.Notifications;
import mellaria.mobi.views.connect.ConnectFragment_;
import mellaria.mobi.views.events.ReplaceRootFragmentEvent;

@EFragment(R.layout.frg_settings_primary_done)
public class SettingsPrimaryDoneFragment extends BaseFragment {
    private static final String TAG = "[Settings][Primary][Done]";

    @ViewById(R.id.settingsPrimaryDone_pgbWaiter)
    protected ProgressBar pgbWaiter;
    @ViewById(R.id.settingsPrimaryDone_txtTitle)
    protected TextView txtTitle;
    @ViewById(R.id.settingsPrimaryDone_txtTitleSecond)
    protected TextView txtTitleSecond;
    @ViewById(R.id.settingsPrimaryDone_btnDone)
    protected Button btnDone;

    /**
     * Lifecycle - When Fragment is resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.view(this.getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_PRIMARY_DONE);
    }

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");
        // If any of the three in-progress flags is set, a backup is already running, so polling
        // starts here without waiting for an InitialBackupStartEvent.
        boolean contactsInitBackupDoing = Prefs.getBoolean(context, Prefs.CONTACTS_INITIAL_BACKUP_DOING);
        boolean callLogsInitBackupDoing = Prefs.getBoolean(context, Prefs.CALL_LOGS_INITIAL_BACKUP_DOING);
        boolean smsesInitBackupDoing = Prefs.getBoolean(context, Prefs.SMS_INITIAL_BACKUP_DOING);

        if (contactsInitBackupDoing || callLogsInitBackupDoing || smsesInitBackupDoing) {
            // Passing null is fine, because onInitialBackupStart never reads the event.
            this.onInitialBackupStart(null);
        }
    }

    @Subscribe
    public void onInitialBackupStart(InitialBackupStartEvent event) {
        Logs.debug(TAG, "[onInitialBackupStart]");
        // waitForProgress runs in the background, so this returns at once on the calling thread.
        waitForProgress();
    }

    @Background
    public void waitForProgress() {
        Logs.debug(TAG, "[waitForProgress]");
        try {
            // Both flags are read once before the loop. If both are already done, the loop body
            // never runs and the bar goes straight to 100 of 100.
            boolean isInitialBackupDone = SyncUtils.isInitialBackupDone(context);
            boolean isFullSyncDone = SyncUtils.isFullSyncDone(context);
            // lastCurrent and lastCurrentTimes count how many polls in a row saw the same current
            // value, which is how a stalled sync is detected.
            int lastCurrent = 0;
            int lastCurrentTimes = 0;
            int total;
            int current;
            int contactsTotal;
            int contactsCurrent;
            int smsesTotal;
            int smsesCurrent;
            int callLogsTotal;
            int callLogsCurrent;
            int timeLineTotal;
            int timeLineCurrent;

            while (!isInitialBackupDone || !isFullSyncDone) {
                // Checked at the top of each pass. Breaking here also skips the final 100 of 100
                // update below.
                if (Notifications.SHOULD_STOP) {
                    break;
                }

                contactsTotal = Prefs.getInt(context, Prefs.CONTACTS_INITIAL_BACKUP_NB_TOTAL);
                contactsCurrent = Prefs.getInt(context, Prefs.CONTACTS_INITIAL_BACKUP_NB_CURRENT);

                smsesTotal = Prefs.getInt(context, Prefs.SMS_INITIAL_BACKUP_NB_TOTAL);
                smsesCurrent = Prefs.getInt(context, Prefs.SMS_INITIAL_BACKUP_NB_CURRENT);

                callLogsTotal = Prefs.getInt(context, Prefs.CALL_LOGS_INITIAL_BACKUP_NB_TOTAL);
                callLogsCurrent = Prefs.getInt(context, Prefs.CALL_LOGS_INITIAL_BACKUP_NB_CURRENT);

                timeLineTotal = Prefs.getInt(context, Prefs.TIME_LINE_INITIAL_BACKUP_NB_TOTAL);
                timeLineCurrent = Prefs.getInt(context, Prefs.TIME_LINE_INITIAL_BACKUP_NB_CURRENT);

                boolean contactsFullSyncDone = Prefs.getBoolean(context, Prefs.CONTACTS_SYNC_FULL_DONE);
                boolean smsesFullSyncDone = Prefs.getBoolean(context, Prefs.SMS_SYNC_FULL_DONE);
                boolean callLogsFullSyncDone = Prefs.getBoolean(context, Prefs.CALL_LOGS_SYNC_FULL_DONE);
                boolean timeLineFullSyncDone = Prefs.getBoolean(context, Prefs.TIME_LINE_SYNC_FULL_DONE);

                // Initial backup counts are summed item by item across the four data types, so a
                // type with many items weighs more on the bar.
                total = contactsTotal + smsesTotal + callLogsTotal + timeLineTotal;
                current = contactsCurrent + smsesCurrent + callLogsCurrent + timeLineCurrent;

                // FULL SYNC
                total += 100;
                // Each of the four full syncs adds a fixed 100 to total, and another 100 to
                // current once it is done. Example: backup totals summing to 900 with 450 done,
                // with SMS and call logs synced but the others not, give total 900 + 400 = 1300
                // and current 450 + 200 = 650, before any partial contacts share.
                if (smsesFullSyncDone) {
                    Logs.debug(TAG, "[waitForProgress] sms full done");
                    current += 100;
                }
                total += 100;
                if (callLogsFullSyncDone) {
                    Logs.debug(TAG, "[waitForProgress] call logs full done");
                    current += 100;
                }
                total += 100;
                if (timeLineFullSyncDone) {
                    Logs.debug(TAG, "[waitForProgress] time line full done");
                    current += 100;
                }
                total += 100;
                if (contactsFullSyncDone) {
                    Logs.debug(TAG, "[waitForProgress] contacts full done");
                    current += 100;
                } else{
                    // Until contacts are fully synced, their share is partial: pages done over
                    // pages total, as a whole percentage. Example: 3 of 8 pages gives 37.5, which
                    // is cast to 37 and added to current. A zero in either count adds nothing,
                    // which also keeps the division from running on a zero total.
                    int contactsPagesTotal = Prefs.getInt(context, Prefs.CONTACTS_SYNC_FULL_NB_TOTAL);
                    int contactsPagesCurrent = Prefs.getInt(context, Prefs.CONTACTS_SYNC_FULL_NB_CURRENT);

                    if (contactsPagesTotal > 0 && contactsPagesCurrent > 0) {
                        Logs.debug(TAG, "[waitForProgress] contacts " + contactsPagesCurrent + "/" + contactsPagesTotal + " done");
                        double percentagesFull = ((double) contactsPagesCurrent / (double) contactsPagesTotal) * 100;
                        current += (int) percentagesFull;
                    }
                }

                Logs.debug(TAG, "[waitForProgress] progress : " + current + "/" + total);
                Logs.debug(TAG, "[waitForProgress] contacts: (" + contactsCurrent + "/" + contactsTotal + "), " + "sms: (" + smsesCurrent + "/" + smsesTotal + "), " + "calllogs: (" + callLogsCurrent + "/" + callLogsTotal + "), " + "timeline: (" + timeLineCurrent + "/" + timeLineTotal + ")");

                // Example: current reads 650 on three polls in a row, giving lastCurrentTimes 0, 1
                // and 2. Any change resets the count to 0 and records the new value.
                if (lastCurrent == current) {
                    lastCurrentTimes = lastCurrentTimes + 1;
                } else {
                    lastCurrent = current;
                    lastCurrentTimes = 0;
                }

                // If job is not finish and more 10 times no progress, submit it again
                if (lastCurrentTimes > 10 && SyncUtils.isInitialBackupDone(context) && !SyncUtils.isFullSyncDoing(context)) {
                    // Runs after more than ten unchanged polls, which is over five seconds at 500
                    // ms each. It runs only when the initial backup is done and no full sync is
                    // running. The counter is not reset, so the sync is requested again on each
                    // later unchanged poll until current moves.
                    SyncUtils.syncAllNow(context);
                }

                // Called on every pass, so the bar's max and progress update about twice a second.
                updateProgressBar(total, current);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    // An interrupt is only logged, and the loop goes on polling.
                    Logs.debug(TAG, "[waitForProgress] Sleep failure");
                }

                // Refresh value
                isInitialBackupDone = SyncUtils.isInitialBackupDone(context);
                // Both completion flags are reread after the sleep, so the loop condition sees the
                // latest state.
                isFullSyncDone = SyncUtils.isFullSyncDone(context);
            }
            Logs.debug(TAG, "[waitForProgress] waitForProgress DONE");
            Logs.debug(TAG, "[waitForProgress] isInitialBackupDone:" + isInitialBackupDone + ", isFullSyncDone:" + isFullSyncDone + ", Notifications.SHOULDSTOP:" + Notifications.SHOULD_STOP);

            // After a stop request, the bar stays where it was and the Done button stays hidden.
            if (!Notifications.SHOULD_STOP) {
                updateProgressBar(100, 100);
            }
        } catch (Exception e) {
            // Any exception ends polling and goes to ExceptionsHandler, and the bar is not
            // completed.
            ExceptionsHandler.handle(e);
        }
    }

    @UiThread
    public void updateProgressBar(int total, int current) {
        // Max is set before progress, because ProgressBar clamps progress to the current max.
        pgbWaiter.setMax(total);
        pgbWaiter.setProgress(current);

        // Only the closing call from waitForProgress passes exactly 100 and 100. Totals computed
        // in the loop always include 400 for the four full syncs, so with non-negative stored
        // counts they never equal 100.
        if (total == 100 && current == 100) {
            btnDone.setVisibility(View.VISIBLE);
            txtTitle.setText(R.string.congratulations);
            txtTitleSecond.setText(R.string.settings_device_primary_done_linking_finished);
        }
    }

    @Click(R.id.settingsPrimaryDone_btnDone)
    public void relaunchApp() {
        // Posts to the bus, and the subscriber decides how the new ConnectFragment_ is shown.
        bus.post(new ReplaceRootFragmentEvent(new ConnectFragment_()));
    }

}
