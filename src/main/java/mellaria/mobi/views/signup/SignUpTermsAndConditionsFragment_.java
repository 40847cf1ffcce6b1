/*
 * Extends SignUpTermsAndConditionsFragment to inflate frg_sign_up_terms_and_conditions when the
 * parent supplies no view, fill the WebView field, and send the decline and next buttons to the
 * parent's decline() and next(). It keeps the same order as the phone number screen: onCreate
 * registers this listener on its own notifier, and onViewCreated fires that notifier.
 * onViewChanged then sets the field and listeners before calling bind().
 */
package mellaria.mobi.views.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;

public final class SignUpTermsAndConditionsFragment_ extends SignUpTermsAndConditionsFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so this fragment's notifier
        // receives only its own registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // No content view exists before onCreateView, so lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; the layout is inflated only when the parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_sign_up_terms_and_conditions, container, false);
        }
        return contentView_;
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
        // Assigned even if the id is absent, in which case the field stays null when bind runs.
        wbvTermsAndConditions = ((WebView) hasViews.findViewById(R.id.signUpTerms_wbvTermsAndConditions));
        {
            // A button missing from the layout gets no listener and raises no error.
            View view = hasViews.findViewById(R.id.signUpTerms_btnDecline);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignUpTermsAndConditionsFragment_.this.decline();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.signUpTerms_btnNext);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignUpTermsAndConditionsFragment_.this.next();
                    }
                });
            }
        }
        // Runs after the WebView field and both listeners are set.
        bind();
    }
}
