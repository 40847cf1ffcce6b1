/*
 * Extends MainActivity and assigns its view fields once a layout is set, then calls bind(). It
 * maps menu item ids to testUp() or up(). It forwards Otto bus events to the superclass. Two of
 * those calls, updateBuildFlavor and popFragment, are posted to the main thread. The rest run at
 * once on the thread that delivers them.
 */
package mellaria.mobi.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.sync.events.InitialBackupStartEvent;
import mellaria.mobi.views.events.ClearFragmentsEvent;
import mellaria.mobi.views.events.PopFragmentEvent;
import mellaria.mobi.views.events.ReplaceActivityEvent;
import mellaria.mobi.views.events.ReplaceRootFragmentEvent;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.views.events.ShowRootPlusFragmentEvent;
import mellaria.mobi.views.timeline.TimeLine;
import mellaria.mobi.views.timeline.events.UpdateTimeLineEvent;

public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered in init_. It notifies that listener every time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so code posted here runs on the UI thread whatever thread posts
     * it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so that the registration in init_ goes
        // into it. The previous notifier is restored after super.onCreate so other components are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns. The view fields are therefore still
        // null inside MainActivity.onCreate and are filled by onViewChanged.
        setContentView(R.layout.act_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so any later content change looks the views up
        // again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The menu is inflated before the superclass runs, so the superclass can see and change
        // the items.
        menuInflater.inflate(R.menu.menu_empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout. The cast accepts null, so
        // that field is left null and no error is raised.
        drwMain = ((DrawerLayout) hasViews.findViewById(R.id.drwMain));
        layMenu = ((RelativeLayout) hasViews.findViewById(R.id.drwMain_layMenu));
        layTimeline = ((RelativeLayout) hasViews.findViewById(R.id.drwMain_layTimeline));
        tbrActionBar = ((Toolbar) hasViews.findViewById(R.id.drwMain_tbrActionBar));
        layTimelineInside = ((TimeLine) hasViews.findViewById(R.id.drwMain_layTimelineInside));
        txtBuildVariant = ((TextView) hasViews.findViewById(R.id.drwMain_txtBuildVariant));
        // Runs only after all six fields are assigned.
        bind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the superclass handles never reach the id checks below.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        // Two fixed numeric ids both go to testUp().
        if ((itemId_ == 16908311) || (itemId_ == 16908331)) {
            testUp();
            return true;
        }
        if (itemId_ == android.R.id.home) {
            up();
            return true;
        }
        // Returning false lets the system keep handling the item.
        return false;
    }

    @Override
    public void updateBuildFlavor(final String buildFlavor) {
        // Posting makes this asynchronous: the caller returns before the superclass method runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.updateBuildFlavor(buildFlavor);
            }
        });
    }

    @Override
    @Subscribe
    public void popFragment(final PopFragmentEvent event) {
        // The event is delivered on the bus thread but handled later on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.popFragment(event);
            }
        });
    }

    @Override
    @Subscribe
    public void onInitialBackupStart(InitialBackupStartEvent event) {
        // Unlike the two posted handlers, this one and the ones below call the superclass at once
        // on the delivering thread.
        super.onInitialBackupStart(event);
    }

    @Override
    @Subscribe
    public void showFragment(ShowFragmentEvent event) {
        super.showFragment(event);
    }

    @Override
    @Subscribe
    public void replaceActivity(ReplaceActivityEvent event) {
        super.replaceActivity(event);
    }

    @Override
    @Subscribe
    public void replaceRootFragment(ReplaceRootFragmentEvent event) {
        super.replaceRootFragment(event);
    }

    @Override
    @Subscribe
    public void showRootPlusFragment(ShowRootPlusFragmentEvent event) {
        super.showRootPlusFragment(event);
    }

    @Override
    @Subscribe
    public void clearFragments(ClearFragmentsEvent event) {
        super.clearFragments(event);
    }

    @Override
    @Subscribe
    public void updateTimeLine(UpdateTimeLineEvent event) {
        super.updateTimeLine(event);
    }
}
