/*
 * Sign-up screen that takes an email and password and walks the account through three stages:
 * server user registration, GCM registration, then telling the server the GCM id. The Next button
 * validates input, stores the credentials in shared prefs and calls runRegistrationProcess. That
 * method starts at the first stage whose done-flag is unset. Each success event on the bus sets
 * its stage's flag and starts the next stage, so a retry after a failure resumes where it stopped.
 * Once the last stage succeeds, SIGN_UP_USER_DONE is set and the phone number screen is shown.
 * Every failure event re-enables Next and hides the waiter.
 */
package mellaria.mobi.views.signup;

import android.widget.Button;
import android.widget.EditText;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.Date;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.CEMUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.EmailUtils;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.GcmUtils;
import mellaria.mobi.utils.Internet;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.PasswordUtils;
import mellaria.mobi.utils.RegistrationUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.views.events.ReplaceRootFragmentEvent;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.device.events.NotifyGcmIdFailedEvent;
import mellaria.mobi.ws.device.events.NotifyGcmIdSuccessEvent;
import mellaria.mobi.ws.gcm.events.RegisterGcmFailedEvent;
import mellaria.mobi.ws.gcm.events.RegisterGcmSuccessEvent;
import mellaria.mobi.ws.registration.RegistrationClient;
import mellaria.mobi.ws.registration.events.RegisterUserFailedEvent;
import mellaria.mobi.ws.registration.events.RegisterUserSuccessEvent;

/**
 *         Registers a user by email address.
 *         Requirements:
 *         1. Have Internet connection available
 *         2. Email address valid
 *         3. Password valid
 */

@EFragment(R.layout.frg_sign_up_email_password)
public class SignUpEmailPasswordFragment extends BaseFragment {

  @Inject
  protected RegistrationClient registrationClient;
  @Inject
  protected DeviceClient deviceClient;
  @ViewById(R.id.signUpEmail_edtEmail)
  protected EditText edtEmail;
  @ViewById(R.id.signUpEmail_edtPassword)
  protected EditText edtPassword;
  @ViewById(R.id.signUpEmail_btnNext)
  protected Button btnNext;

  /**
   * Prefix for every log line from this screen.
   */
  private final String TAG = "[SignUp][Email]";

  @AfterViews
  public void bind() {
    Logs.debug(TAG, "[bind]");

    // Runs before the prefs are read, so the whole sign-up flow from here on is logged to disk.
    RegistrationUtils.enableSignUpProcessLoggingToDisk(context);

    String email = SharedPrefs.getString(context, Prefs.USER_EMAIL);
    String password = SharedPrefs.getString(context, Prefs.USER_PASSWORD);
    // With no saved email, the device's main email is offered and the password stays blank; with a
    // saved email, both saved values are restored for a retry.
    if (StringUtils.isNullOrEmpty(email)) {
      email = EmailUtils.getMainEmail(context);
      if (!StringUtils.isNullOrEmpty(email)) {
        edtEmail.setText(email);
      }
    } else {
      edtEmail.setText(email);
      edtPassword.setText(password);
    }

    // The sign-up view event goes to Mixpanel unless MixpanelUtils says this user is excluded.
    if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
      MixpanelAPI mixpanelAPI =
          MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
      JSONObject props = new JSONObject();
      try {
        props.put("DateTime", new Date());
        props.put("Type", "email");
      } catch (JSONException e) {
        // A failed put is handed off and tracking still happens, with whatever properties were
        // added before the error.
        ExceptionsHandler.handle(e);
      }
      mixpanelAPI.track("[App][Reg] Sign up username", props);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Analytics.view(context, Analytics.VIEW_SIGNUP_EMAIL_PASSWORD);
    // Re-enabled on every resume because the success path never re-enables the button after
    // register disabled it.
    btnNext.setEnabled(true);
  }

  @Click(R.id.signUpEmailPassword_txtLoginBtn)
  public void goToLogin() {
    bus.post(new ReplaceRootFragmentEvent(new SignInEmailFragment_()));
  }

