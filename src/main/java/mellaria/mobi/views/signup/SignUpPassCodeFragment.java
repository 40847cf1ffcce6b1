/*
 * Drives the pass code step of sign-up: it fills four one-character fields from a saved code or a
 * bus event, and keeps the next button enabled only when all four are filled or the no-code box is
 * ticked. Confirmation runs in two stages through bus events: deviceClient.confirmPhoneNumber
 * answers with a success event that triggers registrationClient.confirmAccount, whose success
 * event opens the main screen; with the no-code box ticked the first stage is skipped. Either
 * failure re-enables the button, uploads the log file, and on an unauthorized reply resets
 * registration and returns to the e-mail and password step. Opening the app marks registration
 * done, cancels the incomplete-registration alarms, starts a full sync and replaces the activity.
 */
package mellaria.mobi.views.signup;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.Date;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.utils.AlarmUtils;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Internet;
import mellaria.mobi.utils.LogUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.Notifications;
import mellaria.mobi.utils.RegistrationUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.utils.Toasts;
import mellaria.mobi.views.MainActivity;
import mellaria.mobi.views.MainActivity_;
import mellaria.mobi.views.events.ReplaceActivityEvent;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mellaria.mobi.ws.events.PassCodeReceivedEvent;
import mellaria.mobi.ws.registration.RegistrationClient;
import mellaria.mobi.ws.registration.events.RegisterConfirmFailedEvent;
import mellaria.mobi.ws.registration.events.RegisterConfirmSuccessEvent;

/**
 * Sign-up step that takes the four-digit pass code, or the "no code" path, and confirms
 * the phone and then the account.
 */
@EFragment(R.layout.frg_signup_passcode)
public class SignUpPassCodeFragment extends BaseFragment {

    /**
     * Prefix for every debug log line written by this fragment.
     */
    private final String TAG = "[SignUp][PassCode]";

    /**
     * Filled by the generated inject adapter, not by the view annotations; used only by
     * confirmAccount.
     */
    @Inject
    protected RegistrationClient registrationClient;
    /**
     * Used only to confirm the phone number with the typed code.
     */
    @Inject
    protected DeviceClient deviceClient;

    @ViewById(R.id.signUpPassCode_btnNext)
    protected Button btnNext;

    @ViewById(R.id.signUpPasscode_ckbNoCode)
    protected CheckBox ckbNoCode;

    @ViewById(R.id.signUpPassCode_edtCode1)
    protected EditText edtCode1;
    @ViewById(R.id.signUpPassCode_edtCode2)
    protected EditText edtCode2;
    @ViewById(R.id.signUpPassCode_edtCode3)
    protected EditText edtCode3;
    @ViewById(R.id.signUpPassCode_edtCode4)
    protected EditText edtCode4;
    @ViewById(R.id.signUpPassCode_edtEmail)
    protected EditText edtEmail;
    @ViewById(R.id.signUpPassCode_txtMessage)
    protected TextView txtMessage;

