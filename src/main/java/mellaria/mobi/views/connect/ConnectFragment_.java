/*
 * Extends ConnectFragment and uses the frg_connect layout. It assigns the search field, search
 * icon and progress bar once the view is created, then calls bind(). onFilterStart and onFilterEnd
 * are posted to the main thread. ContactsClearEvent from the bus is forwarded at once.
 */
package mellaria.mobi.views.connect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.sync.contacts.events.ContactsClearEvent;

public final class ConnectFragment_ extends ConnectFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Runs posted work on the UI thread. One handler posts in order, so a start posted before an
     * end also runs first.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups made before onCreateView, or when no view exists, return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins; frg_connect is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_connect, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are assigned only after ConnectFragment.onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        atcConnect = ((AutoCompleteTextView) hasViews.findViewById(R.id.connect_atcConnect));
        imgSearch = ((ImageView) hasViews.findViewById(R.id.connect_imgSearch));
        pgbLoader = ((ProgressBar) hasViews.findViewById(R.id.connect_pgbLoader));
        bind();
    }

    @Override
    public void onFilterStart() {
        // Filter callbacks may arrive from any thread. Posting ensures the superclass touches
        // views only on the UI thread, after this call returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConnectFragment_.super.onFilterStart();
            }
        });
    }

    @Override
    public void onFilterEnd() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ConnectFragment_.super.onFilterEnd();
            }
        });
    }

    @Override
    @Subscribe
    public void onContactsClearEvent(ContactsClearEvent event) {
        super.onContactsClearEvent(event);
    }
}
