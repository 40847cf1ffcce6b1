/*
 * Binds the email-and-password sign-up screen: it fills the parent's email, password and
 * next-button fields, and routes taps to goToLogin and register. The layout
 * frg_sign_up_email_password is inflated when the parent returns no view. The notifier registered
 * during onCreate fires in onViewCreated, and onViewChanged then does the lookups and calls
 * bind(). Six @Subscribe overrides forward user-registration, GCM-registration and GCM-id results
 * from the Otto bus to the parent.
 */
package mellaria.mobi.views.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.ws.device.events.NotifyGcmIdFailedEvent;
import mellaria.mobi.ws.device.events.NotifyGcmIdSuccessEvent;
import mellaria.mobi.ws.gcm.events.RegisterGcmFailedEvent;
import mellaria.mobi.ws.gcm.events.RegisterGcmSuccessEvent;
import mellaria.mobi.ws.registration.events.RegisterUserFailedEvent;
import mellaria.mobi.ws.registration.events.RegisterUserSuccessEvent;

public final class SignUpEmailPasswordFragment_ extends SignUpEmailPasswordFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this object on its own notifier only while init_ and super.onCreate run, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no root yet, lookups return null, and the guards in onViewChanged skip the listener
        // setup.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback inflation, used only when super.onCreateView returns null; the view is not
            // attached here.
            contentView_ = inflater.inflate(R.layout.frg_sign_up_email_password, container, false);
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
        edtEmail = ((EditText) hasViews.findViewById(R.id.signUpEmail_edtEmail));
        edtPassword = ((EditText) hasViews.findViewById(R.id.signUpEmail_edtPassword));
        // A missing next button leaves btnNext null for bind().
        btnNext = ((Button) hasViews.findViewById(R.id.signUpEmail_btnNext));
        {
            // The login link is needed only for its click, so it stays in a block-local variable.
            View view = hasViews.findViewById(R.id.signUpEmailPassword_txtLoginBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SignUpEmailPasswordFragment_.this.goToLogin();
                    }
                });
            }
        }
        {
            // Looks up signUpEmail_btnNext again instead of reusing btnNext; both refer to the
            // same view, so this listener is the one on btnNext.
            View view = hasViews.findViewById(R.id.signUpEmail_btnNext);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // A tap on next starts register on the parent.
                        SignUpEmailPasswordFragment_.this.register();
                    }
                });
            }
        }
        // Runs after both fields and clicks are set up.
        bind();
    }

    @Override
    @Subscribe
    public void onRegisterUserSuccess(RegisterUserSuccessEvent event) {
        // Each outcome has its own event type: user registration, GCM registration, and the GCM-id
        // notification handled below.
        super.onRegisterUserSuccess(event);
    }

    @Override
    @Subscribe
    public void onRegisterGcmSuccess(RegisterGcmSuccessEvent event) {
        super.onRegisterGcmSuccess(event);
    }

    @Override
    @Subscribe
    public void onRegisterGcmIdSuccess(NotifyGcmIdSuccessEvent event) {
        super.onRegisterGcmIdSuccess(event);
    }

    @Override
    @Subscribe
    public void onRegisterUserFail(RegisterUserFailedEvent event) {
        // The failure handlers mirror the success handlers one for one, each forwarding to super.
        super.onRegisterUserFail(event);
    }

    @Override
    @Subscribe
    public void onGcmFail(RegisterGcmFailedEvent event) {
        super.onGcmFail(event);
    }

    @Override
    @Subscribe
    public void onRegisterGcmIdFail(NotifyGcmIdFailedEvent event) {
        super.onRegisterGcmIdFail(event);
    }
}
