/*
 * Drives MainActivity_ with Robolectric the way a user does, on a device registered against the
 * local server before each test. start builds a new activity, after tearing down the previous one,
 * and settle advances the main looper's clock one second while drawing frames so drawer animations
 * finish. Small helpers read the top fragment, the back-stack depth, the drawer states and the
 * toolbar icons. Tests cover menu navigation, up and back, the timeline drawer, notification and
 * share routing, the dialer, the first launch's logging, alarms and analytics, and the connect
 * search.
 */
package mellaria.mobi.views;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;


import mellaria.mobi.LocalServerRule;
import mellaria.mobi.R;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.services.InitialBackupService;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.sync.events.InitialBackupStartEvent;
import mellaria.mobi.utils.AlarmUtils;
import mellaria.mobi.utils.CEMUtils;
import mellaria.mobi.utils.LogUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.Notifications;
import mellaria.mobi.utils.Share;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.views.call.DialerFragment_;
import mellaria.mobi.views.connect.ConnectFragment_;
import mellaria.mobi.views.contacts.ContactDetailsFragment_;
import mellaria.mobi.views.contacts.ContactsFragment_;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.views.messages.MessagesFragment_;
import mellaria.mobi.views.messages.MessagesThreadFragment_;
import mellaria.mobi.views.settings.SettingsFragment_;
import mellaria.mobi.views.settings.SettingsInviteFriendsInfoFragment_;
import mellaria.mobi.views.settings.SettingsPrimaryFragment_;
import mellaria.mobi.views.timeline.events.UpdateTimeLineEvent;

