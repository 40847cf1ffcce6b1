/*
 * Subclass that builds the email row in code: it inflates the row layout into itself, looks up the
 * child views by id, attaches the click handlers and then calls bind. The constructor registers
 * the instance as a view-changed listener on its own notifier. onFinishInflate fires that notifier
 * on the first inflation only, so the views are wired once.
 */
package mellaria.mobi.views.contacts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;

public final class ContactDetailsEmail_
    extends ContactDetailsEmail
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second onFinishInflate call inflating the layout and wiring the views
     * again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactDetailsEmail_(Context context) {
        super(context);
        init_();
    }

    /**
     * Factory for rows created in code. Without the explicit onFinishInflate call no child views
     * would exist, and the setters would only store their data.
     */
    public static ContactDetailsEmail build(Context context) {
        ContactDetailsEmail_ instance = new ContactDetailsEmail_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.itm_contact_details_email, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just long enough to register the listener, then
        // restores whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is filled from the inflated layout by id; any id missing from the layout
        // leaves its field null.
        txtItemWithIcon = ((TextView) hasViews.findViewById(R.id.contactDetailsEmailItm_txtItemWithIcon));
        layItemWithoutIcon = ((RelativeLayout) hasViews.findViewById(R.id.contactDetailsEmailItm_layItemWithoutIcon));
        txtItemWithoutIcon = ((TextView) hasViews.findViewById(R.id.contactDetailsEmailItm_txtItemWithoutIcon));
        imgIcon = ((ImageView) hasViews.findViewById(R.id.contactDetailsEmailItm_imgIcon));
        layItemWithIcon = ((RelativeLayout) hasViews.findViewById(R.id.contactDetailsEmailItm_layItemWithIcon));
        // Null checks let a layout lack either item; a click on either one calls sendEmail.
        if (layItemWithIcon!= null) {
            layItemWithIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactDetailsEmail_.this.sendEmail();
                }

            });
        }
        if (layItemWithoutIcon!= null) {
            layItemWithoutIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactDetailsEmail_.this.sendEmail();
                }

            });
        }
        // Runs bind after every field is assigned, so an email or icon choice stored before
        // inflation is shown now.
        bind();
    }

}
