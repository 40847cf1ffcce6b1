/*
 * Extends ContactDetailsPhone and inflates the itm_contact_details_phone layout into itself once.
 * It assigns the row, text, icon and actions views. The call icon is wired to callNumber() and the
 * SMS icon to sendSms(), and then bind() runs.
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

public final class ContactDetailsPhone_ extends ContactDetailsPhone
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the layout is inflated only once, whether onFinishInflate is called by build() or
     * again later.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactDetailsPhone_(Context context) {
        super(context);
        init_();
    }

    /**
     * Use this rather than the constructor, which alone does not inflate the layout.
     */
    public static ContactDetailsPhone build(Context context) {
        ContactDetailsPhone_ instance = new ContactDetailsPhone_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.itm_contact_details_phone, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap covers only registration, so the listener goes to this row's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layItem = ((RelativeLayout) hasViews.findViewById(R.id.contactDetailsPhoneItm_layItem));
        txtItem = ((TextView) hasViews.findViewById(R.id.contactDetailsPhoneItm_txtItem));
        imgIcon = ((ImageView) hasViews.findViewById(R.id.contactDetailsPhoneItm_imgIcon));
        layActions = ((RelativeLayout) hasViews.findViewById(R.id.contactDetailsPhoneItm_layActions));
        // The two icons are only given click listeners, so they are kept in locals instead of
        // fields.
        View view_imgCall = hasViews.findViewById(R.id.contactDetailsPhoneItm_imgCall);
        View view_imgSms = hasViews.findViewById(R.id.contactDetailsPhoneItm_imgSms);
        // An icon missing from the layout leaves that action with no listener, and no error is
        // raised.
        if (view_imgCall != null) {
            view_imgCall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ContactDetailsPhone_.this.callNumber();
                }

            });
        }
        if (view_imgSms != null) {
            view_imgSms.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ContactDetailsPhone_.this.sendSms();
                }

            });
        }
        // Runs after all fields and listeners are set.
        bind();
    }

}