import static mellaria.mobi.sync.PhoneFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity_ on a device registered against the local server, driven as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ContactRepositoryDB contacts;
    private ActivityController<MainActivity_> controller;
    private MainActivity_ main;

    @Before
    public void register() throws Exception {
        new RegisteredMain().register();
        contacts = new ContactRepositoryDB(app);
        // The main screen opens here for the first time.
        SharedPrefs.editBoolean(app, "timeline_shown", false);
    }

    @After
    public void finish() {
        // controller is null when a test never started the activity. start also calls this, so the
        // previous activity is paused, stopped and destroyed before the next one is built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start(Intent intent) {
        finish();
        // setup takes the activity through create, start and resume until it is visible; a null
        // intent means a plain launch.
        controller = Robolectric.buildActivity(MainActivity_.class, intent != null ? intent : new Intent(app, MainActivity_.class)).setup();
        main = controller.get();
        settle();
    }

    /** Runs a second of the main looper's clock, drawing frames as a screen does, so drawers slide. */
    private void settle() {
        View decor = main.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view, so drawing needs the window to have a size,
        // which setup gives it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 50 steps of 20 ms make one second of looper time, with one frame drawn after each step,
        // as a screen would.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    private Fragment top() {
        // The fragment in fragment_container is the shown screen, and a root screen leaves a depth
        // of 1.
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private int depth() {
        return main.getFragmentManager().getBackStackEntryCount();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        settle();
    }

    private boolean menuOpen() {
        return main.drwMain.isDrawerOpen(main.layMenu);
    }

    private boolean timelineOpen() {
        return main.drwMain.isDrawerOpen(main.layTimeline);
    }

    private void up() {
        // Every ImageButton in the toolbar is clicked; the navigation button is the one the tests
        // rely on.
        for (int i = 0; i < main.tbrActionBar.getChildCount(); i++) {
            View child = main.tbrActionBar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        settle();
    }

    private void back() {
        main.onBackPressed();
        settle();
    }

    private int navIcon() {
        // The drawable resource the navigation icon was created from tells the menu icon from the
        // back icon.
        return shadowOf(main.tbrActionBar.getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void menuShowsEmailAndOpensEachScreenAsRoot() {
        start(null);
        assertEquals(RegisteredMain.EMAIL, ((TextView) main.findViewById(R.id.menuDrawer_txtEmail)).getText().toString());

        int[] buttons = {R.id.menuDrawer_btnConnect, R.id.menuDrawer_btnCall, R.id.menuDrawer_btnMessages,
                R.id.menuDrawer_btnContacts, R.id.menuDrawer_btnSettings, R.id.menuDrawer_btnInviteFriends};
        Class<?>[] screens = {ConnectFragment_.class, DialerFragment_.class, MessagesFragment_.class,
                ContactsFragment_.class, SettingsFragment_.class, SettingsInviteFriendsInfoFragment_.class};
        // Each menu button opens its screen as the root: depth 1, and the menu closes.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(screens[i], top().getClass());
            assertEquals(1, depth());
            assertFalse(menuOpen());
        }
    }

    @Test
    public void upAndBackFollowTheDrawersAndTheStack() {
        start(null);
        // On the first open the timeline drawer is open. Back only closes it and leaves Messages
        // as the root, with the menu icon.
        assertTrue(timelineOpen());
        back();
        assertFalse("back closes the timeline", timelineOpen());
        assertEquals(MessagesFragment_.class, top().getClass());
        assertEquals(R.drawable.ic_ab_menu, navIcon());

        // A posted ShowFragmentEvent pushes a second screen with the back icon and a settings
        // logo. Up pops it and removes the logo.
        AppBus.getInstance().post(new ShowFragmentEvent(new SettingsPrimaryFragment_()));
        settle();
        assertEquals(2, depth());
        assertEquals(R.drawable.ic_ab_back, navIcon());
        assertEquals(R.drawable.ic_ab_settings, shadowOf(main.tbrActionBar.getLogo()).getCreatedFromResId());
        up();
        assertEquals("up pops", MessagesFragment_.class, top().getClass());
        assertEquals(R.drawable.ic_ab_menu, navIcon());
        assertNull(main.tbrActionBar.getLogo());

        // At a root screen up toggles the menu: open, closed, then open again at 895, and back
        // closes it.
        up();
        assertTrue("up opens the menu", menuOpen());
        up();
        assertFalse("up closes the menu", menuOpen());
        up();
        back();
        assertFalse("back closes the menu that up opened", menuOpen());

        AppBus.getInstance().post(new ShowFragmentEvent(new SettingsPrimaryFragment_()));
        settle();
        // Back pops the pushed screen, back at the root opens the menu, and the next back, one
        // settled second later, finishes the activity.
        back();
        assertEquals("back pops", 1, depth());
        back();
        assertTrue("back at the root opens the menu", menuOpen());
        assertFalse(main.isFinishing());
        back();
        assertTrue("a second back within 3 s leaves", main.isFinishing());

        // onKeyDown returns true for the menu key, so the system does not handle it.
        assertTrue("the menu key is swallowed", main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    private void sim(int state) {
        // Sets the SIM state through the TelephonyManager shadow; the make-primary button gives
        // different results for an absent and a ready SIM.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void timelineOpensOnceAndShowsTheDeviceStatus() {
        // A sign-in leaves the device secondary.
        SharedPrefs.editBoolean(app, "device_is_primary", false);
        sim(TelephonyManager.SIM_STATE_READY);
        start(null);
        assertTrue(timelineOpen());
        // While the timeline is open the action bar is hidden; a secondary device shows only the
        // make-primary part.
        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals(View.GONE, visibility(R.id.timelineDrawer_layPrimary));
        assertEquals(View.VISIBLE, visibility(R.id.timelineDrawer_btnMakePrimary));

        click(R.id.timelineDrawer_btnWebsite);
        // The website button starts a VIEW intent for the website_home string.
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(app.getString(R.string.website_home), site.getDataString());

        sim(TelephonyManager.SIM_STATE_ABSENT);
        // With no SIM the button only shows the SIM-missing dialog. With the SIM ready it opens
        // the primary-device settings screen.
        click(R.id.timelineDrawer_btnMakePrimary);
        assertEquals(app.getString(R.string.settings_device_primary_change_sim_card_missing_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        sim(TelephonyManager.SIM_STATE_READY);
        click(R.id.timelineDrawer_btnMakePrimary);
        assertEquals(SettingsPrimaryFragment_.class, top().getClass());

        sim(TelephonyManager.SIM_STATE_ABSENT);
        // A second start finds timeline_shown already set by the first, so the drawer stays closed
        // and the bar shows. With no SIM the make-primary button is hidden.
        start(null);
        assertFalse("only the first resume opens it", timelineOpen());
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals(View.GONE, visibility(R.id.timelineDrawer_btnMakePrimary));

        SharedPrefs.editBoolean(app, "device_is_primary", true);
        // Posting the event redraws the drawer from the device_is_primary flag, with no restart.
        AppBus.getInstance().post(new UpdateTimeLineEvent());
        assertEquals(View.VISIBLE, visibility(R.id.timelineDrawer_layPrimary));
        assertEquals(View.GONE, visibility(R.id.timelineDrawer_laySecondary));
    }

    /** The intent of the notification just posted, as the user taps it. */
    private Intent tap() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the content intent of the first notification. cancelAll lets the next tap() read
        // the next notification at index 0.
        Intent intent = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        notifications.cancelAll();
        return intent;
    }

    private static Sms sms(String phoneNumber) {
        Sms sms = new Sms();
        sms.phoneNumber = phoneNumber;
        sms.text = "hi";
        return sms;
    }

    private void assertStack(Class<?> root, Class<?> shown, String arg, String value) {
        assertEquals(2, depth());
        // The first fragment found in the container is expected to be the root.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container) {
                assertEquals(root, f.getClass());
                break;
            }
        }
        assertEquals(shown, top().getClass());
        if (arg != null) {
            assertEquals(value, top().getArguments().getString(arg));
        }
    }

    private void assertRoutedOnce() {
        Fragment shown = top();
        // A pause and resume must leave the same fragment instance, so the intent is not routed a
        // second time.
        controller.pause().resume();
        settle();
        assertSame("routed once", shown, top());
    }

    /** A notification or a share reaching the running screen: pause, new intent, resume. */
    private void open(Intent intent) {
        // Replaces the running activity's intent as the system does for a running screen.
        controller.pause().newIntent(intent).resume();
        settle();
    }

    @Test
    public void notificationsAndTheShareEntryOpenTheirScreenOnce() {
        Notifications.showNewMessageReceived(app, Collections.singletonList(sms("+33612345678")), contacts);
        start(tap());
        // A notification for one sender opens Messages with that sender's thread pushed on top,
        // its number passed as an argument.
        assertStack(MessagesFragment_.class, MessagesThreadFragment_.class, MessagesThreadFragment_.PHONE_NUMBER_ARG, "+33612345678");
        assertRoutedOnce();

        Contact bob = new Contact();
        bob.id = "c1";
        bob.fullName = "Bob";
        Notifications.showNewMellaRiaContact(app, bob);
        open(tap());
        assertStack(ContactsFragment_.class, ContactDetailsFragment_.class, ContactDetailsFragment_.CONTACT_ID_ARG, "c1");
        assertRoutedOnce();

        Share.shareApp(main);
        Intent smsEntry = null;
        // Finds the share chooser's entry aimed at MainActivity_; its EXTRA_TEXT must reach the
        // thread screen as its text argument.
        for (Parcelable entry : shadowOf(main).getNextStartedActivity().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            if (MainActivity_.class.getName().equals(((Intent) entry).getComponent().getClassName())) {
                smsEntry = (Intent) entry;
            }
        }
        open(smsEntry);
        String text = smsEntry.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.length() > 0);
        assertStack(MessagesFragment_.class, MessagesThreadFragment_.class, MessagesThreadFragment_.EXTRA_TEXT_ARG, text);
        assertRoutedOnce();

        CEMUtils.showFirstSMSFromWeb(app);
        open(tap());
        // The first-SMS-from-web notification opens Settings with the invite-friends screen on
        // top.
        assertStack(SettingsFragment_.class, SettingsInviteFriendsInfoFragment_.class, null, null);
        assertRoutedOnce();

        Notifications.showNewMessageReceived(app, Arrays.asList(sms("+33612345678"), sms("+33700000000")), contacts);
        open(tap());
        // A notification for two senders opens only the Messages root, with no thread on top.
        assertEquals(1, depth());
        assertEquals(MessagesFragment_.class, top().getClass());
    }

    @Test
    public void dialerBuildsTheNumberAndCallsIt() {
        start(null);
        click(R.id.menuDrawer_btnCall);
        TextView number = (TextView) main.findViewById(R.id.dialer_edtNumber);
        // A long press on 0 types "+", then 3, 3, 6, 1 and * follow. Backspace drops the "*", and
        // "#" gives "+3361#".
        main.findViewById(R.id.dialer_btn_0).performLongClick();
        for (int key : new int[]{R.id.dialer_btn_3, R.id.dialer_btn_3, R.id.dialer_btn_6, R.id.dialer_btn_1, R.id.dialer_btn_star}) {
            click(key);
        }
        assertEquals("+3361*", number.getText().toString());
        click(R.id.dialer_btn_backspace);
        click(R.id.dialer_btn_hash);
        assertEquals("+3361#", number.getText().toString());

        click(R.id.dialer_btn_call);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data string is decoded before comparing, because "#" is percent-encoded in the tel
        // URI.
        assertEquals("tel:+3361#", android.net.Uri.decode(call.getDataString()));
    }

    private boolean tracked(String event) {
        for (String body : local.server.getMixpanelBodies()) {
            // Each body is "data=" followed by URL-encoded Base64 JSON; it is unwrapped, then
            // searched as text for the event.
            byte[] json = Base64.getDecoder().decode(URLDecoder.decode(body.substring("data=".length()), StandardCharsets.UTF_8));
            if (new String(json, StandardCharsets.UTF_8).contains(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstMainScreenAfterRegistrationLogsSchedulesAndReports() throws Exception {
        LogUtils.initLogFileLocation(app); // as CoreService does when the app starts
        long now = System.currentTimeMillis();
        // Armed by the sign-up screens while registration was unfinished.
        AlarmUtils.activateAlarm(app, AlarmUtils.AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION, now + 3600000);
        start(null);
        assertTrue(Logs.isWriteLogsToDisk());
        assertEquals("debug", SharedPrefs.getString(app, "log_to_disk_level"));
        long begin = SharedPrefs.getLong(app, "log_to_disk_time_begin");
        // The STOP_LOGGING alarm is set 30 minutes, 1,800,000 ms, after logging to disk began.
        assertEquals(begin + 30 * 60 * 1000, PhoneFixture.alarm(app, AlarmUtils.AlarmType.STOP_LOGGING).triggerAtTime);
        // The open-app alarm lies at least 24 h ahead, and the incomplete-registration alarm armed
        // above has been cancelled.
        assertTrue(PhoneFixture.alarm(app, AlarmUtils.AlarmType.NOTIFICATION_CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION).triggerAtTime >= now + 24 * 3600000);
        assertNull(PhoneFixture.alarm(app, AlarmUtils.AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION));
        // flush sends the queued analytics events; the await passes once both the open event and
        // the email profile reach the local server.
        MixpanelAPI.getInstance(app, app.getString(R.string.mixpanel_token)).flush();
        await(() -> tracked("\"[App] Opened\"") && tracked("{\"$email\":\"" + RegisteredMain.EMAIL + "\"}"));

        // The next launch, once the splash screen has recorded the first logged-in open.
        SharedPrefs.editLong(app, "cem_open_app_first_time_logged_in", System.currentTimeMillis());
        start(null);
        // A second start keeps the first start time, so logging is not started again.
        assertEquals("logging is switched on once", begin, SharedPrefs.getLong(app, "log_to_disk_time_begin"));
        await(() -> SharedPrefs.getBoolean(app, "cem_email_sent_first_time_app_opened_by_user"));
        // Exactly one CEM request was made, for the user's first_time_app_opened path.
        assertEquals(Collections.singletonList(SharedPrefs.getString(app, "user_id") + "/first_time_app_opened"), local.server.getCemRequests());

        // As InitialBackupService runs: a progress thread an earlier test left in this JVM is stopped first.
        InitialBackupService.stop(app);
        // Waits until no thread named initial-backup-notification remains in the JVM.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "initial-backup-notification".equals(t.getName())));
        // The flag is process-wide, as PhoneFixture.after also shows, so it is cleared again
        // before the backup starts.
        Notifications.SHOULD_STOP = false;
        AppBus.getInstance().post(new InitialBackupStartEvent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification uses id 1. Once all four kinds are marked done, its text must
        // become the congratulations string.
        await(() -> shadowOf(notifications).getNotification(1) != null);
        for (String kind : new String[]{"sms", "contacts", "call_logs", "time_line"}) {
            SharedPrefs.editBoolean(app, kind + "_backup_initial_done", true);
        }
        await(() -> app.getString(R.string.congratulations).equals(
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT)));
    }

    @Test
    public void connectListsMatchingContactsAndOpensThePickedOne() throws Exception {
        // The fourth contact has no name, and typing must still give exactly the two matches
        // below.
        String[] names = {"John Smith", "Marjorie Jones", "Ann Lee", null};
        for (int i = 0; i < names.length; i++) {
            Contact contact = new Contact();
            contact.id = "c" + i;
            contact.fullName = names[i];
            contacts.insert(contact);
        }
        start(null);
        click(R.id.menuDrawer_btnConnect);
        AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.connect_atcConnect);
        await(() -> search.getAdapter() != null);
        search.requestFocus();
        search.setText("ZZ");
        await(() -> search.getAdapter().getCount() == 0);
        search.setText("JO");
        // "ZZ" matches nobody, while "JO" matches John Smith and Marjorie Jones but not Ann Lee,
        // so matching ignores case.
        await(() -> search.getAdapter().getCount() == 2);
        // On a phone the window is visible, so the list drops down and lays out its rows by itself;
        // Robolectric leaves windows GONE.
        search.showDropDown();
        // mPopup is AutoCompleteTextView's private popup; making its window's root visible lets
        // the list lay out its rows.
        ListPopupWindow list = ReflectionHelpers.getField(search, "mPopup");
        ReflectionHelpers.callInstanceMethod(list.getListView().getRootView().getParent(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ShadowLooper.idleMainLooper();
        // The adapter's order is not fixed, so Marjorie's index is found first and John is at 1
        // minus that index.
        int marjorie = "Marjorie Jones".equals(((Contact) search.getAdapter().getItem(0)).fullName) ? 0 : 1;
        assertEquals("Marjorie Jones", ((Contact) search.getAdapter().getItem(marjorie)).fullName);
        assertEquals("John Smith", ((Contact) search.getAdapter().getItem(1 - marjorie)).fullName);

        // Picking Marjorie opens the Contacts root with contact c1's details on top, and clears
        // the search text.
        list.performItemClick(marjorie);
        settle();
        assertStack(ContactsFragment_.class, ContactDetailsFragment_.class, ContactDetailsFragment_.CONTACT_ID_ARG, "c1");
        assertEquals("", search.getText().toString());
    }

}