  /**
   * Try to register.
   * Validations:
   * 1. Internet available
   * 2. Email format correct
   * 3. Password requirements met
   */
  @Click(R.id.signUpEmail_btnNext)
  public void register() {
    // Disabled first to block repeat taps; every branch that fails validation turns it back on.
    btnNext.setEnabled(false);
    if (!Internet.isAvailable(context)) {
      showError(R.string.sign_up_internet_needed);
      btnNext.setEnabled(true);
    } else {
      // The email is lowercased before validation and before comparison with the stored value,
      // while the password is used exactly as typed.
      String email = edtEmail.getText().toString().toLowerCase();
      String password = edtPassword.getText().toString();
      if (!EmailUtils.isValid(email)) {
        showError(R.string.sign_common_email_incorrect_try_again);
        btnNext.setEnabled(true);
      } else if (!PasswordUtils.isValid(password)) {
        showError(R.string.sign_common_password_invalid);
        btnNext.setEnabled(true);
      } else {

        String HBUserId = SharedPrefs.getString(context, Prefs.USER_EMAIL);
        String HBPassword = SharedPrefs.getString(context, Prefs.USER_PASSWORD);
        if (!StringUtils.isNullOrEmpty(HBUserId) && !StringUtils.isNullOrEmpty(HBPassword)) {
          // Changed credentials after an earlier attempt overwrite the stored pair and clear the
          // stage flags, so the chain restarts with the new account; an identical pair keeps the
          // flags and resumes.
          if (!HBUserId.equals(email) || !HBPassword.equals(password)) {
            Logs.debug(TAG, "[register] Modified email/password combo for a second try at registration. Resetting registration as not done.");
            SharedPrefs.editString(context, Prefs.USER_EMAIL, email);
            SharedPrefs.editString(context, Prefs.USER_PASSWORD, password);
            RegistrationUtils.resetRegistrationAsNotDone(context);
          }
        } else {
          Logs.debug(TAG, "[register] First try new registration");
          SharedPrefs.editString(context, Prefs.USER_EMAIL, email);
          SharedPrefs.editString(context, Prefs.USER_PASSWORD, password);
        }

        // A user who finished every stage earlier skips straight to the phone number screen
        // without any network call.
        boolean isUserDone = SharedPrefs.getBoolean(context, Prefs.SIGN_UP_USER_DONE);
        if (isUserDone) {
          hideWaiter();
          bus.post(new ShowFragmentEvent(new SignUpPhoneNumberFragment_()));
        } else {
          runRegistrationProcess();
        }
      }
    }
  }

  /**
   * Reads the credentials back from prefs, so it relies on register having stored them. Example:
   * server and GCM stages done but notify not done leads only to notifyGcmId; each call's result
   * arrives later as a bus event handled below.
   */
  public void runRegistrationProcess() {
    showWaiter();
    final String HBUserId = SharedPrefs.getString(context, Prefs.USER_EMAIL);
    final String HBPassword = SharedPrefs.getString(context, Prefs.USER_PASSWORD);
    if (!RegistrationUtils.isServerUserRegistrationDone(context)) {
      Logs.debug(TAG, "[runRegistrationProcess()] email: " + HBUserId);
      registrationClient.registerUser(HBUserId, HBPassword);
    } else {
      if (!RegistrationUtils.isRegistrationGCMDone(context)) {
        GcmUtils.registerInBackground(getActivity(), bus);
      } else {
        if (!RegistrationUtils.isNotifyGCMDone(context)) {
          deviceClient.notifyGcmId(GcmUtils.getRegistrationId(getActivity()));
        } else {
          hideWaiter();
          bus.post(new ShowFragmentEvent(new SignUpPhoneNumberFragment_()));
        }
      }
    }
  }

  @Subscribe
  public void onRegisterUserSuccess(RegisterUserSuccessEvent event) {
    Logs.info(TAG, "Register onSuccess");
    // The flag is set before GCM starts, so a GCM failure followed by Next skips server
    // registration on the retry.
    RegistrationUtils.setServerUserRegistrationAsDone(context);
    // The account exists: arm the incomplete-registration reminders
    CEMUtils.resetRegistrationIncomplete(context);
    GcmUtils.registerInBackground(getActivity(), bus);
  }

  @Subscribe
  public void onRegisterGcmSuccess(RegisterGcmSuccessEvent event) {
    Logs.info(TAG, "Register GCM onSuccess");
    // Marked done before notifying, so a notify failure retries only the notify stage.
    RegistrationUtils.setRegistrationGCMAsDone(context);
    deviceClient.notifyGcmId(GcmUtils.getRegistrationId(getActivity()));
  }

  @Subscribe
  public void onRegisterGcmIdSuccess(NotifyGcmIdSuccessEvent event) {
    Logs.info(TAG, "Register GCMId onSuccess");
    RegistrationUtils.setNotifyGCMAsDone(context);
    Devices.setAsPrimary(context);
    // This final flag makes a later register call go straight to the phone number screen.
    SharedPrefs.editBoolean(getActivity(), Prefs.SIGN_UP_USER_DONE, true);
    bus.post(new ShowFragmentEvent(new SignUpPhoneNumberFragment_()));
    hideWaiter();
  }

  @Subscribe
  public void onRegisterUserFail(RegisterUserFailedEvent event) {
    // The server-registration flag stays unset here, so the next attempt calls registerUser again.
    Logs.error(TAG, "Register onFail event: " + event.getFailure().toString());
    btnNext.setEnabled(true);
    hideWaiter();
    // A conflict status shows the user-exists message and a bad request shows the incorrect-email
    // message; other failures get the builder's default toast.
    ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure())
        .withConflict(R.string.sign_up_user_already_exists)
        .withBadRequest(R.string.sign_common_email_incorrect_try_again)
        .build();
  }

  @Subscribe
  public void onGcmFail(RegisterGcmFailedEvent event) {
    Logs.error(TAG, "Register GCM onFail");
    // The server-registration flag is kept, so pressing Next again resumes at GCM registration.
    btnNext.setEnabled(true);
    hideWaiter();
    showError(R.string.sign_common_gcm_failed);
  }

  @Subscribe
  public void onRegisterGcmIdFail(NotifyGcmIdFailedEvent event) {
    Logs.error(TAG, "Register GCMId onFailed");
    // The GCM flag is kept, so the retry sends only the stored registration id.
    btnNext.setEnabled(true);
    hideWaiter();
    ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
  }
}