    /**
     * Runs once the view fields are bound, so the views can be written here; it turns on disk
     * logging for sign-up, pre-fills the stored e-mail and any saved pass code, and sends a
     * tracking event unless the user is excluded.
     */
    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind] start");

        RegistrationUtils.enableSignUpProcessLoggingToDisk(context);

        final String email = SharedPrefs.getString(context, Prefs.USER_EMAIL);
        edtEmail.setText(email);

        //if we have the pass code saved, fill it
        final String savedPassCode = SharedPrefs.getString(context, Prefs.REGISTRATION_PASSCODE);
        // A missing or empty saved code leaves the four fields as they are.
        if(!StringUtils.isNullOrEmpty(savedPassCode)) {
            fillPassCode(savedPassCode);
        }

        if(!MixpanelUtils.ignoreUserForMixpanel(context)) {
            final MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
            final JSONObject props = new JSONObject();
            try {
                props.put("DateTime", new Date());
            } catch (JSONException ex) {
                // A failed put is handled here and the event is still tracked, only without the
                // time property.
                ExceptionsHandler.handle(ex);
            }
            mixpanelAPI.track("[App][Reg] Sign up passcode", props);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //if the pass code is already filled, we enable the button next
        enableButtonIfPassCodeFilled();

        // The fields may already hold a saved or received code, so the button state is recomputed
        // each time the fragment resumes.
        Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SIGNUP_PASSCODE);
    }

    /**
     * Writes one character per field from the start of the code; only the first four are used, and
     * a code of three or fewer characters changes nothing. For "4821" the fields get 4, 8, 2 and
     * 1, and each setText also fires that field's text-change handler, which moves the focus
     * along.
     */
    private void fillPassCode(final String passCode) {
        Logs.debug(TAG, "[fillPassCode]");

        final char[] passCodeDigits = passCode.toCharArray();
        if(passCodeDigits.length > 3) {
            Logs.debug(TAG, "[fillPassCode] Filling passcode");
            //here we have the 4 digits passcode
            edtCode1.setText(passCodeDigits[0] + "");
            edtCode2.setText(passCodeDigits[1] + "");
            edtCode3.setText(passCodeDigits[2] + "");
            edtCode4.setText(passCodeDigits[3] + "");

            //now we change the message to tell the user the code was received
            txtMessage.setText(R.string.sign_up_passcode_message_code_received);
            btnNext.setEnabled(true);
        }
    }

    /**
     * True only when each field holds exactly one character; an empty field, or one holding two
     * characters, makes it false.
     */
    private boolean isPassCodeFilled() {
        boolean passCode1 = edtCode1.getText().toString().length() == 1;
        boolean passCode2 = edtCode2.getText().toString().length() == 1;
        boolean passCode3 = edtCode3.getText().toString().length() == 1;
        boolean passCode4 = edtCode4.getText().toString().length() == 1;

        return passCode1 && passCode2 && passCode3 && passCode4;
    }

    /**
     * If one EditText has one character, we move the focus to the next one.
     */
    @TextChange(R.id.signUpPassCode_edtCode1)
    void onEdtCode1() {
        if(edtCode1.getText().toString().length() == 1) {
            edtCode2.requestFocus();
        }

        enableButtonIfPassCodeFilled();
    }

    @TextChange(R.id.signUpPassCode_edtCode2)
    void onEdtCode2() {
        if(edtCode2.getText().toString().length() == 1) {
            edtCode3.requestFocus();
        }

        enableButtonIfPassCodeFilled();
    }

    @TextChange(R.id.signUpPassCode_edtCode3)
    void onEdtCode3() {
        if(edtCode3.getText().toString().length() == 1) {
            edtCode4.requestFocus();
        }

        enableButtonIfPassCodeFilled();
    }

    @TextChange(R.id.signUpPassCode_edtCode4)
    void onEdtCode4() {
        // The last field has no next field to focus, so the soft keyboard is hidden instead.
        if(edtCode4.getText().toString().length() == 1) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtCode4.getWindowToken(), 0);
        }

        enableButtonIfPassCodeFilled();
    }

    /**
     * The button state follows the four fields and the "no code" box.
     */
    private void enableButtonIfPassCodeFilled() {
        // A ticked "no code" box lets the user go on with the fields empty.
        if(isPassCodeFilled() || ckbNoCode.isChecked()) {
            btnNext.setEnabled(true);
        } else {
            btnNext.setEnabled(false);
        }
    }

    /**
     * Lets a code delivered on the bus fill the fields while this fragment is subscribed; an empty
     * code is ignored.
     */
    @Subscribe
    public void onPassCodeReceived(final PassCodeReceivedEvent event) {
        Logs.debug(TAG, "[onPassCodeReceived] Pass code received");
        if(!StringUtils.isNullOrEmpty(event.getPassCode())) {
            fillPassCode(event.getPassCode());
        }
    }

    /**
     * The "There's no code" check box lets the user go on without entering the pass code.
     */
    @Click(R.id.signUpPasscode_ckbNoCode)
    public void checkBoxClicked() {
        // Ticking disables the fields and message and forces the button on with its no-code label;
        // unticking restores them and lets the field contents decide the button state again.
        if(ckbNoCode.isChecked()) {
            edtCode1.setEnabled(false);
            edtCode2.setEnabled(false);
            edtCode3.setEnabled(false);
            edtCode4.setEnabled(false);
            txtMessage.setEnabled(false);
            btnNext.setText(R.string.sign_up_passcode_button_no_code);
            btnNext.setEnabled(true);
        } else {
            edtCode1.setEnabled(true);
            edtCode2.setEnabled(true);
            edtCode3.setEnabled(true);
            edtCode4.setEnabled(true);
            txtMessage.setEnabled(true);
            btnNext.setText(R.string.sign_up_passcode_button);
            enableButtonIfPassCodeFilled();
        }
    }

    @Click(R.id.signUpPassCode_btnNext)
    public void validate() {
        // Disabled first so a second tap cannot send a second request; the error branches below
        // and the failure handlers turn it back on.
        btnNext.setEnabled(false);

        // Without a connection nothing is sent and no waiter is shown.
        if(!Internet.isAvailable(context)) {
            showError(R.string.sign_up_internet_needed);
            btnNext.setEnabled(true);
        } else {
            showWaiter();

            if(ckbNoCode.isChecked()) {
                //confirm the account without checking the pass code
                confirmAccount();

            } else {
                // The fields are joined without calling isPassCodeFilled, so only the total length
                // is checked: fields 1, 2, 3 and an empty fourth give "123", length 3, which shows
                // the warning instead of sending.
                final String passCode = edtCode1.getText().toString() +
                        edtCode2.getText().toString() +
                        edtCode3.getText().toString() +
                        edtCode4.getText().toString();

                if (passCode.length() != 4) {
                    Toasts.warn(context, R.string.sign_up_passcode_empty);
                    btnNext.setEnabled(true);

                } else {
                    // The answer arrives asynchronously as one of the UpdatePhoneNumberConfirmed
                    // events handled below.
                    deviceClient.confirmPhoneNumber(passCode);
                }
            }
        }
    }

    @Subscribe
    public void onUpdatePhoneNumberConfirmedSuccess(final UpdatePhoneNumberConfirmedSuccessEvent event) {
        Logs.debug(TAG, "[onUpdatePhoneNumberConfirmedSuccess]");
        // The phone is confirmed, so the account stage starts; the waiter stays up until that
        // answer arrives.
        confirmAccount();
    }

    @Subscribe
    public void onUpdatePhoneNumberConfirmedFailed(final UpdatePhoneNumberConfirmedFailedEvent event) {
        btnNext.setEnabled(true);

        Logs.debug(TAG, "[onUpdatePhoneNumberConfirmedFailed]");
        Logs.debug(TAG, "[onUpdatePhoneNumberConfirmedFailed] Sending log file..");
        //send the log file to check it later
        LogUtils.sendLogFile(context, false, false);

        // An unauthorized failure is treated as an expired session: registration is reset and the
        // flow restarts at the first step. Any other failure is shown as a toast built from the
        // failure itself.
        if(event.getFailure().getType() == ClientFailure.Type.UNAUTHORIZED) {
            RegistrationUtils.resetRegistrationAsNotDone(context);

            hideWaiter();
            Toasts.warn(context, R.string.sign_up_session_expired);
            // go to the first fragment of the signup process
            bus.post(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));
        } else {
            hideWaiter();
            ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
        }
    }

    @Subscribe
    public void onRegisterConfirmSuccess(final RegisterConfirmSuccessEvent event) {
        Logs.debug(TAG, "[onRegisterConfirmSuccess]");
        openTheApp();
    }

    @Subscribe
    public void onRegisterConfirmFailed(final RegisterConfirmFailedEvent event) {
        btnNext.setEnabled(true);

        Logs.debug(TAG, "[onRegisterConfirmFailed]");
        Logs.debug(TAG, "[onRegisterConfirmFailed] Sending log file..");
        //send the log file to check it later
        LogUtils.sendLogFile(context, false, false);

        if(event.getFailure().getType() == ClientFailure.Type.UNAUTHORIZED) {
            RegistrationUtils.resetRegistrationAsNotDone(context);

            hideWaiter();
            Toasts.warn(context, R.string.sign_up_session_expired);
            // go to the first fragment of the signup process
            bus.post(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));
        } else {
            hideWaiter();
            ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
        }
    }

    private void confirmAccount() {
        // Reads the e-mail kept in shared preferences; the server's answer comes back as a
        // RegisterConfirm event.
        final String email = SharedPrefs.getString(context, Prefs.USER_EMAIL);
        registrationClient.confirmAccount(email);
    }

    /**
     * Called only after the account is confirmed; completion is recorded and reminders are cleared
     * before leaving, so incomplete-registration notices and alarms no longer apply to this user.
     */
    private void openTheApp() {
        //alias the Mixpanel user with the email
        final String email = SharedPrefs.getString(context, Prefs.USER_EMAIL);
        // Aliasing is skipped for an empty e-mail or an excluded user.
        if(!StringUtils.isNullOrEmpty(email) && !MixpanelUtils.ignoreUserForMixpanel(context)) {
            MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token)).alias(email, null);
        }

        //show the initial sync period status in the notifications bar
        Notifications.showInitialBackupSync(context);

        // Completion is recorded both as the pass code step flag and as the overall registration
        // workflow state.
        SharedPrefs.editBoolean(getActivity(), Prefs.SIGN_UP_PASS_CODE_DONE, true);
        RegistrationUtils.setRegistrationWorkflowAsDone(context);

        SharedPrefs.editLong(getActivity(), Prefs.CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION, 0L);

        SharedPrefs.editLong(getActivity(), Prefs.CEM_OPEN_APP_FIRST_TIME_LOGGED_IN, 0L);

        //mark the incomplete registration reminders as already shown/sent
        SharedPrefs.editBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_APP_OPEN_CLOSE_NO_REGISTRATION, true);

        SharedPrefs.editBoolean(context, Prefs.CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION, true);

        SharedPrefs.editBoolean(context, Prefs.CEM_EMAIL_SENT_REGISTRATION_INCOMPLETE, true);

        // Each reminder alarm is cancelled only when it is currently set.
        final boolean receiveReminderAboutIncompleteRegistration =
                AlarmUtils.isAlarmActivated(context, AlarmUtils.AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION);
        if(receiveReminderAboutIncompleteRegistration) {
            //cancel the reminder alarm
            AlarmUtils.cancelAlarm(context, AlarmUtils.AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION);
        }

        final boolean receiveEmailAboutIncompleteRegistration =
                AlarmUtils.isAlarmActivated(context, AlarmUtils.AlarmType.EMAIL_CEM_INCOMPLETE_REGISTRATION);
        if(receiveEmailAboutIncompleteRegistration) {
            //cancel the reminder alarm
            AlarmUtils.cancelAlarm(context, AlarmUtils.AlarmType.EMAIL_CEM_INCOMPLETE_REGISTRATION);
        }

        //start a full sync before opening the main view
        SyncUtils.fullSyncAllNow(context);

        final Intent intent = new Intent(context, MainActivity_.class);

        // The extra is passed as the string "true" rather than as a boolean value.
        intent.putExtra(MainActivity.EXTRA_NOTIFICATIONS_MESSAGES_THREADS, "true");

        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity instance
        // in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        hideWaiter();
        // The activity swap is requested over the bus rather than started here; the waiter is
        // hidden just before it.
        bus.post(new ReplaceActivityEvent(intent));
    }
}
