/*
 * Extends SignUpPhoneNumberFragment to supply its layout, find its widgets, route clicks and text
 * changes to the parent's methods, and re-declare the parent's bus handlers. onCreate registers
 * this object as a listener on its own OnViewChangedNotifier. onCreateView keeps the root view,
 * and onViewCreated then fires the notifier, which calls onViewChanged. onViewChanged fills the
 * widget fields and attaches the listeners before it calls bind(), so bind always sees the fields
 * set. findViewById searches only the stored root view, so it has nothing to search until
 * onCreateView has run.
 */
package mellaria.mobi.views.signup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.views.signup.events.TermsAcceptedEvent;
import mellaria.mobi.views.signup.events.TermsDeclinedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberSuccessEvent;
import mellaria.mobi.ws.util.events.GetCountryIsoCodeFailedEvent;
import mellaria.mobi.ws.util.events.GetCountryIsoCodeSuccessEvent;

public final class SignUpPhoneNumberFragment_ extends SignUpPhoneNumberFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Owned by this fragment; onCreate makes it the current notifier only long enough for init_ to
     * register this listener on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view kept from onCreateView; findViewById searches only below it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after
        // super.onCreate; otherwise later registrations would keep landing on this fragment's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration has to happen while this fragment's notifier is current, and before
        // super.onCreate, so the listener is in place before any view exists.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null until onCreateView has run, so lookups made earlier get null rather than an
        // exception.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; the layout below is inflated only when the parent
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.frg_sign_up_phone_number, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so onViewChanged and bind come after any setup
        // the parent does there.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned even when a lookup returns null, because casting null succeeds;
        // a missing id leaves its field null.
        btnFlag = ((ImageView) hasViews.findViewById(R.id.signUpPhone_btnFlag));
        txtPhonePrefix = ((TextView) hasViews.findViewById(R.id.signUpPhone_txtPhonePrefix));
        edtPhone = ((EditText) hasViews.findViewById(R.id.signUpPhone_edtPhone));
        btnNext = ((Button) hasViews.findViewById(R.id.signUpPhone_btnNext));
        ckbTermsAndConditions = ((CheckBox) hasViews.findViewById(R.id.signUpPhone_ckbTermsAndConditions));
        {
            // Each listener is attached only if its view exists, so a layout without one of these
            // ids is skipped without error.
            View view = hasViews.findViewById(R.id.signUpPhone_btnNext);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignUpPhoneNumberFragment_.this.register();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.signUpPhone_btnFlag);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignUpPhoneNumberFragment_.this.chooseCountry();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.signUpPhone_btnTermsAndConditions);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignUpPhoneNumberFragment_.this.showTermsAndConditions();
                    }
                });
            }
        }
        {
            // A click listener, not a checked-change listener, so only a user tap calls
            // termsAndConditionsCheckBox; calling setChecked from code does not.
            View view = hasViews.findViewById(R.id.signUpPhone_ckbTermsAndConditions);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignUpPhoneNumberFragment_.this.termsAndConditionsCheckBox();
                    }
                });
            }
        }
        {
            // Same id as edtPhone, cast to TextView, its superclass, which is enough to attach the
            // watcher.
            final TextView view = ((TextView) hasViews.findViewById(R.id.signUpPhone_edtPhone));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Fires on every edit with the full current text, so each typed or deleted
                        // character calls textChangeGetNewFlag once.
                        SignUpPhoneNumberFragment_.this.textChangeGetNewFlag(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        // Called last, once every field and listener is set.
        bind();
    }

    @Override
    @Subscribe
    public void onUpdatePhoneNumberSuccess(UpdatePhoneNumberSuccessEvent event) {
        super.onUpdatePhoneNumberSuccess(event);
    }

    @Override
    @Subscribe
    public void onUpdatePhoneNumberFailed(UpdatePhoneNumberFailedEvent event) {
        super.onUpdatePhoneNumberFailed(event);
    }

    @Override
    @Subscribe
    public void onCountryIsoCodeSuccess(GetCountryIsoCodeSuccessEvent event) {
        super.onCountryIsoCodeSuccess(event);
    }

    @Override
    @Subscribe
    public void onCountryIsoCodeFailed(GetCountryIsoCodeFailedEvent event) {
        super.onCountryIsoCodeFailed(event);
    }

    @Override
    @Subscribe
    public void onDeclineTerms(TermsDeclinedEvent event) {
        super.onDeclineTerms(event);
    }

    @Override
    @Subscribe
    public void onAcceptedTerms(TermsAcceptedEvent event) {
        super.onAcceptedTerms(event);
    }
}
