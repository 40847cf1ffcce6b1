/*
 * Binds the sign-up pass-code screen: four code fields, an email field, a message text, a no-code
 * check box and a next button are stored in the parent's fields. Clicks and edits are routed to
 * parent methods. The layout frg_signup_passcode is inflated when the parent returns no view.
 * onCreate registers this object with its private notifier, and onViewCreated fires it so that
 * onViewChanged can look up views through findViewById, attach listeners and end with bind(). Five
 * @Subscribe overrides forward pass-code receipt, phone-confirmation and registration-confirmation
 * results from the Otto bus to the parent.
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
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mellaria.mobi.ws.events.PassCodeReceivedEvent;
import mellaria.mobi.ws.registration.events.RegisterConfirmFailedEvent;
import mellaria.mobi.ws.registration.events.RegisterConfirmSuccessEvent;

public final class SignUpPassCodeFragment_ extends SignUpPassCodeFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Has exactly one listener, this fragment, and fires from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is what makes init_ register with onViewChangedNotifier_ rather than with
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the old notifier keeps this fragment's notifier from collecting listeners that
        // belong to other objects.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups made before the view exists return null instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated unattached; the fragment manager adds the view to container.
            contentView_ = inflater.inflate(R.layout.frg_signup_passcode, container, false);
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
        // Each field is null if its id is absent, and bind() receives it that way.
        btnNext = ((Button) hasViews.findViewById(R.id.signUpPassCode_btnNext));
        ckbNoCode = ((CheckBox) hasViews.findViewById(R.id.signUpPasscode_ckbNoCode));
        edtCode1 = ((EditText) hasViews.findViewById(R.id.signUpPassCode_edtCode1));
        edtCode2 = ((EditText) hasViews.findViewById(R.id.signUpPassCode_edtCode2));
        edtCode3 = ((EditText) hasViews.findViewById(R.id.signUpPassCode_edtCode3));
        edtCode4 = ((EditText) hasViews.findViewById(R.id.signUpPassCode_edtCode4));
        edtEmail = ((EditText) hasViews.findViewById(R.id.signUpPassCode_edtEmail));
        // All fields are assigned before any listener is attached, so a listener firing early
        // still finds them set.
        txtMessage = ((TextView) hasViews.findViewById(R.id.signUpPassCode_txtMessage));
        {
            // Looks up the check box a second time; this is the same view held in ckbNoCode.
            View view = hasViews.findViewById(R.id.signUpPasscode_ckbNoCode);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // CheckBox toggles its checked state before the click listener runs, so
                        // checkBoxClicked sees the new state.
                        SignUpPassCodeFragment_.this.checkBoxClicked();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.signUpPassCode_btnNext);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The next button runs validate on the parent.
                        SignUpPassCodeFragment_.this.validate();
                    }
                });
            }
        }
        {
            // Fetches the code field as a TextView, which EditText extends. The watcher therefore
            // lands on the same view as edtCode1.
            final TextView view = ((TextView) hasViews.findViewById(R.id.signUpPassCode_edtCode1));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // onTextChanged fires for every change, typed or programmatic, so
                        // onEdtCode1 runs once per edit.
                        SignUpPassCodeFragment_.this.onEdtCode1();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.signUpPassCode_edtCode2));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Same pattern for the second field: each field reports to its own parent
                        // method, so the parent can tell which of the four changed.
                        SignUpPassCodeFragment_.this.onEdtCode2();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.signUpPassCode_edtCode3));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The third field's edits go to onEdtCode3.
                        SignUpPassCodeFragment_.this.onEdtCode3();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.signUpPassCode_edtCode4));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The fourth field's edits go to onEdtCode4.
                        SignUpPassCodeFragment_.this.onEdtCode4();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        // bind() comes last, after every field is assigned and every listener attached.
        bind();
    }

    @Override
    @Subscribe
    public void onPassCodeReceived(PassCodeReceivedEvent event) {
        // A received pass code arrives as a bus event and goes unchanged to the parent.
        super.onPassCodeReceived(event);
    }

    @Override
    @Subscribe
    public void onUpdatePhoneNumberConfirmedSuccess(UpdatePhoneNumberConfirmedSuccessEvent event) {
        // Phone-confirmation success and failure arrive as separate events, each forwarded to
        // super.
        super.onUpdatePhoneNumberConfirmedSuccess(event);
    }

    @Override
    @Subscribe
    public void onUpdatePhoneNumberConfirmedFailed(UpdatePhoneNumberConfirmedFailedEvent event) {
        super.onUpdatePhoneNumberConfirmedFailed(event);
    }

    @Override
    @Subscribe
    public void onRegisterConfirmSuccess(RegisterConfirmSuccessEvent event) {
        // Registration-confirmation results are forwarded the same way, one handler per outcome.
        super.onRegisterConfirmSuccess(event);
    }

    @Override
    @Subscribe
    public void onRegisterConfirmFailed(RegisterConfirmFailedEvent event) {
        super.onRegisterConfirmFailed(event);
    }
}
