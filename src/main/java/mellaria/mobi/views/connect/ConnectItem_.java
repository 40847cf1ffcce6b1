/*
 * Extends ConnectItem and inflates the itm_connect layout into itself the first time
 * onFinishInflate runs. It then assigns the image, name and star views and calls bind(). build()
 * calls onFinishInflate itself, so an instance made with build() is ready to use.
 */
package mellaria.mobi.views.connect;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;

public final class ConnectItem_ extends ConnectItem
    implements HasViews, OnViewChangedListener {

    /**
     * Makes sure the layout is inflated only once, even if onFinishInflate is called by both
     * build() and the framework. Without it, the children would be added twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ConnectItem_(Context context) {
        super(context);
        init_();
    }

    public static ConnectItem build(Context context) {
        ConnectItem_ instance = new ConnectItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.itm_connect, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped just around registration, because this runs in the constructor
        // and not in any onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once, triggered by the first inflation.
        imgMellaRia = ((ImageView) hasViews.findViewById(R.id.connectItm_imgMellaRia));
        txtName = ((TextView) hasViews.findViewById(R.id.connectItm_txtName));
        imgStarred = ((ImageView) hasViews.findViewById(R.id.connectItm_imgStarred));
        bind();
    }
}
