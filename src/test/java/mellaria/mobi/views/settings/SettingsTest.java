/*
 * Robolectric tests of the settings pages, from the menu through account, password, primary
 * device, notifications, theme, credits, invitations and the static pages. Each test starts from a
 * user signed up through PhoneFixture, with this app's preferences set as that user's second,
 * non-primary device. The main screen is built through a controller and the settings menu is
 * opened from the drawer. Tests act only through click, drawer, back and type, and read the
 * fragment on top of fragment_container; the first three drain the main looper after acting.
 * Results that come back later, such as toasts, server values, page changes and progress, are
 * waited for with await. The controller destroys the activity after each test.
 */
package mellaria.mobi.views.settings;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import mellaria.mobi.LocalServerRule;
import mellaria.mobi.R;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.repositories.db.ContactPhoneDB;
import mellaria.mobi.services.InitialBackupService;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.calllogs.CallLogsSyncService;
import mellaria.mobi.sync.contacts.ContactsSyncService;
import mellaria.mobi.sync.messages.MessagesSyncService;
import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.views.MainActivity_;
import mellaria.mobi.views.common.Background;
import mellaria.mobi.views.connect.ConnectFragment_;
import mellaria.mobi.views.messages.MessagesFragment_;
import mellaria.mobi.ws.util.events.GetCountryIsoCodeSuccessEvent;

