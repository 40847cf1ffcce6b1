/*
 * Second step of making this device the primary one: the user types a four-digit passcode into
 * four single-character boxes, and it is submitted through DeviceClient. Results arrive as Otto
 * bus events. On success the device is marked primary, the timeline is refreshed and the root
 * screen becomes the done screen; on failure a toast is shown and Next is re-enabled. A passcode
 * saved in shared preferences, or delivered by a PassCodeReceivedEvent, is spread over the four
 * boxes by fillPassCode. Each showWaiter before a request is matched by hideWaiter in that
 * request's success and failure handlers.
 */
package mellaria.mobi.views.settings;

import android.content.Context;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.Fonts;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.views.events.ReplaceRootFragmentEvent;
import mellaria.mobi.views.timeline.events.UpdateTimeLineEvent;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberReSendPassCodeFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberReSendPassCodeSuccessEvent;
import mellaria.mobi.ws.events.PassCodeReceivedEvent;

@EFragment(R.layout.frg_settings_primary_passcode)
public class SettingsPrimaryPassCodeFragment extends BaseFragment {

	private static final String TAG = "[Settings][Primary][PassCode]";

	@Inject
	protected DeviceClient deviceClient;

	@ViewById(R.id.settingsPrimaryPassCode_txtTitle)
	protected TextView txtTitle;

	@ViewById(R.id.settingsPrimaryPassCode_edtCode1)
	protected EditText edtCode1;

	@ViewById(R.id.settingsPrimaryPassCode_edtCode2)
	protected EditText edtCode2;

	@ViewById(R.id.settingsPrimaryPassCode_edtCode3)
	protected EditText edtCode3;

	@ViewById(R.id.settingsPrimaryPassCode_edtCode4)
	protected EditText edtCode4;

	@ViewById(R.id.settingsPrimaryPassCode_btnNext)
	protected Button btnNext;

	@ViewById(R.id.settingsPrimaryPassCode_btnResendPassCode)
	protected Button btnResendPassCode;

