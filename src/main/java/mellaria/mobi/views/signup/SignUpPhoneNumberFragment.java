/*
 * Runs the phone-number step of sign-up. It fills the form with a stored country and number, lets
 * the user pick a country, and asks the server for the country when a long number has none. On
 * Next it checks the input, stores the full number and sends it to the server. Country, number and
 * progress flags live in SharedPrefs, which later steps also use. Changing the country or editing
 * the number clears the phone and passcode progress flags, so those steps run again. Server
 * replies come back as bus events to the @Subscribe methods, which move on to the passcode step,
 * go back to the email/password step when the session has expired, or show a toast.
 */
package mellaria.mobi.views.signup;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import mellaria.mobi.model.supportedcountry.SupportedCountry;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Internet;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.PhoneUtils;
import mellaria.mobi.utils.RegistrationUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.utils.SupportedCountries;
import mellaria.mobi.utils.Toasts;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.views.signup.events.TermsAcceptedEvent;
import mellaria.mobi.views.signup.events.TermsDeclinedEvent;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberSuccessEvent;
import mellaria.mobi.ws.util.UtilClient;
import mellaria.mobi.ws.util.events.GetCountryIsoCodeFailedEvent;
import mellaria.mobi.ws.util.events.GetCountryIsoCodeSuccessEvent;

@EFragment(R.layout.frg_sign_up_phone_number)
public class SignUpPhoneNumberFragment extends BaseFragment {
	
	private final String TAG = "[SignUp][PhoneNumber]";
	
	@ViewById(R.id.signUpPhone_btnFlag)					protected ImageView btnFlag;
	@ViewById(R.id.signUpPhone_txtPhonePrefix)	protected TextView txtPhonePrefix;
	@ViewById(R.id.signUpPhone_edtPhone)				protected EditText edtPhone;
	@ViewById(R.id.signUpPhone_btnNext)					protected Button btnNext;
	@ViewById(R.id.signUpPhone_ckbTermsAndConditions)	protected CheckBox ckbTermsAndConditions;
	
	@Inject protected DeviceClient deviceClient;
	@Inject protected UtilClient utilClient;
	
	/**
	 * Holds the unknownCountry object until a real country is chosen; the code compares it by
	 * identity (==) to tell whether a country is set.
	 */
	private SupportedCountry currentCountry = SupportedCountries.unknownCountry;
	
	/*
	 * 
	 * Constructors
	 * 
	 */
	
	public SignUpPhoneNumberFragment() {
	}
	
	/*
	 * 
	 * Fragment
	 * 
	 */
	
	@AfterViews
	public void bind() {
		
		Logs.debug(TAG, "[bind]");
		
		// Setting up logs for Sign up process on the phone
		RegistrationUtils.enableSignUpProcessLoggingToDisk(context);
		
		// Starts from the unknown object again, so a stored ISO code that matches no supported
		// country leaves the country unknown.
		currentCountry = SupportedCountries.unknownCountry;
		
		// Checking if we have a country on memory
		String currentCountryCode = SharedPrefs.getString(context, Prefs.USER_COUNTRY_ISO_CODE);
		Logs.debug(TAG, "[bind] Country ISO Code: " + currentCountryCode);
		
		if (!StringUtils.isNullOrEmpty(currentCountryCode)) {
			
			SupportedCountry alreadySelectedCountry = SupportedCountries.getSupportedCountryByCountryIsoCode(context, currentCountryCode);
			// The lookup can return null for an unsupported code; in that case the country stays
			// unknown.
			if (alreadySelectedCountry != null) {
				currentCountry = alreadySelectedCountry;
			}
		}
		
		
		// Setting the country's icon
		btnFlag.setImageResource(currentCountry.getFlag());
		txtPhonePrefix.setText(currentCountry.getPhoneNumberPrefix());
		
		// Retrieving phone number from memory, or from the device
		String phoneNumber = SharedPrefs.getString(context, Prefs.USER_PHONE_NUMBER);
		
		// When no number has been saved yet, the number is read from the device instead.
		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			phoneNumber = PhoneUtils.getUserPhoneNumber(context);
		}
		
