/*
 * Binds the email sign-in screen: the email and password fields go into the parent's fields, and
 * taps on the join-us and register views call goToSignUp and register. The layout
 * frg_sign_in_email is used when the parent creates no view. The notifier registered in onCreate
 * is fired from onViewCreated, and onViewChanged then wires the views and calls bind(). Four
 * @Subscribe overrides pass GCM registration and GCM-id notification results from the Otto bus to
 * the parent.
 */
package mellaria.mobi.views.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class SignInEmailFragment_ extends SignInEmailFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier stays current only while init_ and super.onCreate run; the previous one is
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has stored a root, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The inflated view is returned unattached, because the fragment manager inserts it
            // into container.
            contentView_ = inflater.inflate(R.layout.frg_sign_in_email, container, false);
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
        // A null field here means the id is absent from the inflated layout.
        edtEmail = ((EditText) hasViews.findViewById(R.id.signInEmail_edtEmail));
        edtPassword = ((EditText) hasViews.findViewById(R.id.signInEmail_edtPassword));
        {
            // The join-us view is needed only for its click and is kept in a block-local variable.
            View view = hasViews.findViewById(R.id.signInEmail_joinUs);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Taps on join-us go to goToSignUp.
                        SignInEmailFragment_.this.goToSignUp();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.signInEmail_lytRegister);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Taps on the register layout call register on the parent.
                        SignInEmailFragment_.this.register();
                    }
                });
            }
        }
        // bind() runs once the fields are assigned and both clicks are wired.
        bind();
    }

    @Override
    @Subscribe
    public void onRegisterGcmSuccess(RegisterGcmSuccessEvent event) {
        // Success and failure of GCM registration arrive as separate event types and are forwarded
        // unchanged.
        super.onRegisterGcmSuccess(event);
    }

    @Override
    @Subscribe
    public void onNotifyGcmIdSucces(NotifyGcmIdSuccessEvent event) {
        // onNotifyGcmIdSucces keeps the parent's method name so that the override matches it.
        super.onNotifyGcmIdSucces(event);
    }

    @Override
    @Subscribe
    public void onGcmFail(RegisterGcmFailedEvent event) {
        super.onGcmFail(event);
    }

    @Override
    @Subscribe
    public void onNotifyGcmIdFailed(NotifyGcmIdFailedEvent event) {
        super.onNotifyGcmIdFailed(event);
    }
}
