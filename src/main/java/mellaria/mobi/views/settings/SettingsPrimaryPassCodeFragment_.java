/*
 * Binds the primary pass-code settings screen to its parent class. It inflates
 * frg_settings_primary_passcode when the parent supplies no view, then copies the title, four code
 * fields and two buttons into the parent's fields. It also routes clicks and text edits to the
 * parent's methods. During onCreate this object is registered with its own notifier; onViewCreated
 * then fires that notifier, which calls onViewChanged to look up views through findViewById and
 * ends with bind(). The @Subscribe overrides expose the parent's resend, confirm and
 * pass-code-received handlers to the Otto bus, and each passes the event straight to super.
 */
package mellaria.mobi.views.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberReSendPassCodeFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberReSendPassCodeSuccessEvent;
import mellaria.mobi.ws.events.PassCodeReceivedEvent;

public final class SettingsPrimaryPassCodeFragment_ extends SettingsPrimaryPassCodeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Its only listener is this fragment. It fires once for each view that is created, from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the current view tree. It is null before onCreateView and after onDestroyView, and
     * findViewById depends on it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this object's notifier the target of static registrations and
        // returns the one it displaced, so init_ below attaches the listener to
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs while the swap is still in place, so any listener the parent
        // registers here joins the same notifier.
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier stops later registrations by other components from
        // landing on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null instead of throwing when no view exists. That is why every lookup in
        // onViewChanged is followed by a null check.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent wins; the layout is inflated only when the parent
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself; attaching here as well would add it twice.
            contentView_ = inflater.inflate(R.layout.frg_settings_primary_passcode, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the destroyed view tree be collected. It also makes
        // findViewById return null until the view is recreated.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so views are bound only once the parent has
        // handled the new view. The notifier calls onViewChanged with this object as the source of
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast yields null if the id is not in the inflated layout, and the listener blocks
        // below then skip that view.
        txtTitle = ((TextView) hasViews.findViewById(R.id.settingsPrimaryPassCode_txtTitle));
        edtCode1 = ((EditText) hasViews.findViewById(R.id.settingsPrimaryPassCode_edtCode1));
        edtCode2 = ((EditText) hasViews.findViewById(R.id.settingsPrimaryPassCode_edtCode2));
        edtCode3 = ((EditText) hasViews.findViewById(R.id.settingsPrimaryPassCode_edtCode3));
        edtCode4 = ((EditText) hasViews.findViewById(R.id.settingsPrimaryPassCode_edtCode4));
        btnNext = ((Button) hasViews.findViewById(R.id.settingsPrimaryPassCode_btnNext));
        btnResendPassCode = ((Button) hasViews.findViewById(R.id.settingsPrimaryPassCode_btnResendPassCode));
        if (btnResendPassCode != null) {
            btnResendPassCode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each view is checked on its own, so resend still works even if other views
                    // are absent.
                    SettingsPrimaryPassCodeFragment_.this.reSendPassCode();
                }

            });
        }
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsPrimaryPassCodeFragment_.this.validate();
                }

            });
        }
        if (edtCode1 != null) {
            edtCode1.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // onTextChanged fires on every change to the field, whether typed or set from
                    // code, so onEdtCode1 runs once per edit.
                    SettingsPrimaryPassCodeFragment_.this.onEdtCode1();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        }
        if (edtCode2 != null) {
            edtCode2.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    SettingsPrimaryPassCodeFragment_.this.onEdtCode2();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        }
        if (edtCode3 != null) {
            edtCode3.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    SettingsPrimaryPassCodeFragment_.this.onEdtCode3();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        }
        if (edtCode4 != null) {
            edtCode4.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    SettingsPrimaryPassCodeFragment_.this.onEdtCode4();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        }
        // bind() comes last so that it sees every view field assigned and every listener attached.
        bind();
    }

    @Override
    @Subscribe
    public void onReSendPassCodeFail(UpdatePhoneNumberReSendPassCodeFailedEvent event) {
        // The @Subscribe override marks the parent's handler for the Otto bus and forwards the
        // event unchanged.
        super.onReSendPassCodeFail(event);
    }

    @Override
    @Subscribe
    public void onReSendPassCodeSuccess(UpdatePhoneNumberReSendPassCodeSuccessEvent event) {
        super.onReSendPassCodeSuccess(event);
    }

    @Override
    @Subscribe
    public void onPassCodeSuccess(UpdatePhoneNumberConfirmedSuccessEvent event) {
        // Confirmation success and failure arrive as separate event types, so the parent gets one
        // call per outcome.
        super.onPassCodeSuccess(event);
    }

    @Override
    @Subscribe
    public void onPassCodeFailed(UpdatePhoneNumberConfirmedFailedEvent event) {
        super.onPassCodeFailed(event);
    }

    @Override
    @Subscribe
    public void onPassCodeReceived(PassCodeReceivedEvent event) {
        super.onPassCodeReceived(event);
    }

}