		// Strips the country prefix so the field holds only the national part; with no country
		// set, the unknown country's prefix is used.
		phoneNumber = PhoneUtils.removeCountryPrefix(phoneNumber, currentCountry.getPhoneNumberPrefix());
		
		// Falls back to an empty string so the length check and setText below always get a string.
		if (phoneNumber == null) {
			phoneNumber = "";
		}
		
		// Setting the phone number
		edtPhone.setText(phoneNumber);
		
		// Determining the flag through WS
		if (phoneNumber.length() > 10 && currentCountry == SupportedCountries.unknownCountry) {
			// The server is asked only when the number has more than 10 characters and no country
			// is known; the answer comes back in onCountryIsoCodeSuccess or
			// onCountryIsoCodeFailed.
			getNewFlagFromWS(phoneNumber);
		}
		
		// Tracking Mixpanel event
		if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
			
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
			JSONObject props = new JSONObject();
			try {
				props.put("DateTime", new Date());
			}
			catch (JSONException e) {
				// A failed put is passed to the handler, and the event is still tracked, just
				// without the date property.
				ExceptionsHandler.handle(e);
			}
			
			mixpanel.track("[App][Reg] Sign up phone #", props);
		}
		btnNext.setEnabled(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SIGNUP_PHONE_NUMBER);
		btnNext.setEnabled(true);
		edtPhone.setEnabled(true);
	}
	
	
	
	
	/*
	 * 
	 * OnCLick listeners
	 * 
	 */
	
	// Phone registration event when hitting the "next" button
	@Click(R.id.signUpPhone_btnNext)
	public void register() {
		
		// Disabled first to block repeated taps. Every failure branch enables it again except the
		// terms branch, where it stays off until the box is ticked, the terms are accepted or the
		// fragment resumes.
		btnNext.setEnabled(false);
		
		// Checking connectivity
		if (!Internet.isAvailable(context)) {
			showError(R.string.sign_up_internet_needed);
			btnNext.setEnabled(true);
		}
		else if (!isTermsAccepted()) {
			showError(R.string.sign_up_user_terms_and_conditions_not_accepted);
		}
		else if (currentCountry == SupportedCountries.unknownCountry) {
			// Without a known country there is no prefix to build the full number from, so
			// registration stops here.
			Toasts.error(context, R.string.sign_up_phone_number_country_code_unknown);
			btnNext.setEnabled(true);
		}
		else {
			
			String phoneNumberWithOutCountryCode = edtPhone.getText().toString();
			
			// For example, with trunk code "0", the input "05550100" becomes "5550100". The field
			// is updated too, which fires textChangeGetNewFlag.
			if (phoneNumberWithOutCountryCode.startsWith(currentCountry.getTrunkCode())) {
				
				// Triggered when user entered his phone number with initial trunk code (which defers between different phone companies and countries)
				Logs.debug(TAG, "[register] Removing trunk code [" + currentCountry.getTrunkCode() + "] from phone number [" + phoneNumberWithOutCountryCode + "]");
				phoneNumberWithOutCountryCode = phoneNumberWithOutCountryCode.substring(currentCountry.getTrunkCode().length());
				edtPhone.setText(phoneNumberWithOutCountryCode);
			}
			
			// For example, prefix "1" and field "5550100" give "15550100". The numeric and length
			// checks run on this form, and "+" is added only after both pass.
			String phoneNumber =	currentCountry.getPhoneNumberPrefix() + phoneNumberWithOutCountryCode;

			Logs.debug(TAG, "[register] Trying phone number: +" + phoneNumber);
			
			// Checking that phone number contains valid digits
			if (!PhoneUtils.isNumeric(phoneNumber)) {
				showError(R.string.sign_up_phone_number_incorrect_numbers);
				btnNext.setEnabled(true);
			}
			else {
				
				// Checking valid length
				if (!PhoneUtils.isNumberLengthValid(phoneNumber)) {
					showError(R.string.sign_up_phone_number_incorrect_length);
					btnNext.setEnabled(true);
				}
				else {

					// Here we can safely save the phone number
					phoneNumber = "+" + phoneNumber;
					// Saved before branching: runRegistrationProcess reads the number back from
					// prefs, and textChangeGetNewFlag compares later edits against it.
					SharedPrefs.editString(context, Prefs.USER_PHONE_NUMBER, phoneNumber);
					
					// Checking if user already registered his number
					if (SharedPrefs.getBoolean(context, Prefs.SIGN_UP_PHONE_DONE)) {
						// When the phone step is already marked done, the server call is skipped
						// and the passcode step opens directly.
						bus.post(new ShowFragmentEvent(new SignUpPassCodeFragment_()));
					}
					else {
						runRegistrationProcess();
					}
				}
			}
		}
	}

	/*
	 * 
	 * Utilities
	 * 
	 */
	
	// Starting the registration process
	public void runRegistrationProcess() {
		
		// The waiter stays up until an update event arrives, or is hidden at once if the server
		// step is already done.
		showWaiter();

		String phoneNumber = SharedPrefs.getString(context, Prefs.USER_PHONE_NUMBER);
		String countryCode = SharedPrefs.getString(context, Prefs.USER_COUNTRY_ISO_CODE);
		
		// Update Phone number on WS if not done yet
		if (!RegistrationUtils.isServerPhoneRegistrationDone(context)) {
			
			Logs.debug(TAG, "[runRegistrationProcess] phoneNumber: " + phoneNumber + ", countryCode: " + countryCode + ", len: " + countryCode.length());
			// Sends the stored "+"-prefixed number and ISO code; the result arrives as
			// UpdatePhoneNumberSuccessEvent or UpdatePhoneNumberFailedEvent.
			deviceClient.updatePhoneNumber(phoneNumber, countryCode);
		}
		else {
			hideWaiter();
			bus.post(new ShowFragmentEvent(new SignUpPassCodeFragment_()));
		}
	}
	
	/*
	 * 
	 * Updating phone number on WS
	 * 
	 */
	
	// Success
	@Subscribe
	public void onUpdatePhoneNumberSuccess(UpdatePhoneNumberSuccessEvent event) {
		
		Logs.info(TAG, "[onUpdatePhoneNumberSuccess]");
		
		// Both the server flag and the local phone flag are set, so a later tap on Next goes
		// straight to the passcode step.
		RegistrationUtils.setServerPhoneRegistrationAsDone(context);
		SharedPrefs.editBoolean(getActivity(), Prefs.SIGN_UP_PHONE_DONE, true);

		// Go to the next step of registration
		hideWaiter();
		bus.post(new ShowFragmentEvent(new SignUpPassCodeFragment_()));
	}
	
	// Failure
	@Subscribe
	public void onUpdatePhoneNumberFailed(UpdatePhoneNumberFailedEvent event) {
		
		Logs.error(TAG, "[onUpdatePhoneNumberFailed] Failure type: " + event.getFailure().getType().toString());
		Logs.error(TAG, "[onUpdatePhoneNumberFailed] Failure event: " + event.getFailure().toString());
		
		btnNext.setEnabled(true);
		
		// An unauthorized reply means the session expired: all registration progress is reset and
		// the user is sent back to the email/password step.
		if (event.getFailure().getType() == ClientFailure.Type.UNAUTHORIZED) {
			
			// Session expired -> restart the registration process
			RegistrationUtils.resetRegistrationAsNotDone(context);
			
			hideWaiter();
			Toasts.warn(context, R.string.sign_up_session_expired);
			bus.post(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));
		}
		else {
			hideWaiter();
			// Any other failure becomes a toast, with conflict mapped to "user already exists" and
			// bad request to "incorrect country code".
			ClientFailure.ToastsBuilder
					.clientFailure(context, event.getFailure())
					.withConflict(R.string.sign_up_user_already_exists)
					.withBadRequest(R.string.sign_up_phone_number_country_code_incorrect)
					.build();
		}
	}
	
	/*
	 * 
	 * Reset phone registration
	 * 
	 */
	
	private void resetPhoneRegistrationAsNotDone(Context context) {
		
		// Clears both the phone and passcode progress, so both steps must be done again after a
		// number or country change.
		Logs.debug(TAG, "[resetPhoneRegistrationAsNotDone]");
		SharedPrefs.editBoolean(getActivity(), Prefs.SIGN_UP_PHONE_DONE, false);
		RegistrationUtils.setServerPhoneRegistrationAsNotDone(context);
		
		/*
		 * Reset passcode registration too
		 */
		SharedPrefs.editBoolean(getActivity(), Prefs.SIGN_UP_PASS_CODE_DONE, false);
		SharedPrefs.editString(context, Prefs.REGISTRATION_PASSCODE, "");
		
	}
	
	/*
	 * 
	 * Setting up new flag and phone number
	 * 
	 */
	
	@TextChange(R.id.signUpPhone_edtPhone)
	public void textChangeGetNewFlag(CharSequence phoneNumber) {
		
		Logs.debug(TAG, "[textChangeGetNewFlag]");
		
		String oldPhoneNumber;
		// Built the same way register() saves the number: prefix "1" and text "5550100" give
		// "+15550100". It runs on every edit, including the setText calls in bind, register and
		// onCountryIsoCodeSuccess.
		String fullPhoneNumber = "+" + currentCountry.getPhoneNumberPrefix() + phoneNumber.toString();
		oldPhoneNumber = SharedPrefs.getString(context, Prefs.USER_PHONE_NUMBER);
		
		// Any difference from the saved number resets registration progress. If they match, for
		// example when the saved number is simply shown again, nothing is reset.
		if (!fullPhoneNumber.equals(oldPhoneNumber)) {
			
			Logs.debug(TAG, "[textChangeGetNewFlag] Phone number changed: " + phoneNumber + ", old number: " + oldPhoneNumber);
			resetPhoneRegistrationAsNotDone(context);
		}
	}
	
	// Determine new country's flag based on the current phone number
	private void getNewFlagFromWS(String phoneNumber) {
		
		Logs.info(TAG, "[getNewFlagFromWS]");
		
		// Only send phone number when not null or empty
		if (!StringUtils.isNullOrEmpty(phoneNumber)) {
			
			// Removing the leading zeros
			while (phoneNumber.startsWith("0")) {
				// For example, "00155501000" becomes "155501000" before it is sent.
				phoneNumber = phoneNumber.substring(1);
			}
			
			utilClient.determineCountryCode(phoneNumber);
		}
	}
	
	// Showing the country selection list
	@Click(R.id.signUpPhone_btnFlag)
	public void chooseCountry() {
		
		SupportedCountries.select(getActivity(), 0, "Select a country", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped position in the list, mapped to a country by its index.
				setCountry(SupportedCountries.getSupportedCountryByPosition(context, which));
			}
		});
	}
	
	// Set country on the phone number
	private void setCountry(SupportedCountry newCountry) {
		
		// A null from the lookup is replaced by the unknown-country object, so later calls on
		// currentCountry never see null.
		if (newCountry == null) {
			// Sometimes we get a null country
			
			Logs.debug(TAG, "[setCountry] Got a null country.. Setting it to unknown");
			newCountry = SupportedCountries.unknownCountry;
		}
		
		Logs.debug(TAG, "[setCountry] old country: " + currentCountry.getISOName() + ", new country: " + newCountry.getISOName());
		
		// Checking if country changed
		if (currentCountry == newCountry) {
			
			Logs.debug(TAG, "[setCountry] country hasn't changed. stopping here.");
			return;
		}
		
		// Progress is reset before the switch, so the next Next re-sends the number with the new
		// country.
		resetPhoneRegistrationAsNotDone(context);
		
		// Here country changed = need to set the new phone number on the WS
		currentCountry = newCountry;
		
		btnFlag.setImageResource(currentCountry.getFlag());
		// The ISO name is saved so that bind restores this country and runRegistrationProcess
		// sends it as the country code.
		SharedPrefs.editString(context, Prefs.USER_COUNTRY_ISO_CODE, currentCountry.getISOName());
		
		txtPhonePrefix.setText(currentCountry.getPhoneNumberPrefix());
	}
	
	
	// When getting the new flag through WS
	@Subscribe
	public void onCountryIsoCodeSuccess(GetCountryIsoCodeSuccessEvent event) {
		
		btnNext.setEnabled(true);
		
		String countryISOCode = event.getCountryIsoCode();
		String phoneNumber = edtPhone.getText().toString();
		
		Logs.debug(TAG, "[onCountryIsoCodeSuccess] phone number: " + phoneNumber + ", code: " + countryISOCode);
		
		// Set the flag country
		setCountry(SupportedCountries.getSupportedCountryByCountryIsoCode(context, countryISOCode));
		
		// Remove the country prefix
		phoneNumber = PhoneUtils.removeCountryPrefix(phoneNumber, currentCountry.getPhoneNumberPrefix());
		edtPhone.setText(phoneNumber);
		
		Logs.debug(TAG, "[onCountryIsoCodeSuccess] new phone number (without CC): " + phoneNumber);
		
		hideWaiter();
	}
	
	// Failure
	@Subscribe
	public void onCountryIsoCodeFailed(GetCountryIsoCodeFailedEvent event) {
		
		btnNext.setEnabled(true);
		
		Logs.debug(TAG, "[onCountryIsoCodeFailed]");
		
		// Handled like the phone-update failure: an expired session resets registration and
		// returns to the email/password step, and other failures show the generic toast.
		if (event.getFailure().getType() == ClientFailure.Type.UNAUTHORIZED) {
			
			// Session expired -> restart the registration process
			RegistrationUtils.resetRegistrationAsNotDone(context);
			
			hideWaiter();
			Toasts.warn(context, R.string.sign_up_session_expired);
			bus.post(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));
		}
		else {
			hideWaiter();
			ClientFailure.ToastsBuilder
					.clientFailure(context, event.getFailure())
					.build();
		}
	}
	
	// Show terms and conditions fragment
	@Click(R.id.signUpPhone_btnTermsAndConditions)
	public void showTermsAndConditions() {
		bus.post(new ShowFragmentEvent(new SignUpTermsAndConditionsFragment_()));
	}
	
	// Terms and conditions confirmation
	@Click(R.id.signUpPhone_ckbTermsAndConditions)
	public void termsAndConditionsCheckBox() {
		// Only ticking the box enables Next; unticking leaves the button as it is, because
		// register() checks the box again anyway.
		if (ckbTermsAndConditions.isChecked()) {
			btnNext.setEnabled(true);
		}
	}
	
	// Event from Terms and conditions page
	@Subscribe
	public void onDeclineTerms(TermsDeclinedEvent event) {
		ckbTermsAndConditions.setChecked(false);
	}
	@Subscribe
	public void onAcceptedTerms(TermsAcceptedEvent event) {
		// Posted by the terms screen's accept button; it ticks the box and enables Next without
		// another tap.
		ckbTermsAndConditions.setChecked(true);
		btnNext.setEnabled(true);
	}
	
	public boolean isTermsAccepted() {
		return ckbTermsAndConditions.isChecked();
	}
}
