/*
 * Email sign-in screen for an existing account, driving a chain of asynchronous steps. register
 * validates the inputs, saves them and calls the login endpoint. A successful login starts GCM
 * registration, whose success event sends the registration id to the device endpoint. That
 * endpoint's success event marks every sign-up step done, starts a sync and replaces the activity
 * with MainActivity_. Every failure along the chain hides the waiter and shows an error, so the
 * waiter shown in register stays up until the chain ends.
 */
package mellaria.mobi.views.signup;

import android.content.Intent;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.EmailUtils;
import mellaria.mobi.utils.GcmUtils;
import mellaria.mobi.utils.Internet;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.PasswordUtils;
import mellaria.mobi.utils.RegistrationUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.utils.Toasts;
import mellaria.mobi.views.MainActivity_;
import mellaria.mobi.views.events.ReplaceActivityEvent;
import mellaria.mobi.views.events.ReplaceRootFragmentEvent;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.authentication.AuthenticationClientMellaRia;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.device.events.NotifyGcmIdFailedEvent;
import mellaria.mobi.ws.device.events.NotifyGcmIdSuccessEvent;
import mellaria.mobi.ws.gcm.events.RegisterGcmFailedEvent;
import mellaria.mobi.ws.gcm.events.RegisterGcmSuccessEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.frg_sign_in_email)
public class SignInEmailFragment extends BaseFragment {

	private final String TAG = "[SignIn][Email]";

	@Inject
	protected AuthenticationClientMellaRia authenticationClient;

	@Inject
	protected DeviceClient deviceClient;

	@ViewById(R.id.signInEmail_edtEmail)
	protected EditText edtEmail;

	@ViewById(R.id.signInEmail_edtPassword)
	protected EditText edtPassword;

	@AfterViews
	public void bind() {
        /*
		 * Flag sign-in as in progress
		 */
		Prefs.editBoolean(context, Prefs.SIGNING_IN, true);

        /*
         * Try to pre-fill email and password if needed
         */
        String existingEmail = SharedPrefs.getString(context, Prefs.USER_EMAIL);
        String existingPassword = SharedPrefs.getString(context, Prefs.USER_PASSWORD);

        // A stored email restores both fields. Without one, only the device's main email is
        // offered and the password field stays empty.
        if (StringUtils.isNullOrEmpty(existingEmail)) {
            existingEmail = EmailUtils.getMainEmail(context);
            // If we have found an email address in device, use it as starter
            if (!StringUtils.isNullOrEmpty(existingEmail)) {
                edtEmail.setText(existingEmail);
            }
        } else {
            edtEmail.setText(existingEmail);
            edtPassword.setText(existingPassword);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
        Analytics.view(context, Analytics.VIEW_SIGNIN_EMAIL);

		// Do not allow user to change input if he has already signed in
		if (SharedPrefs.getBoolean(context, Prefs.SIGN_IN_DONE)) {
			edtEmail.setEnabled(false);
			edtPassword.setEnabled(false);
		} else {
			edtEmail.setEnabled(true);
			edtPassword.setEnabled(true);
		}
	}

	@Click(R.id.signInEmail_joinUs)
	public void goToSignUp() {
		bus.post(new ReplaceRootFragmentEvent(new SignUpEmailPasswordFragment_()));
	}

	@Click(R.id.signInEmail_lytRegister)
	public void register() {

		String email = edtEmail.getText().toString().toLowerCase();
		String password = edtPassword.getText().toString();

		// The checks run in order and only the first failure is reported: no connection, then an
		// invalid email, then an invalid password.
		if (!Internet.isAvailable(context)) {
			showError(R.string.sign_in_internet_needed);
		}
		// Is Email correct?
		else if (!EmailUtils.isValid(email)) {
			showError(R.string.sign_common_email_incorrect_try_again);
		}
		// Is password correct?
		else if (!PasswordUtils.isValid(password)) {
			showError(R.string.sign_common_password_invalid);
		} else {
			// Save email and password
			SharedPrefs.editString(context, Prefs.USER_EMAIL, email);
			SharedPrefs.editString(context, Prefs.USER_PASSWORD, password);

			// The waiter stays visible after login succeeds; only a later failure or the final
			// device-notification success hides it.
			showWaiter();
			// Let the server check the typed email and password, not a session left by a sign-up
			APIUtils.cancelAuthentication(context);
			authenticationClient.login(new CommonCallback<AuthenticationSession>(context,
					new Callback<AuthenticationSession>() {

						// Login success only starts GCM registration on this bus; this screen
						// continues when a RegisterGcm success or failure event arrives.
						@Override
						public void success(AuthenticationSession authenticationSession, Response response) {
							// Register GCM
							GcmUtils.registerInBackground(getActivity(), bus);
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							// The saved email and password are kept after a login failure, so bind
							// pre-fills them the next time this screen is shown.
							hideWaiter();
							Toasts.error(context, R.string.error_auth);
						}
					}));
		}
	}

	/**
	 * Second step: records that GCM registration is done, then sends the stored registration id to
	 * the device endpoint, whose outcome comes back as a NotifyGcmId event.
	 */
	@Subscribe
	public void onRegisterGcmSuccess(RegisterGcmSuccessEvent event) {
		Logs.info(TAG, "Register GCM onSuccess : ");
		// Save GCM registration status
		RegistrationUtils.setRegistrationGCMAsDone(context);
		String registrationId = GcmUtils.getRegistrationId(getActivity());
		deviceClient.notifyGcmId(registrationId);
	}

	/**
	 * Final step: marks all four sign-up stages done and ends the signing-in state begun in bind.
	 * It then starts a full sync and hands the new activity intent to the bus.
	 */
	@Subscribe
	public void onNotifyGcmIdSucces(NotifyGcmIdSuccessEvent event) {
		Logs.info(TAG, "notify GCM onSuccess : ");
		hideWaiter();
		// Update GCM notification flag
		RegistrationUtils.setNotifyGCMAsDone(context);
        // Flag every step as done
        Prefs.editBoolean(context, Prefs.SIGN_UP_USER_DONE, true);
        Prefs.editBoolean(context, Prefs.SIGN_UP_PHONE_DONE, true);
        Prefs.editBoolean(context, Prefs.SIGN_UP_PASS_CODE_DONE, true);
        Prefs.editBoolean(context, Prefs.SIGN_UP_WORKFLOW_DONE, true);
		RegistrationUtils.setIsSigningIn(context, false);
		// A signed-in device is never the primary device
		Devices.forceSetAsNotPrimary(context);
		// Start sync manually
		SyncUtils.syncAllNow(context);
		// Update UI
		Intent intent = new Intent(context, MainActivity_.class);
		// Clear top to allow calling finish on all actives when a new instance of current activity is started
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		bus.post(new ReplaceActivityEvent(intent));
	}

	/**
	 * Ends the wait with a GCM-specific error and leaves the signing-in state as it is. Tapping
	 * register again restarts the whole chain from login.
	 */
	@Subscribe
	public void onGcmFail(RegisterGcmFailedEvent event) {
		Logs.error(TAG, "Register GCM onFail");
		hideWaiter();
		showError(R.string.sign_common_gcm_failed);
	}

	@Subscribe
	public void onNotifyGcmIdFailed(NotifyGcmIdFailedEvent event) {
		Logs.error(TAG, "[onNotifyGcmIdFailed] Failure: " + event.getFailure());
		hideWaiter();
        // The failure carried by the event is turned into a toast through ClientFailure's builder.
        ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
	}

}
