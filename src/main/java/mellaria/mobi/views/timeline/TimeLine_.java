/*
 * Concrete subclass of TimeLine that inflates the drw_timeline layout into itself, copies the
 * child views into the inherited fields, attaches the two click listeners and then calls bind.
 * Each constructor registers this view with its own OnViewChangedNotifier. Inflation happens once,
 * in onFinishInflate, which fires that notifier and so reaches onViewChanged. The static build
 * methods construct the view and call onFinishInflate directly for creation in code.
 */
package mellaria.mobi.views.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;

public final class TimeLine_ extends TimeLine
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set on the first onFinishInflate so later calls skip inflation; a second inflate would add a
     * duplicate set of children.
     */
    private boolean alreadyInflated_ = false;

    public TimeLine_(Context context) {
        super(context);
        init_();
    }

    public TimeLine_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TimeLine_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // Installs this instance's notifier as the current one just long enough for
        // registerOnViewChangedListener to attach this view to it. The previous notifier is then
        // restored so other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Use build instead of a bare constructor when creating the view in code: a constructor alone
     * never inflates the layout, so every view field stays null.
     */
    public static TimeLine build(Context context, AttributeSet attrs) {
        TimeLine_ view = new TimeLine_(context, attrs);
        view.onFinishInflate();
        return view;
    }

    public static TimeLine build(Context context, AttributeSet attrs, int defStyle) {
        TimeLine_ view = new TimeLine_(context, attrs, defStyle);
        view.onFinishInflate();
        return view;
    }

    public static TimeLine build(Context context) {
        TimeLine_ view = new TimeLine_(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated before notifying, so the findViewById calls in onViewChanged
            // find the new children.
            inflate(getContext(), R.layout.drw_timeline, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass method runs on every call, including repeats that skip inflation.
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is absent from the layout; click listeners are
        // attached only to views that were found.
        btnMakePrimary = ((Button) hasViews.findViewById(R.id.timelineDrawer_btnMakePrimary));
        txtSecondaryTextBottom = ((TextView) hasViews.findViewById(R.id.timelineDrawer_txtSecondaryTextBottom));
        sepSecondary = ((View) hasViews.findViewById(R.id.timelineDrawer_sepSecondary));
        txtSecondaryTextTop = ((TextView) hasViews.findViewById(R.id.timelineDrawer_txtSecondaryTextTop));
        txtSecondaryTitle = ((TextView) hasViews.findViewById(R.id.timelineDrawer_txtSecondaryTitle));
        laySecondary = ((LinearLayout) hasViews.findViewById(R.id.timelineDrawer_laySecondary));
        layPrimary = ((LinearLayout) hasViews.findViewById(R.id.timelineDrawer_layPrimary));
        // The website button has no field of its own; it is looked up only to attach its click
        // listener.
        View view_btnWebsite = hasViews.findViewById(R.id.timelineDrawer_btnWebsite);

        if (btnMakePrimary != null) {
            btnMakePrimary.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TimeLine_.this.showMakePrimaryDeviceFragment();
                }
            });
        }

        if (view_btnWebsite != null) {
            view_btnWebsite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TimeLine_.this.showWebsite();
                }
            });
        }

        // bind runs last, after all fields are assigned, which its @AfterViews role requires.
        bind();
    }

}