import static mellaria.mobi.sync.PhoneFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens, run as a user runs them in the main screen of a registered device, against
 * the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit rule applied around every test; the tests read the server it exposes through
     * local.server.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * Supplies the application, the signed-up user's ids and tokens, fake content providers and
     * sync adapters, and plain HTTP calls to the server.
     */
    private final PhoneFixture phone = new PhoneFixture();
    private final Application app = phone.app;
    private ActivityController<MainActivity_> controller;
    private MainActivity_ main;

    /** A device signed in as a second one, its timeline already seen; the settings menu opened from the drawer. */
    @Before
    public void openSettings() throws Exception {
        phone.signUp();
        SharedPrefs.editString(app, "user_id", phone.userId);
        // The device id is the fixture's other device, not the one the sign-up itself used.
        SharedPrefs.editString(app, "device_id", phone.otherDeviceId);
        // The stored number is shown on the account page and split into country prefix and
        // national number on the primary-device page.
        SharedPrefs.editString(app, "user_phone_number", "+33612345678");
        for (String flag : new String[]{"sign_up_user_done", "sign_up_phone_done", "sign_up_pass_code_done", "sign_up_workflow_done", "timeline_shown"}) {
            SharedPrefs.editBoolean(app, flag, true);
        }
        // Not primary, so the set-as-primary flow has work to do and the drawer shows its
        // secondary layout.
        Devices.forceSetAsNotPrimary(app);
        // setup() runs the activity to resumed before settings are opened.
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        main = controller.get();
        // Every test starts with the settings menu on top.
        drawer(R.id.menuDrawer_btnSettings);
    }

    /** Ends the main screen, so that it and its pages leave the app's bus. */
    @After
    public void closeApp() {
        controller.pause().stop().destroy();
    }

    @Test
    public void menuOpensEachPageAndSetAsPrimaryNeedsSim() {
        // Parallel to the array below: the button at index i must open the page at index i, so the
        // two arrays change together.
        int[] buttons = {R.id.settings_btnMyAccount, R.id.settings_btnChangePassword, R.id.settings_btnSetAsPrimary,
                R.id.settings_btnNotifications, R.id.settings_btnChangeTheme, R.id.settings_btnCredits, R.id.settings_btnInviteFriends,
                R.id.settings_btnSecurity, R.id.settings_btnFAQ, R.id.settings_btnFeedback, R.id.settings_btnAdmin};
        Class<?>[] pages = {SettingsMyAccountFragment_.class, SettingsChangePasswordFragment_.class, SettingsPrimaryFragment_.class,
                SettingsNotificationsFragment_.class, SettingsThemesFragment_.class, SettingsCreditsFragment_.class, SettingsShareFragment_.class,
                SettingsSecurityFragment_.class, SettingsFaqFragment_.class, SettingsFeedbackFragment_.class, SettingsAdminFragment_.class};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(pages[i], top().getClass());
            // Going back returns to the menu each time, so the next button can be clicked.
            back();
            assertEquals(SettingsFragment_.class, top().getClass());
        }
        // Before any invitation is sent the menu shows the plain invite label.
        assertEquals(app.getString(R.string.settings_menu_invite_friends), text(R.id.settings_btnInviteFriends));

        // With no SIM, reopening settings from the drawer rebuilds the menu without the
        // set-as-primary button.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        drawer(R.id.menuDrawer_btnSettings);
        assertEquals(View.GONE, view(R.id.settings_btnSetAsPrimary).getVisibility());
    }

    @Test
    public void myAccountShowsEmailAndPhoneAndDeletesTheUser() throws Exception {
        click(R.id.settings_btnMyAccount);
        String email = SharedPrefs.getString(app, "user_email");
        // The email shows both as the profile line and in the email field.
        assertEquals(email, text(R.id.settingsAccount_txtProfile));
        assertEquals(email, text(R.id.settingsAccount_txtEmail));
        assertEquals("+33612345678", text(R.id.settingsAccount_txtPhone));

        click(R.id.settingsAccount_btnDeleteAccount);
        clickForToast(R.id.settingsAccountDelete_btnDeleteAccount, R.string.settings_account_delete_account_done);
        // After deletion the server refuses a login with the password the user had, "pw", with
        // 401.
        assertEquals(401, login("pw"));
    }

    @Test
    public void changePasswordChecksTheFieldsThenTheAppLogsInWithTheNewOne() throws Exception {
        click(R.id.settings_btnChangePassword);
        // All fields empty: reported as an invalid password.
        clickForToast(R.id.settingsPassword_btnChangePassword, R.string.sign_common_password_invalid);
        passwords("pw", "secret2", "secret3");
        // The new password and its confirmation differ.
        clickForToast(R.id.settingsPassword_btnChangePassword, R.string.sign_up_user_passwords_not_identical);
        passwords("pw", "short", "short");
        // Matching but too short to be valid.
        clickForToast(R.id.settingsPassword_btnChangePassword, R.string.sign_common_password_invalid);
        passwords("wrong1", "secret2", "secret2");
        // Valid form but a wrong current password, so the server refuses and the page reports
        // failure.
        clickForToast(R.id.settingsPassword_btnChangePassword, R.string.settings_password_change_password_failed);
        passwords("pw", "secret2", "secret2");
        clickForToast(R.id.settingsPassword_btnChangePassword, R.string.settings_password_change_password_done);
        // The server now takes the new password.
        assertEquals(200, login("secret2"));

        // Once the session ends, the next call logs in with the stored password.
        APIUtils.cancelAuthentication(app);
        back();
        click(R.id.settings_btnCredits);
        // Opening credits makes an API call, which has to log in again first; "0.00" showing
        // proves that login worked.
        await(() -> "0.00".equals(text(R.id.settingsCredits_txtCredits)));
        assertTrue(APIUtils.isStillAuthenticated(app));
    }

    @Test
    public void makesThisDevicePrimaryAndShowsItsBackupAndFullSyncUntilDone() throws Exception {
        // One mobile-number row for Ann is put in the fixture's contacts provider before the flow
        // starts.
        PhoneFixture.provider("com.android.contacts").rows.add(PhoneFixture.row(Data.CONTACT_ID, 1, Data.LOOKUP_KEY, "k1",
                Data.DISPLAY_NAME, "Ann", Data.STARRED, 0, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Data.DATA1, "+33611111111",
                Data.DATA2, Phone.TYPE_MOBILE, Data.DATA_VERSION, 1));
        // Kept to check later that it is hidden once the device is primary.
        View secondary = main.findViewById(R.id.timelineDrawer_laySecondary);
        assertEquals(View.VISIBLE, secondary.getVisibility());

        click(R.id.settings_btnSetAsPrimary);
        click(R.id.settingsPrimary_btnSetAsPrimary);
        // The phone page comes up after a server round trip, so it is awaited.
        await(() -> top() instanceof SettingsPrimaryPhoneNumberFragment_);
        // The stored number's country is found on the server.
        await(() -> "33".equals(text(R.id.settingsPrimaryPhone_txtPhonePrefix)));
        // The stored +33612345678 is split into prefix 33 and national number 612345678.
        assertEquals("612345678", text(R.id.settingsPrimaryPhone_edtPhone));
        // A lookup answering a country the app doesn't offer leaves the country as it was.
        AppBus.getInstance().post(new GetCountryIsoCodeSuccessEvent("XKX"));
        assertEquals("33", text(R.id.settingsPrimaryPhone_txtPhonePrefix));
        // "06" is too short for the number, so the next step is refused and no waiting dialog
        // stays up.
        type(R.id.settingsPrimaryPhone_edtPhone, "06");
        clickForToast(R.id.settingsPrimaryPhone_btnNext, R.string.sign_up_phone_number_incorrect_length);
        assertFalse("no waiter left up", waiterShowing());
        // The leading 0 is dropped after the prefix: 0699887766 is stored as +33699887766.
        type(R.id.settingsPrimaryPhone_edtPhone, "0699887766");
        click(R.id.settingsPrimaryPhone_btnNext);
        await(() -> top() instanceof SettingsPrimaryPassCodeFragment_);
        assertEquals("+33699887766", SharedPrefs.getString(app, "user_phone_number"));

        // Resends the code and waits for the waiting dialog to close, so the server has issued the
        // code read next.
        click(R.id.settingsPrimaryPassCode_btnResendPassCode);
        await(() -> !waiterShowing());
        String code = local.server.getLastPassCode();
        int[] boxes = {R.id.settingsPrimaryPassCode_edtCode1, R.id.settingsPrimaryPassCode_edtCode2,
                R.id.settingsPrimaryPassCode_edtCode3, R.id.settingsPrimaryPassCode_edtCode4};
        for (int i = 0; i < 4; i++) {
            // One character of the code per box, the first four characters in order.
            type(boxes[i], code.substring(i, i + 1));
        }
        // Clears earlier starts so the next started service is the one this step started.
        shadowOf(app).clearStartedServices();
        click(R.id.settingsPrimaryPassCode_btnNext);
        await(() -> top() instanceof SettingsPrimaryDoneFragment_);
        // The device is primary now, and the drawer swaps its secondary layout for the primary
        // one.
        assertTrue(Devices.isPrimary(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.timelineDrawer_layPrimary).getVisibility());
        assertEquals(View.GONE, secondary.getVisibility());

        // Android runs the backup service the app started, then the sync manager the full syncs it asked for.
        Intent backup = shadowOf(app).getNextStartedService();
        assertEquals(InitialBackupService.class.getName(), backup.getComponent().getClassName());
        // Runs the backup service's start command by hand with start id 1.
        Robolectric.buildService(InitialBackupService.class, backup).create().startCommand(0, 1);
        String[] authorities = {"mellaria.mobi.sync.messages", "mellaria.mobi.sync.contacts", "mellaria.mobi.sync.calllogs"};
        // Waits until the backup has ended and the call-log authority, the last of the three, has
        // had a sync requested.
        await(() -> !InitialBackupService.isRunning() && phone.syncRequests(authorities[2]) > 0);
        ProgressBar progress = view(R.id.settingsPrimaryDone_pgbWaiter);
        // Progress has started but is not full, and the done button stays hidden until it is.
        await(() -> progress.getProgress() > 0);
        assertTrue(progress.getProgress() < progress.getMax());
        assertEquals(View.GONE, view(R.id.settingsPrimaryDone_btnDone).getVisibility());
        List<Class<? extends Service>> services = Arrays.asList(MessagesSyncService.class, ContactsSyncService.class, CallLogsSyncService.class);
        // Runs each service's sync adapter for its authority, paired by index, so the two lists
        // must stay in the same order.
        for (int i = 0; i < authorities.length; i++) {
            PhoneFixture.syncAdapter(services.get(i)).onPerformSync(SyncUtils.getAccount(app), new Bundle(), authorities[i], null, new SyncResult());
        }
        await(() -> view(R.id.settingsPrimaryDone_btnDone).getVisibility() == View.VISIBLE);
        // Once all three syncs have run the progress is full and the page shows its finished
        // titles.
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(app.getString(R.string.congratulations), text(R.id.settingsPrimaryDone_txtTitle));
        assertEquals(app.getString(R.string.settings_device_primary_done_linking_finished), text(R.id.settingsPrimaryDone_txtTitleSecond));

        click(R.id.settingsPrimaryDone_btnDone);
        // Done leads to the connect page.
        assertEquals(ConnectFragment_.class, top().getClass());
    }

    @Test
    public void notificationsButtonTellsWhetherAllowedAndOpensTheSystemPage() {
        click(R.id.settings_btnNotifications);
        // With no listener allowed yet, the button offers to enable notifications.
        assertEquals(app.getString(R.string.settings_notifications_other_apps_enable_notifications), text(R.id.settingsNotifications_btnOtherAppsToggle));
        click(R.id.settingsNotifications_btnOtherAppsToggle);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        // The user allows the app there and comes back.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Listener");
        // Pausing and resuming makes the page read the setting again, which flips the label.
        controller.pause().resume();
        assertEquals(app.getString(R.string.settings_notifications_other_apps_disable_notifications), text(R.id.settingsNotifications_btnOtherAppsToggle));
    }

    @Test
    public void themeColourRepaintsTheScreensShownAndIsKept() {
        click(R.id.settings_btnChangeTheme);
        // Pink is the selected colour before any choice is made.
        assertTrue(view(R.id.settingsThemes_btnPink).isSelected());
        click(R.id.settingsThemes_btnBlue);
        assertTrue(view(R.id.settingsThemes_btnBlue).isSelected());
        assertFalse(view(R.id.settingsThemes_btnPink).isSelected());
        // Collects every Background view under the window's decor view.
        List<View> backgrounds = backgrounds(main.getWindow().getDecorView(), new ArrayList<View>());
        assertEquals("the main screen's and the page's", 2, backgrounds.size());
        for (View background : backgrounds) {
            // Each background was created from the blue drawable, so the change repaints what is
            // already shown.
            assertEquals(R.drawable.bg_blue, shadowOf(background.getBackground()).getCreatedFromResId());
        }

        back();
        click(R.id.settings_btnChangeTheme);
        // Reopening the page shows blue still selected, so the choice is kept.
        assertTrue(view(R.id.settingsThemes_btnBlue).isSelected());
        assertFalse(view(R.id.settingsThemes_btnPink).isSelected());
    }

    @Test
    public void creditsShowsTheServersCreditAndShareLeadsToInviteFriends() throws Exception {
        // Three addresses are invited over HTTP with the fixture's other device token, and the
        // credits page is expected to show 1.50.
        assertEquals(200, PhoneFixture.http("POST", "/users/" + phone.userId + "/social/invite", "[\"a\",\"b\",\"c\"]",
                "PPL-Authorization", phone.otherToken).getResponseCode());
        click(R.id.settings_btnCredits);
        await(() -> "1.50".equals(text(R.id.settingsCredits_txtCredits)));
        click(R.id.settingsCredits_btnShare);
        assertEquals(SettingsInviteFriendsInfoFragment_.class, top().getClass());
        back();
        // Back from the share page lands on the settings menu, not on credits.
        assertEquals(SettingsFragment_.class, top().getClass());
    }

    @Test
    public void invitesFiveContactsWhoDontUseTheApp() throws Exception {
        ContactRepositoryDB contacts = new ContactRepositoryDB(app);
        // Seven contacts, of which only Joan has a user id, so the invite list shows the other
        // six.
        for (String name : new String[]{"Ann", "Bob", "Dan", "Eve", "Fay", "Hannah", "Joan"}) {
            Contact contact = new Contact();
            contact.id = UUID.randomUUID().toString();
            contact.fullName = name;
            contact.mellariaUserId = name.equals("Joan") ? "u2" : null;
            contacts.insert(contact);
        }
        drawer(R.id.menuDrawer_btnInviteFriends);
        click(R.id.settingsInvitesInfo_btnProceed);
        ListView list = view(R.id.settingsInvite_lstContacts);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        MenuItem search = ((Toolbar) main.findViewById(R.id.drwMain_tbrActionBar)).getMenu().findItem(R.id.menuSettingsInvite_itmSearch);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("an", false);
        await(() -> list.getAdapter().getCount() == 3);
        // Collapsing the search clears the query and the list shows all six again.
        search.collapseActionView();
        await(() -> list.getAdapter().getCount() == 6);

        // With nothing selected, send reports that too few contacts are chosen.
        clickForToast(R.id.settingsInvite_btnSend, R.string.settings_invite_friends_not_enough_error);
        for (int i = 0; i < 5; i++) {
            // Clicks the checkbox of a row built straight from the adapter; send stays disabled
            // from the first to the fourth choice and enables at the fifth.
            list.getAdapter().getView(i, null, list).findViewById(R.id.contactsSelectItm_cbSelect).performClick();
            assertEquals(i == 4, view(R.id.settingsInvite_btnSend).isEnabled());
        }
        assertEquals("5", text(R.id.settingsInvite_txtSelectedCount));
        clickForToast(R.id.settingsInvite_btnSend, R.string.settings_invite_friends_success);
        // A successful send shows the success toast and moves the main screen to the messages
        // page.
        assertEquals(MessagesFragment_.class, top().getClass());

        drawer(R.id.menuDrawer_btnSettings);
        // After invitations the menu's invite label changes to its other wording.
        assertEquals(app.getString(R.string.settings_menu_invite_friends_before_invites), text(R.id.settings_btnInviteFriends));
        click(R.id.settings_btnCredits);
        await(() -> "2.50".equals(text(R.id.settingsCredits_txtCredits)));
        // Credits now read 2.50 and the share button is hidden.
        assertEquals(View.GONE, view(R.id.settingsCredits_btnShare).getVisibility());
    }

    @Test
    public void sharesAndShowsSecurityFaqFeedbackAndAdminPrint() {
        click(R.id.settings_btnInviteFriends);
        click(R.id.settingsShare_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The last of the chooser's extra intents targets the main screen with the same text as
        // the email.
        Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent sms = (Intent) more[more.length - 1];
        assertEquals(MainActivity_.class.getName(), sms.getComponent().getClassName());
        assertEquals(email.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra(Intent.EXTRA_TEXT));
        back();

        click(R.id.settings_btnSecurity);
        // Both pages load a page bundled in the app's assets.
        assertEquals("file:///android_asset/html/security.html", shadowOf((WebView) view(R.id.settingsSecurity_wbvSecurity)).getLastLoadedUrl());
        back();
        click(R.id.settings_btnFAQ);
        assertEquals("file:///android_asset/html/faq.html", shadowOf((WebView) view(R.id.settingsFaq_wbvFaq)).getLastLoadedUrl());
        back();

        click(R.id.settings_btnFeedback);
        click(R.id.settingsFeedback_btnFeedback);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Feedback opens a mailto intent addressed to the feedback_email string.
        assertEquals(app.getString(R.string.feedback_email), mail.getData().getSchemeSpecificPart());
        back();

        // Ann has one phone linked to her; the second phone points to a contact id that matches no
        // contact and is inserted straight into the phone table.
        Contact ann = new Contact();
        ann.id = "c1";
        ann.fullName = "Ann";
        ContactPhone phone = new ContactPhone();
        phone.id = "p1";
        phone.contactId = ann.id;
        phone.phoneNumber = "+33611111111";
        ann.phones.add(phone);
        new ContactRepositoryDB(app).insert(ann);
        ContactPhone orphan = new ContactPhone();
        orphan.id = "p2";
        orphan.contactId = "gone";
        ContactPhoneDB.getInstance(app).insert(orphan);
        click(R.id.settings_btnAdmin);
        click(R.id.settingsAdmin_btnPrintAllContactPhones);
        List<String> printed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[SettingsAdminFragment]")) {
            // Everything after the "!" is cut, so each logged line can be compared by its fixed
            // start.
            printed.add(item.msg.replaceAll("!.*", "!"));
        }
        // One line per stored phone: one with its contact found and one with none.
        assertEquals(2, printed.size());
        assertTrue(printed.contains("ContactPhone with contact!"));
        assertTrue(printed.contains("ContactPhone with null contact!"));
    }

    /**
     * The page currently shown in the main screen's container.
     */
    private Fragment top() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        return (V) top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sets text directly, as typing would leave it.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void passwords(String current, String fresh, String confirm) {
        type(R.id.settingsPassword_edtCurrentPassword, current);
        type(R.id.settingsPassword_edtNewPassword, fresh);
        type(R.id.settingsPassword_edtNewPasswordConfirm, confirm);
    }

    /** A user's tap: only on an enabled view. */
    private void click(int id) {
        // performClick returns true only when a click listener handled the tap, so a view with no
        // listener fails the test.
        assertTrue(view(id).isEnabled());
        assertTrue(view(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks a view of the main screen itself, such as the drawer, rather than of the top page,
     * and without the enabled check.
     */
    private void drawer(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The system back button, then the main looper is drained so the previous page is on top.
     */
    private void back() {
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private void clickForToast(int id, int toast) {
        // Resets toasts first so that one left from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        click(id);
        // Waits until the newest toast shows the expected string.
        await(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * True while the newest dialog of any kind is showing; false if none was ever made.
     */
    private static boolean waiterShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Depth-first walk that adds each Background view and does not look inside it.
     */
    private static List<View> backgrounds(View view, List<View> found) {
        if (view instanceof Background) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                backgrounds(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The server's answer to the app's login with the user's email and this password. */
    private int login(String password) throws Exception {
        // The header value is the stored email and the password joined by ";", and the caller gets
        // the status code, such as 200 or 401.
        return PhoneFixture.http("GET", "/authentication", null, "PPL-Authentication", SharedPrefs.getString(app, "user_email") + ";" + password).getResponseCode();
    }
}
