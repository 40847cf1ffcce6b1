package mellaria.mobi.views.settings;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import mellaria.mobi.model.supportedcountry.SupportedCountry;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Fonts;
import mellaria.mobi.utils.Internet;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.PhoneUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.utils.SupportedCountries;
import mellaria.mobi.utils.Toasts;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberSuccessEvent;
import mellaria.mobi.ws.util.UtilClient;
import mellaria.mobi.ws.util.events.GetCountryIsoCodeFailedEvent;
import mellaria.mobi.ws.util.events.GetCountryIsoCodeSuccessEvent;

/**
 * Screen where the user enters a new primary phone number. The number is stored as "+", then the
 * country prefix, then the local digits, and its confirmation continues on the passcode screen.
 */
@EFragment(R.layout.frg_settings_primary_phone_number)
public class SettingsPrimaryPhoneNumberFragment extends BaseFragment {
    private final String TAG = "[Settings][Primary][PhoneNumber]";

    @Inject
    protected DeviceClient deviceClient;

    @Inject
    protected UtilClient utilClient;

    @ViewById(R.id.settingsPrimaryPhone_btnFlag)
    protected ImageView btnFlag;

    @ViewById(R.id.settingsPrimaryPhone_txtTitle)
    protected TextView txtTitle;

    @ViewById(R.id.settingsPrimaryPhone_edtPhone)
    protected EditText edtPhone;

    @ViewById(R.id.settingsPrimaryPhone_btnNext)
    protected Button btnNext;

    @ViewById(R.id.settingsPrimaryPhone_txtPhonePrefix)
    protected TextView txtPhonePrefix;

    private SupportedCountry currentCountry;

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        // Sentinel meaning no country is chosen yet. Code here compares it by identity, so it must
        // stay the same instance.
        currentCountry = SupportedCountries.unknownCountry;

        //check if there is a country already selected
        String currentCountryCode = SharedPrefs.getString(context, Prefs.USER_COUNTRY_ISO_CODE);
        if (!StringUtils.isNullOrEmpty(currentCountryCode)) {
            SupportedCountry alreadySelectedCountry = SupportedCountries.getSupportedCountryByCountryIsoCode(context, currentCountryCode);
            if (alreadySelectedCountry != null) {
                // Because the current country is still the sentinel, setCountry always proceeds
                // here, which also clears "registration_passcode".
                setCountry(alreadySelectedCountry);
            }

        }
        // Set directly because setCountry is not reached when no saved country resolves.
        txtPhonePrefix.setText(currentCountry.getPhoneNumberPrefix());

        // set font
        txtTitle.setTypeface(Fonts.getBebasNeue(context));

        //get phone number
        String phoneNumber = SharedPrefs.getString(context, Prefs.USER_PHONE_NUMBER);
        if (StringUtils.isNullOrEmpty(phoneNumber)) {
            // Falls back to the number from PhoneUtils when none was saved.
            phoneNumber = PhoneUtils.getUserPhoneNumber(context);
        }
        //remove country prefix
        phoneNumber = PhoneUtils.removeCountryPrefix(phoneNumber, currentCountry.getPhoneNumberPrefix());
        // Guards setText and the length check below against a null result.
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        // This setText fires textChangeGetNewFlag, which compares the shown number with the stored
        // one.
        edtPhone.setText(phoneNumber);

        //get country code
        if (phoneNumber.length() > 10 && currentCountry == SupportedCountries.unknownCountry) {
            getNewFlagFromWS(phoneNumber);
        }

