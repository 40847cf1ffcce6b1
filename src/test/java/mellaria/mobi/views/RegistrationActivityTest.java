/*
 * Drives RegistrationActivity_ through its sign-up and sign-in screens under Robolectric, against
 * a local server started by LocalServerRule. Each test checks three things: what the screens show,
 * what the server then holds, and what the app keeps in shared preferences. The helpers act on
 * whatever fragment sits in the container: type and click find their views in it, click idles the
 * main looper so the work it posts runs, and the await helpers poll until a fragment, a toast or a
 * started activity shows up. createAccount and registerPhone chain the first steps so that later
 * tests begin at the step they check, and destroy tears down whatever activity a test started.
 */
package mellaria.mobi.views;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import mellaria.mobi.LocalServerRule;
import mellaria.mobi.R;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.AlarmUtils.AlarmType;
import mellaria.mobi.utils.CEMUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.RegistrationUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.SupportedCountries;
import mellaria.mobi.views.messages.MessagesFragment_;
import mellaria.mobi.views.signup.SignInEmailFragment_;
import mellaria.mobi.views.signup.SignUpEmailPasswordFragment_;
import mellaria.mobi.views.signup.SignUpPassCodeFragment_;
import mellaria.mobi.views.signup.SignUpPhoneNumberFragment_;
import mellaria.mobi.views.signup.SignUpTermsAndConditionsFragment_;

import retrofit.client.Header;

