/*
 * Extends RegistrationActivity. It changes a window feature before the content is created and sets
 * the act_registration layout after super.onCreate. Once the layout is set, it calls bind() with
 * no view fields assigned. Bus events from Otto are forwarded to the superclass at once on the
 * thread that delivers them.
 */
package mellaria.mobi.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.views.events.ClearFragmentsEvent;
import mellaria.mobi.views.events.PopFragmentEvent;
import mellaria.mobi.views.events.ReplaceActivityEvent;
import mellaria.mobi.views.events.ReplaceFragmentEvent;
import mellaria.mobi.views.events.ReplaceRootFragmentEvent;
import mellaria.mobi.views.events.ShowFragmentEvent;

public final class RegistrationActivity_ extends RegistrationActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one only while init_ and super.onCreate run,
        // so the listener registers with it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.act_registration);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Window features must be requested before any content is added, which is why this runs in
        // init_ before super.onCreate and setContentView.
        requestWindowFeature(1);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change triggers onViewChanged again, so bind() can run more than once.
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
    public void onViewChanged(HasViews hasViews) {
        // No fields are looked up here, so bind() must find its own views.
        bind();
    }

    @Override
    @Subscribe
    public void popFragment(PopFragmentEvent event) {
        // The forwarded event handlers below run synchronously, with no thread switch.
        super.popFragment(event);
    }

    @Override
    @Subscribe
    public void replaceFragment(ReplaceFragmentEvent event) {
        super.replaceFragment(event);
    }

    @Override
    @Subscribe
    public void replaceRootFragment(ReplaceRootFragmentEvent event) {
        super.replaceRootFragment(event);
    }

    @Override
    @Subscribe
    public void showFragment(ShowFragmentEvent event) {
        super.showFragment(event);
    }

    @Override
    @Subscribe
    public void clearFragments(ClearFragmentsEvent event) {
        super.clearFragments(event);
    }

    @Override
    @Subscribe
    public void replaceActivity(ReplaceActivityEvent event) {
        super.replaceActivity(event);
    }
}