        btnNext.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_PRIMARY_PHONE_NUMBER);

        btnNext.setEnabled(true);
        edtPhone.setEnabled(true);
    }

    // When the button is clicked the updatePhoneNumber function is called,
    // that validates the phone number of the user.
    //
    // If the phone number is valid then it sends out the update request to
    // the server.
    // If the requirements are not satisfied then an appropriate error is
    // shown.
    @Click(R.id.settingsPrimaryPhone_btnNext)
    public void updatePhoneNumber() {
        // Disabled up front. Every branch that does not send a request turns it back on.
        btnNext.setEnabled(false);

        if (!Internet.isAvailable(context)) {
            showError(R.string.sign_up_internet_needed);
            btnNext.setEnabled(true);
        } else if (currentCountry == SupportedCountries.unknownCountry) {
            Toasts.error(context, R.string.sign_up_phone_number_country_code_unknown);
            btnNext.setEnabled(true);
        } else {

            String phoneNumberWithOutCountryCode = edtPhone.getText().toString();

            // If the phone number starts with trunk code remove the trunk code.
            if (phoneNumberWithOutCountryCode.startsWith(currentCountry.getTrunkCode())) {
                Logs.debug(TAG, "[updatePhoneNumber] Removing trunk code [" + currentCountry.getTrunkCode() + "]"
                    + " from phone number [" + phoneNumberWithOutCountryCode + "]");
                // For example, with trunk code "0", input "0612345678" becomes "612345678". The
                // field is updated so the user sees the number actually sent.
                phoneNumberWithOutCountryCode = phoneNumberWithOutCountryCode.substring(currentCountry.getTrunkCode().length());
                edtPhone.setText(phoneNumberWithOutCountryCode);
            }

            // "+" is prepended only after the numeric and length checks, so those checks see the
            // prefix and digits alone. For example, prefix "33" plus "612345678" gives
            // "33612345678", which is sent as "+33612345678".
            String phoneNumber = currentCountry.getPhoneNumberPrefix() + phoneNumberWithOutCountryCode;

            Logs.debug(TAG, "[updatePhoneNumber] Trying phone number: +" + phoneNumber);

            if (!PhoneUtils.isNumeric(phoneNumber)) {
                showError(R.string.sign_up_phone_number_incorrect_numbers);
                btnNext.setEnabled(true);
            } else if (!PhoneUtils.isNumberLengthValid(phoneNumber)) {
                showError(R.string.sign_up_phone_number_incorrect_length);
                btnNext.setEnabled(true);
            } else {
                phoneNumber = "+" + phoneNumber;
                // Stored before the request, because the passcode screen reads it on success and
                // textChangeGetNewFlag compares against it.
                SharedPrefs.editString(context, Prefs.USER_PHONE_NUMBER, phoneNumber);
                // Shown only here: the branches above send nothing and so never hide it.
                showWaiter();
                deviceClient.updatePhoneNumber(phoneNumber, currentCountry.getISOName());
            }
        }
    }

    @TextChange(R.id.settingsPrimaryPhone_edtPhone)
    public void textChangeGetNewFlag(CharSequence phoneNumber) {

        Logs.debug(TAG, "[textChangeGetNewFlag]");

        // Built in the same "+prefix+local" form as the stored value, so equal strings mean the
        // number has not changed.
        String fullPhoneNumber = "+" + currentCountry.getPhoneNumberPrefix() + phoneNumber.toString();

        // Erase the PassCode in preferences only when the phone number is changed.
        if (!fullPhoneNumber.equals(SharedPrefs.getString(context, Prefs.USER_PHONE_NUMBER))) {

            Logs.debug(TAG, "[textChangeGetNewFlag] Phone number changed: " + phoneNumber);

            SharedPrefs.editString(context, Prefs.REGISTRATION_PASSCODE, "");
        }
    }

    /*
     * On successfully updating the phone number, show the passcode fragment.
     */
    @Subscribe
    public void onUpdatePhoneNumberSuccess(UpdatePhoneNumberSuccessEvent event) {

        Logs.info(TAG, "[onUpdatePhoneNumberSuccess] Update PhoneNumber onSuccess");

        hideWaiter();

        bus.post(new ShowFragmentEvent(new SettingsPrimaryPassCodeFragment_()));
    }

    /*
     * On not successfully updating the phone number, show an error.
     */
    @Subscribe
    public void onUpdatePhoneNumberFailed(UpdatePhoneNumberFailedEvent event) {

        Logs.info(TAG, "[onUpdatePhoneNumberFailed] Update PhoneNumber onFail");

        btnNext.setEnabled(true);

        hideWaiter();

        showError(R.string.sign_up_phone_number_country_code_incorrect);
    }

    /*
     * Pops up a new window that contains the list of all the supported
     * countries. The selected country is then passed to setCountry().
     */
    @Click(R.id.settingsPrimaryPhone_btnChooseCountry)
    public void chooseCountry() {

		/*
         * The following function comes from the class
		 * SupportedCountries and it will open up an alert dialog. In turn
		 * setCountry will be called; with the country selected as parameter.
		 */
        SupportedCountries.select(getActivity(), 0, "Select a country", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "which" is the list position of the tapped entry.
                SupportedCountry selectedCountry = SupportedCountries.getSupportedCountryByPosition(context, which);
                setCountry(selectedCountry);

            }
        });
    }

    /**
     * Updates the current country: clears the saved passcode, shows the new
     * flag, saves the ISO country code and sets the phone number prefix.
     */
    private void setCountry(SupportedCountry newCountry) {

        Logs.debug(TAG, "[setCountry] old country: " + currentCountry.getISOName() + ", new country: " + newCountry.getISOName());

        //Check if there's around any change
        if (currentCountry == newCountry) {
            Logs.debug(TAG, "[setCountry] country hasn't changed. stopping here.");
            return;
        }

        // A passcode received for the old country's number no longer applies.
        SharedPrefs.editString(context, Prefs.REGISTRATION_PASSCODE, "");

        // updating current country variable
        currentCountry = newCountry;

        // Setting the flag of the current country.
        btnFlag.setImageResource(currentCountry.getFlag());

        // Saving the ISO country code
        SharedPrefs.editString(context, Prefs.USER_COUNTRY_ISO_CODE, currentCountry.getISOName());

        // Setting the phone number prefix.
        txtPhonePrefix.setText(currentCountry.getPhoneNumberPrefix());
    }

    /*
     * Calls the WS with the phoneNumber for which country code is needed.
     * Also removes the leading zeros.
     */
    private void getNewFlagFromWS(String phoneNumber) {
        Logs.info(TAG, "[getNewFlagFromWS]");

        if (!StringUtils.isNullOrEmpty(phoneNumber)) {

            //remove useless 0 in the beginning
            while (phoneNumber.startsWith("0")) {
                phoneNumber = phoneNumber.substring(1);
            }

            utilClient.determineCountryCode(phoneNumber);

        }
    }

    /*
     * Called after the country ISO code was found based on the phoneNumber
     * that was passed to the WS.
     * The current country is then set from the ISO code returned, and the
     * country prefix is removed from the phone number.
     */
    @Subscribe
    public void onCountryIsoCodeSuccess(GetCountryIsoCodeSuccessEvent event) {

        // Re-enabled on every lookup result, whether it succeeds or fails.
        btnNext.setEnabled(true);

        String countryISOCode = event.getCountryIsoCode();
        String phoneNumber = edtPhone.getText().toString();

        Logs.debug(TAG, "[onCountryIsoCodeSuccess] phone number: " + phoneNumber + ", code: " + countryISOCode);

        //set the new country regarding the ISO code found
        SupportedCountry newCountry = SupportedCountries.getSupportedCountryByCountryIsoCode(context, countryISOCode);
        // A code outside the supported list gives null, and the country stays as it was.
        if (newCountry != null) {
            setCountry(newCountry);
        }

        //Look for country code in phone number
        phoneNumber = PhoneUtils.removeCountryPrefix(phoneNumber, currentCountry.getPhoneNumberPrefix());
        // Fires textChangeGetNewFlag, which clears the saved passcode if the result differs from
        // the stored number.
        edtPhone.setText(phoneNumber);

        Logs.debug(TAG, "[onCountryIsoCodeSuccess] new phone number (without CC): " + phoneNumber);

        hideWaiter();
    }

    @Subscribe
    public void onCountryIsoCodeFailed(GetCountryIsoCodeFailedEvent event) {
        btnNext.setEnabled(true);

        Logs.debug(TAG, "[onCountryIsoCodeFailed]");

        hideWaiter();
        ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
    }
}