	@AfterViews
	public void bind() {

		// set font
		txtTitle.setTypeface(Fonts.getBebasNeue(context));

		btnResendPassCode.setText(Html.fromHtml(getString(R.string.sign_up_passcode_resend_text)));

		// A stored passcode is used once: it fills the boxes and is then cleared, so reopening the
		// screen shows empty boxes.
		String savedPassCode = SharedPrefs.getString(context, Prefs.REGISTRATION_PASSCODE);
		if (!StringUtils.isNullOrEmpty(savedPassCode)) {
			fillPassCode(savedPassCode);
			SharedPrefs.editString(context, Prefs.REGISTRATION_PASSCODE, "");
		}

		btnNext.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Next is re-enabled on each resume because validate disables it, and among the handlers
		// only onPassCodeFailed enables it again.
		btnNext.setEnabled(true);

		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_PRIMARY_PASSCODE);
	}

	private void fillPassCode(String passCode) {

		char[] chars = passCode.toCharArray();
		// Only strings of four or more characters are used: the first four go one per box and the
		// rest is dropped. For example, "12345" gives 1, 2, 3, 4, while "123" leaves the boxes
		// unchanged.
		if (chars.length > 3) {
			edtCode1.setText("" + chars[0]);
			edtCode2.setText("" + chars[1]);
			edtCode3.setText("" + chars[2]);
			edtCode4.setText("" + chars[3]);
		}
	}

	// If the first EditText contains a single digit, then focus switches to
	// second EditText in order.

	// If the second EditText contains a single digit, then focus switches to
	// third EditText in order.

	// If the third EditText contains a single digit, then focus switches to
	// fourth EditText in order.

	// If the fourth EditText contains a single digit, then the keyboard is
	// hidden.
	@TextChange(R.id.settingsPrimaryPassCode_edtCode1)
	void onEdtCode1() {

		// Exactly one character moves focus on; clearing the box (length 0) leaves focus where it
		// is.
		if (edtCode1.getText().toString().length() == 1) {
			edtCode2.requestFocus();
		}
	}

	@TextChange(R.id.settingsPrimaryPassCode_edtCode2)
	void onEdtCode2() {

		if (edtCode2.getText().toString().length() == 1) {
			edtCode3.requestFocus();
		}
	}

	@TextChange(R.id.settingsPrimaryPassCode_edtCode3)
	void onEdtCode3() {

		if (edtCode3.getText().toString().length() == 1) {
			edtCode4.requestFocus();
		}
	}

	@TextChange(R.id.settingsPrimaryPassCode_edtCode4)
	void onEdtCode4() {

		if (edtCode4.getText().toString().length() == 1) {

			// Hide the soft keyboard once the last digit is entered.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtCode4.getWindowToken(), 0);

		}
	}

	@Click(R.id.settingsPrimaryPassCode_btnResendPassCode)
	public void reSendPassCode() {
		// The waiter stays up until a resend success or failure event arrives.
		showWaiter();
		deviceClient.resendPassCode();
	}

	// When the button is clicked, this validate function sends out the request
	// to confirm phone number with WS.
	@Click(R.id.settingsPrimaryPassCode_btnNext)
	public void validate() {

		// Next stays disabled until onPassCodeFailed or the next onResume, which blocks repeated
		// submits while the request runs.
		btnNext.setEnabled(false);

		showWaiter();

		// Boxes are joined as typed, with no length check: "1", "2", "", "4" sends "124".
		String passCode = edtCode1.getText().toString() + edtCode2.getText().toString() + edtCode3.getText().toString() + edtCode4.getText().toString();
		deviceClient.confirmPhoneNumber(passCode);
	}

	@Subscribe
	public void onReSendPassCodeFail(UpdatePhoneNumberReSendPassCodeFailedEvent event) {

		Logs.error(TAG, "[onReSendPassCodeFail] resend passCode onFail");

		hideWaiter();

		ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
	}

	@Subscribe
	public void onReSendPassCodeSuccess(UpdatePhoneNumberReSendPassCodeSuccessEvent event) {

		Logs.debug(TAG, "[onReSendPassCodeSuccess] resend passCode onSuccess");

		hideWaiter();
	}

	@Subscribe
	public void onPassCodeSuccess(UpdatePhoneNumberConfirmedSuccessEvent event) {

		Logs.debug(TAG, "[onPassCodeSuccess]");

		// Read before the Mixpanel call; the phone number step saves it as "+" followed by the
		// country prefix and the digits.
		String phoneNumber = SharedPrefs.getString(context, Prefs.USER_PHONE_NUMBER);

		// register user in Mixpanel
		if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
			
			// register mix-panel user with phone number
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
			// An empty or missing number sets no Mixpanel people property.
			if (!StringUtils.isNullOrEmpty(phoneNumber)) {
				mixpanel.getPeople().set("Phone Number", phoneNumber);
			}
		}

		// This device is now the primary one: its initial backup starts and the timeline shows it.
		Devices.forceSetAsPrimary(context);
		bus.post(new UpdateTimeLineEvent());

		// show the done screen
		bus.post(new ReplaceRootFragmentEvent(new SettingsPrimaryDoneFragment_()));

		// Next is not re-enabled here, since this screen is being replaced.
		hideWaiter();
	}

	@Subscribe
	public void onPassCodeFailed(UpdatePhoneNumberConfirmedFailedEvent event) {

		btnNext.setEnabled(true);

		Logs.error(TAG, "[onPassCodeFailed]");

		hideWaiter();

		ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
	}

	@Subscribe
	public void onPassCodeReceived(PassCodeReceivedEvent event) {

		Logs.debug(TAG, "[onPassCodeReceived]");

		// Empty passcodes are ignored so boxes already filled stay as they are; a non-empty code
		// shorter than four characters is also ignored, inside fillPassCode.
		if (!StringUtils.isNullOrEmpty(event.getPassCode())) {
			fillPassCode(event.getPassCode());
		}
	}
}