import static mellaria.mobi.sync.PhoneFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret1";

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); destroy() skips the teardown for tests that never call start().
     */
    private ActivityController<RegistrationActivity_> controller;
    private RegistrationActivity_ activity;

    @After
    public void destroy() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() runs create through resume, and the idle afterwards lets the first fragment
     * transaction land before shown() is read.
     */
    private void start() {
        controller = Robolectric.buildActivity(RegistrationActivity_.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Writes into the field directly, so only what setText itself triggers will run; an id missing
     * from the shown fragment throws NullPointerException.
     */
    private void type(int id, String text) {
        ((TextView) shown().getView().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    /**
     * The code needs at least four characters, and character i goes to box i + 1: "4821" puts 4,
     * 8, 2 and 1 in the four boxes. A shorter code throws StringIndexOutOfBoundsException.
     */
    private void typeCode(String code) {
        int[] fields = {R.id.signUpPassCode_edtCode1, R.id.signUpPassCode_edtCode2, R.id.signUpPassCode_edtCode3, R.id.signUpPassCode_edtCode4};
        for (int i = 0; i < 4; i++) {
            type(fields[i], code.substring(i, i + 1));
        }
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, so a click that wires to
        // nothing fails the test here.
        assertTrue(shown().getView().findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private void awaitShown(Class<?> type) {
        // isInstance is false for a null fragment, so the poll keeps going while the container is
        // empty.
        await(() -> type.isInstance(shown()));
    }

    private void awaitToast(int text) {
        // Only the newest toast is compared. Resetting afterwards stops the next awaitToast from
        // matching this same toast again.
        await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private Intent awaitStarted() {
        // The one-slot array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes each intent that it returns.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private JsonObject serverUser() throws IOException {
        // Reads the user as the server stores it, using the id and session the app saved, and
        // fails unless the server answers 200.
        HttpURLConnection connection = PhoneFixture.http("GET", "/users/" + SharedPrefs.getString(app, "user_id"), null,
                "PPL-Authorization", SharedPrefs.getString(app, "authentication_session"));
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Job 1, as a user does it: the email step, then the phone step opens. */
    private void createAccount() {
        start();
        assertTrue(shown() instanceof SignUpEmailPasswordFragment_);
        type(R.id.signUpEmail_edtEmail, EMAIL);
        type(R.id.signUpEmail_edtPassword, PASSWORD);
        click(R.id.signUpEmail_btnNext);
        awaitShown(SignUpPhoneNumberFragment_.class);
    }

    /** Job 2 with the country the server finds from the SIM's number and the terms accepted. */
    private void registerPhone() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+33612345678");
        createAccount();
        await(() -> "33".equals(text(R.id.signUpPhone_txtPhonePrefix)));
        click(R.id.signUpPhone_ckbTermsAndConditions);
        click(R.id.signUpPhone_btnNext);
        awaitShown(SignUpPassCodeFragment_.class);
    }

    @Test
    public void createAccountMakesUserAndPrimaryDeviceAndOpensPhoneStep() throws Exception {
        start();
        type(R.id.signUpEmail_edtEmail, "ann@");
        type(R.id.signUpEmail_edtPassword, PASSWORD);
        click(R.id.signUpEmail_btnNext);
        // A malformed email is refused with its own toast and leaves the email step shown.
        awaitToast(R.string.sign_common_email_incorrect_try_again);
        type(R.id.signUpEmail_edtEmail, EMAIL);
        type(R.id.signUpEmail_edtPassword, "short");
        click(R.id.signUpEmail_btnNext);
        // A valid email with a too-short password is refused with the password toast.
        awaitToast(R.string.sign_common_password_invalid);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the screen see no connection; the saved info is put
        // back before the real attempt.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(R.id.signUpEmail_edtPassword, PASSWORD);
        click(R.id.signUpEmail_btnNext);
        awaitToast(R.string.sign_up_internet_needed);
        shadowOf(cm).setActiveNetworkInfo(online);
        // The button is still enabled after the offline refusal, so the user can try again.
        assertTrue(shown().getView().findViewById(R.id.signUpEmail_btnNext).isEnabled());

        click(R.id.signUpEmail_btnNext);
        awaitShown(SignUpPhoneNumberFragment_.class);
        assertEquals(EMAIL, serverUser().get("email").getAsString());
        // Creating the account also completed the GCM notification, made this device primary and
        // flagged the first step done.
        assertTrue(RegistrationUtils.isNotifyGCMDone(app));
        assertTrue(Devices.isPrimary(app));
        assertTrue(SharedPrefs.getBoolean(app, "sign_up_user_done"));
    }

    @Test
    public void phoneNumberWithCountryAndTermsOpensPassCodeStep() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+33612345678");
        createAccount();
        // The server finds the country from the SIM's number.
        await(() -> "33".equals(text(R.id.signUpPhone_txtPhonePrefix)));
        // The prefix is split off from the SIM number, leaving the national digits "612345678" in
        // the field.
        assertEquals("612345678", text(R.id.signUpPhone_edtPhone));

        click(R.id.signUpPhone_btnNext);
        // Next is refused while the terms box is unchecked.
        awaitToast(R.string.sign_up_user_terms_and_conditions_not_accepted);
        click(R.id.signUpPhone_btnTermsAndConditions);
        assertTrue(shown() instanceof SignUpTermsAndConditionsFragment_);
        WebView terms = shown().getView().findViewById(R.id.signUpTerms_wbvTermsAndConditions);
        assertEquals("file:///android_asset/html/terms_and_conditions.html", shadowOf(terms).getLastLoadedUrl());
        // Opening the asset fails the test if the file loaded by the WebView is not among the
        // app's assets.
        app.getAssets().open("html/terms_and_conditions.html").close();
        click(R.id.signUpTerms_btnDecline);
        assertTrue(shown() instanceof SignUpPhoneNumberFragment_);
        // Declining returns to the phone step with the box still unchecked, and accepting then
        // ticks it.
        assertFalse(((CheckBox) shown().getView().findViewById(R.id.signUpPhone_ckbTermsAndConditions)).isChecked());
        click(R.id.signUpPhone_btnTermsAndConditions);
        click(R.id.signUpTerms_btnNext);
        assertTrue(((CheckBox) shown().getView().findViewById(R.id.signUpPhone_ckbTermsAndConditions)).isChecked());

        // The user picks another country from the list.
        click(R.id.signUpPhone_btnFlag);
        // Belgium is found by its ISO name rather than by a fixed position; its index is the
        // dialog item to click.
        int belgium = 0;
        while (!"BEL".equals(SupportedCountries.getSupportedCountryByPosition(app, belgium).getISOName())) {
            belgium++;
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(belgium);
        ShadowLooper.idleMainLooper();
        assertEquals("32", text(R.id.signUpPhone_txtPhonePrefix));

        click(R.id.signUpPhone_btnNext);
        awaitShown(SignUpPassCodeFragment_.class);
        // The stored number joins the chosen prefix to the typed digits: "32" and "612345678" give
        // "+32612345678".
        assertEquals("+32612345678", SharedPrefs.getString(app, "user_phone_number"));
        assertTrue(SharedPrefs.getBoolean(app, "sign_up_phone_done"));
        // The server recorded a pass code, so the phone step asked it to send one.
        assertNotNull(local.server.getLastPassCode());
    }

    @Test
    public void passCodeConfirmsPhoneAndAccountAndOpensMessages() throws Exception {
        registerPhone();
        // Creating the account armed the reminders: the notification in a day, the email in two.
        long now = System.currentTimeMillis();
        // A 60-second tolerance allows for the time between arming the alarm and reading the clock
        // here.
        assertEquals(now + CEMUtils.ONE_DAY_IN_MILLISECONDS, PhoneFixture.alarm(app, AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION).triggerAtTime, 60000);
        assertEquals(now + 2 * CEMUtils.ONE_DAY_IN_MILLISECONDS, PhoneFixture.alarm(app, AlarmType.EMAIL_CEM_INCOMPLETE_REGISTRATION).triggerAtTime, 60000);
        // Firing the email alarm by hand must send exactly one registration_incomplete request for
        // this user and set the sent flag.
        PhoneFixture.fire(app, AlarmType.EMAIL_CEM_INCOMPLETE_REGISTRATION);
        await(() -> SharedPrefs.getBoolean(app, "cem_email_sent_registration_incomplete"));
        assertEquals(Collections.singletonList(SharedPrefs.getString(app, "user_id") + "/registration_incomplete"), local.server.getCemRequests());

        String code = local.server.getLastPassCode();
        // Builds a wrong code by changing only the first digit: a leading 9 becomes 0, and any
        // other digit becomes 9, so "4821" turns into "9821".
        typeCode(code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        click(R.id.signUpPassCode_btnNext);
        awaitToast(R.string.error_unexpected);
        assertTrue(shown() instanceof SignUpPassCodeFragment_);
        // After the refusal the pass code step stays shown with Next enabled, so the user can
        // retype.
        assertTrue(shown().getView().findViewById(R.id.signUpPassCode_btnNext).isEnabled());

        typeCode(code);
        click(R.id.signUpPassCode_btnNext);
        Intent main = awaitStarted();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        // The started intent is built into a real MainActivity_, which must open on
        // MessagesFragment_; it is destroyed at once so that it does not outlive the test.
        ActivityController<MainActivity_> mainScreen = Robolectric.buildActivity(MainActivity_.class, main).setup();
        assertTrue(mainScreen.get().getFragmentManager().findFragmentById(R.id.fragment_container) instanceof MessagesFragment_);
        mainScreen.pause().stop().destroy();
        assertTrue(RegistrationUtils.isRegistrationProcessDone(app));
        // Finishing registration cancels both reminder alarms.
        assertNull(PhoneFixture.alarm(app, AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION));
        assertNull(PhoneFixture.alarm(app, AlarmType.EMAIL_CEM_INCOMPLETE_REGISTRATION));
        JsonObject user = serverUser();
        assertEquals("true", user.get("isPhoneConfirmed").getAsString());
        assertEquals("true", user.get("isEmailConfirmed").getAsString());
        // The phone confirmed is the SIM's +33 number, because this path keeps the country the
        // server found.
        assertEquals("+33612345678", user.get("phoneNumber").getAsString());
    }

    @Test
    public void noCodeBoxConfirmsOnlyTheAccount() throws Exception {
        registerPhone();
        click(R.id.signUpPasscode_ckbNoCode);
        // With the box checked, Next has to be enabled again after a pause and resume.
        controller.pause().resume();
        assertTrue(shown().getView().findViewById(R.id.signUpPassCode_btnNext).isEnabled());
        click(R.id.signUpPassCode_btnNext);
        assertEquals(MainActivity_.class.getName(), awaitStarted().getComponent().getClassName());
        JsonObject user = serverUser();
        // Skipping the code confirms the email but leaves the phone unconfirmed on the server.
        assertEquals("false", user.get("isPhoneConfirmed").getAsString());
        assertEquals("true", user.get("isEmailConfirmed").getAsString());
    }

    @Test
    public void signInAfterAStartedSignUpChecksTheTypedAccountAndMakesTheDeviceSecondary() throws Exception {
        String account = "carl@example.com";
        // Creates a separate account directly on the server before the app starts, so the sign-in
        // has an existing account to check the typed credentials against.
        assertEquals(200, PhoneFixture.http("POST", "/registration/user", "{\"email\":\"" + account + "\",\"password\":\"" + PASSWORD + "\"}",
                "PPL-DeviceType", "other;phone").getResponseCode());
        createAccount();
        // Back from the phone step returns to the email step, where the sign-in link is.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(R.id.signUpEmailPassword_txtLoginBtn);
        assertTrue(shown() instanceof SignInEmailFragment_);
        type(R.id.signInEmail_edtEmail, account);
        type(R.id.signInEmail_edtPassword, "wrong-password");
        click(R.id.signInEmail_lytRegister);
        awaitToast(R.string.error_auth);
        assertTrue(shown() instanceof SignInEmailFragment_);
        // A failed sign-in must not start any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(R.id.signInEmail_edtPassword, PASSWORD);
        click(R.id.signInEmail_lytRegister);
        Intent main = awaitStarted();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(RegistrationUtils.isRegistrationProcessDone(app));
        assertTrue(RegistrationUtils.isNotifyGCMDone(app));
        assertFalse(RegistrationUtils.isSigningIn(app));
        // Signing in to an existing account leaves this device secondary, unlike the sign-up path,
        // which makes it primary.
        assertFalse(Devices.isPrimary(app));
        assertEquals(account, serverUser().get("email").getAsString());
        // Signing in also asked for a messages sync on the app's sync account.
        assertTrue(ShadowContentResolver.getStatus(SyncUtils.getAccount(app), "mellaria.mobi.sync.messages").syncRequests > 0);
    }

    @Test
    public void switchesBetweenSignUpAndSignInAndAsksBeforeExit() {
        start();
        click(R.id.signUpEmailPassword_txtLoginBtn);
        assertTrue(shown() instanceof SignInEmailFragment_);
        click(R.id.signInEmail_joinUs);
        assertTrue(shown() instanceof SignUpEmailPasswordFragment_);
        // Going from sign-up to sign-in and back leaves a single back stack entry.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        // Back on the first screen asks before leaving: the negative button keeps the activity,
        // and the positive button finishes it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unfinishedRegistrationRestoresItsStepAndBackStepsDown() {
        // With the user and phone steps flagged done, the activity opens straight on the pass code
        // step.
        SharedPrefs.editBoolean(app, "sign_up_user_done", true);
        SharedPrefs.editBoolean(app, "sign_up_phone_done", true);
        start();
        assertTrue(shown() instanceof SignUpPassCodeFragment_);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof SignUpPhoneNumberFragment_);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof SignUpEmailPasswordFragment_);
        // Each back press steps down one screen, and the email step is left with one back stack
        // entry.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void toastsFromServerThreadsReachTheMainThread() throws Exception {
        // The check runs off the main thread, so its toast has to reach the main looper; idling
        // the looper lets that toast show.
        Thread answer = new Thread(() -> APIUtils.checkIfAppUpdateNeeded(app,
                Collections.singletonList(new Header(APIUtils.HEADER_API_VERSION, "1.0"))));
        answer.start();
        answer.join();
        ShadowLooper.idleMainLooper();
        assertEquals("Server update in progress, please try again soon.", ShadowToast.getTextOfLatestToast());
    }
}
