/*
 * Hosts the main screen: a drawer layout with a menu pane and a timeline pane, plus a stack of
 * fragments driven by Otto bus events. bind() runs once the views are bound. It sends unregistered
 * users to registration, picks the first fragment from intent extras and wires the drawer toggle
 * and the back stack listener. It also runs one-off setup: timed debug logging to disk, a reminder
 * alarm, a first-open email and Mixpanel tracking. The fragments list is changed together with the
 * FragmentManager back stack by showFragment, popFragment and clearFragments, and its size decides
 * back handling and the toolbar icons.
 */
package mellaria.mobi.views;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.LinkedList;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.BuildConfig;
import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseActivity;
import mellaria.mobi.sync.events.InitialBackupStartEvent;
import mellaria.mobi.utils.AlarmUtils;
import mellaria.mobi.utils.CEMUtils;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.KeyboardUtils;
import mellaria.mobi.utils.LogUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.utils.Notifications;
import mellaria.mobi.utils.RegistrationUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.utils.Toasts;
import mellaria.mobi.views.common.Iconable;
import mellaria.mobi.views.connect.ConnectFragment_;
import mellaria.mobi.views.contacts.ContactDetailsFragment_;
import mellaria.mobi.views.contacts.ContactsFragment_;
import mellaria.mobi.views.events.ClearFragmentsEvent;
import mellaria.mobi.views.events.PopFragmentEvent;
import mellaria.mobi.views.events.ReplaceActivityEvent;
import mellaria.mobi.views.events.ReplaceRootFragmentEvent;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.views.events.ShowRootPlusFragmentEvent;
import mellaria.mobi.views.messages.MessagesFragment_;
import mellaria.mobi.views.messages.MessagesThreadFragment_;
import mellaria.mobi.views.settings.SettingsFragment_;
import mellaria.mobi.views.settings.SettingsInviteFriendsInfoFragment_;
import mellaria.mobi.views.timeline.TimeLine;
import mellaria.mobi.views.timeline.events.UpdateTimeLineEvent;
import mellaria.mobi.ws.cem.CEMClient;

@SuppressLint("Registered")
@EActivity(R.layout.act_main)
@OptionsMenu(R.menu.menu_empty)
public class MainActivity extends BaseActivity {
	/**
	 * Intent extra keys read by showStartingFragment in a fixed precedence: thread phone number,
	 * threads list, new contact, new messages thread, invite friends; each is removed once acted
	 * on, so a later onResume with the same intent does not reopen that screen.
	 */
	public final static String NEW_MESSAGES_THREAD = "new_messages_thread";
	public final static String EXTRA_NOTIFICATIONS_MESSAGES_THREAD_PHONE_NUMBER = "extra_notifications_messages_thread_phone_number";
	public final static String EXTRA_NOTIFICATIONS_MESSAGES_THREADS = "extra_notifications_messages_threads";
	public final static String EXTRA_NOTIFICATIONS_NEW_MELLARIA_CONTACT = "extra_notifications_new_mellaria_contact";
	public final static String EXTRA_NOTIFICATIONS_LAUNCH_INVITE_FRIENDS = "extra_notifications_launch_invite_friends";
	public static final String TAG = "[MainActivity]";

	/**
	 * One entry per fragment added through showFragment; popFragment removes the last and
	 * clearFragments empties it, each together with the matching back stack change.
	 */
	private LinkedList<Fragment> fragments = new LinkedList<>();
	/**
	 * Name of the most recent fragment passed to showFragment, used to ignore a repeat request for
	 * the same fragment; popFragment and clearFragments reset it so that fragment can be shown
	 * again.
	 */
	public String lastFragmentShown = null;

	@ViewById(R.id.drwMain)
	protected DrawerLayout drwMain;

	@ViewById(R.id.drwMain_layMenu)
	protected RelativeLayout layMenu;

	@ViewById(R.id.drwMain_layTimeline)
	protected RelativeLayout layTimeline;

	@ViewById(R.id.drwMain_tbrActionBar)
	protected Toolbar tbrActionBar;

	@ViewById(R.id.drwMain_layTimelineInside)
	protected TimeLine layTimelineInside;

	@ViewById(R.id.drwMain_txtBuildVariant)
	protected TextView txtBuildVariant;

	/**
	 * Created only in bind() after registration is confirmed, so it can still be null in
	 * onPostCreate.
	 */
	private ActionBarDrawerToggle drwToggle;

	@Inject
	protected CEMClient cemClient;

	/* BACK PRESS TO EXIT */
	private static final int BACK_PRESSED_CLOSE_APP_TIME_DELAY = 3000;
	/**
	 * Time of the back press that opened the menu; a second press within 3000 ms exits. Example:
	 * opened at 10000, a press at 12500 gives 13000 > 12500 and finishes, while a press at 13500
	 * only closes the drawer. up() sets it to 0 so opening the menu by the home button never arms
	 * the exit.
	 */
	private static long lastTimeBackPressed = 0;


	@OptionsItem({ 16908311, 16908331 })
	protected void testUp() {
		Toasts.show(context, "TEST!");
	}

	/**
	 * With more than one back stack entry the home button acts as back; otherwise it toggles the
	 * menu drawer, closing the timeline when the menu opens.
	 */
	@OptionsItem(android.R.id.home)
	protected void up() {
		if (getFragmentManager().getBackStackEntryCount() > 1)
			popFragment(new PopFragmentEvent());
		else if (!drwMain.isDrawerOpen(layMenu)) {
			KeyboardUtils.hide(this);
			drwMain.openDrawer(layMenu);

			drwMain.closeDrawer(layTimeline);
			lastTimeBackPressed = 0;
		} else {
			drwMain.closeDrawer(layMenu);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Logs.debug(TAG, "[onNewIntent]");
		// Replaces the stored intent so the getIntent() call in onResume sees the extras of the
		// intent that just arrived.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logs.debug(TAG, "[onResume]");

		Intent intent = getIntent();
		String app_name = context.getString(R.string.app_name);
		// Registration is checked again on every resume. An app named "mellaria emulator" skips
		// the check here.
		if (!SplashScreenActivity.EMULATOR.equals(app_name) && !RegistrationUtils.isRegistrationProcessDone(context)) {
			// replaceActivity handles this event by starting RegistrationActivity_ and finishing;
			// execution here still continues to the timeline check below.
			bus.post(new ReplaceActivityEvent(new Intent(context, RegistrationActivity_.class)));
		} else {
			// Passing true means that when no extra matches nothing is shown, so the current
			// fragment stack is left as it is.
			if (intent != null)
				showStartingFragment(intent, true);

		}

		// On the very first resume the timeline drawer is opened once and the action bar hidden;
		// the flag is saved first so this happens a single time.
		if(!Prefs.getBoolean(context, Prefs.TIME_LINE_SHOWN)) {
			Prefs.editBoolean(context, Prefs.TIME_LINE_SHOWN,true);
			drwMain.openDrawer(layTimeline);
			invalidateOptionsMenu();
			getSupportActionBar().hide();
		}
	}

	public void closeDrawer () {
		if (drwMain.isDrawerOpen(layMenu))
			drwMain.closeDrawer(layMenu);
		if (drwMain.isDrawerOpen(layTimeline))
			drwMain.closeDrawer(layTimeline);
	}

	/**
	 * Chooses the screen to open: emulator builds go to settings, a null intent to the messages
	 * root, and otherwise the first non-empty extra in the order above decides, with a root
	 * fragment plus a detail fragment where a detail applies.
	 */
	private void showStartingFragment (Intent intent, boolean onResume) {
		String app_name = context.getString(R.string.app_name);

		Logs.debug(TAG, "[showStartingFragment]");

		if (SplashScreenActivity.EMULATOR.equals(app_name)) {
			Logs.debug(TAG, "[showStartingFragment] Emulator");
			showFragment(new ShowFragmentEvent(new SettingsFragment_ ()));
		} else if (intent == null) {
			Logs.debug(TAG, "[showStartingFragment] No intent, launching main fragment");
			replaceRootFragment(new ReplaceRootFragmentEvent(new MessagesFragment_()));
		} else {

			String phoneNumber = intent.getStringExtra(EXTRA_NOTIFICATIONS_MESSAGES_THREAD_PHONE_NUMBER);
			// StringUtils.isNullOrEmpty treats an empty extra the same as a missing one.
			boolean shouldShowMessagesPhoneNumber = !StringUtils.isNullOrEmpty(phoneNumber);
			if (shouldShowMessagesPhoneNumber) {
				intent.removeExtra(EXTRA_NOTIFICATIONS_MESSAGES_THREAD_PHONE_NUMBER);

				Logs.debug(TAG, "[showStartingFragment] Should show messages thread by phone number");
				showRootPlusFragment(new ShowRootPlusFragmentEvent(new MessagesFragment_(), MessagesThreadFragment_.builder()
						.phoneNumber(phoneNumber).build()));

			} else {
				boolean shouldShowMessagesThreads = !StringUtils.isNullOrEmpty(intent.getStringExtra(EXTRA_NOTIFICATIONS_MESSAGES_THREADS));
				if (shouldShowMessagesThreads) {
					intent.removeExtra(EXTRA_NOTIFICATIONS_MESSAGES_THREADS);

					Logs.debug(TAG, "[showStartingFragment] Should show messages threads");
					replaceRootFragment(new ReplaceRootFragmentEvent(new MessagesFragment_()));

				} else {
					String contactId = intent.getStringExtra(EXTRA_NOTIFICATIONS_NEW_MELLARIA_CONTACT);
					boolean shouldShowContactId = !StringUtils.isNullOrEmpty(contactId);
					if (shouldShowContactId) {
						intent.removeExtra(EXTRA_NOTIFICATIONS_NEW_MELLARIA_CONTACT);

						Logs.debug(TAG, "[showStartingFragment] Should show contact details");
						showRootPlusFragment(new ShowRootPlusFragmentEvent(new ContactsFragment_(), ContactDetailsFragment_.builder()
								.contactId(contactId).build()));

					} else {

						boolean shouldShowNewMessageThread = !StringUtils.isNullOrEmpty(intent.getStringExtra(NEW_MESSAGES_THREAD));
						if (shouldShowNewMessageThread) {

							intent.removeExtra(NEW_MESSAGES_THREAD);
							// Text from a share intent is handed to the new thread fragment; it
							// may be null.
							String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
							Logs.debug(TAG, "[showStartingFragment] Should show a new messages thread");
							showRootPlusFragment(new ShowRootPlusFragmentEvent(new MessagesFragment_(), MessagesThreadFragment_.builder()
									.extraText(extraText).build()));

						} else {

							boolean shouldShowInviteFriends = !StringUtils.isNullOrEmpty(intent.getStringExtra(EXTRA_NOTIFICATIONS_LAUNCH_INVITE_FRIENDS));
							if (shouldShowInviteFriends) {
								intent.removeExtra(EXTRA_NOTIFICATIONS_LAUNCH_INVITE_FRIENDS);

								Logs.debug(TAG, "[showStartingFragment] Should show invite friends info page");
								showRootPlusFragment(new ShowRootPlusFragmentEvent(new SettingsFragment_(), SettingsInviteFriendsInfoFragment_.builder()
										.build()));
							} else {

								// Only the call from bind() passes false, so only the initial
								// launch falls back to the messages screen.
								if (!onResume) {
									Logs.debug(TAG, "[showStartingFragment] No specific fragment launch, launching connect fragment");
									showFragment(new ShowFragmentEvent(new MessagesFragment_ ()));
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The toggle is only created in bind() once registration is done.
		if (drwToggle != null)
			drwToggle.syncState();

		tbrActionBar.setNavigationIcon(R.drawable.ic_ab_menu);
	}

	@AfterViews
	public void bind() {
		Logs.info(TAG, "[bind]");

		// Must run before any getSupportActionBar() call below and in onResume, which all act on
		// this toolbar.
		setSupportActionBar(tbrActionBar);

		// Unregistered users are redirected, and none of the setup below runs for them.
		if (!RegistrationUtils.isRegistrationProcessDone(context)) {
			bus.post(new ReplaceActivityEvent(new Intent(context, RegistrationActivity_.class)));
		} else {

			Logs.debug(TAG, "[bind] Should show starting fragment");

			Intent intent = getIntent();
			showStartingFragment(intent, false);

			// Every flavor except the two production ones shows a label. For example, an app name
			// of "mellaria staging" is shown as "staging".
			if (!BuildConfig.FLAVOR.equalsIgnoreCase("production") &&
					!BuildConfig.FLAVOR.equalsIgnoreCase("cloudcaProduction")) {

				Logs.debug(TAG, "[bind] Should show flavor string in timeline drawer");

				String flavorString = getResources().getString(R.string.app_name);
			    flavorString = flavorString.replace("mellaria ", "");
				updateBuildFlavor(flavorString);
            }

            // The toggle hides the action bar while either drawer is open and shows it again on
            // close, refreshing the options menu each time.
            drwToggle = new ActionBarDrawerToggle(this, drwMain, R.string.abc_action_menu_overflow_description,
                    R.string.abc_action_bar_up_description) {
                @Override
                public void onDrawerClosed(View view) {

                    invalidateOptionsMenu();
                    getSupportActionBar().show();
                }

                @Override
                public void onDrawerOpened(View drawerView) {

                    invalidateOptionsMenu();
                    getSupportActionBar().hide();
                }
            };
            tbrActionBar.setNavigationIcon(R.drawable.ic_ab_menu);
            drwMain.setDrawerListener(drwToggle);

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Every back stack change recomputes the toolbar logo and navigation icon; exceptions
            // are passed to ExceptionsHandler instead of escaping the listener.
            getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    try {
                        Logs.debug(TAG, "[bind] onBackStackChanged (" + getFragmentManager().getBackStackEntryCount() + ")");
                        updateLogoAndUp();

                    } catch (Exception e) {
                        ExceptionsHandler.handle(e);
                    }
                }
            });

			// Runs once after registration: turns on debug-level logging to disk and stores the
			// start time with a 30-minute length. Any earlier STOP_LOGGING alarm is cancelled
			// before activateLoggingStopAlarm sets a new one. The flag is written last.
			if (!SharedPrefs.getBoolean(context,
					Prefs.SIGN_UP_MAIN_RAN_SINCE_REGISTRATION_DONE)) {
				
				long time_now = new Date().getTime();

				// Kill any existing alarm.
				if (AlarmUtils.isAlarmActivated(context,
						AlarmUtils.AlarmType.STOP_LOGGING)) {
					// Cancel old alarm.
					AlarmUtils.cancelAlarm(context, AlarmUtils.AlarmType.STOP_LOGGING);
				}

				SharedPrefs.editString(context,
						Prefs.LOG_TO_DISK_LEVEL,
						"debug");
				Prefs.editLong(context,
						Prefs.LOG_TO_DISK_TIME_BEGIN, time_now);
				Prefs.editLong(context,
						Prefs.LOG_TO_DISK_TIME_LENGTH,
						AlarmUtils.getMinutesInMilliseconds(30));
				Prefs.editBoolean(context,
						Prefs.LOG_TO_DISK, true);

				LogUtils.setLogLevel(context,
						"debug");

				if (!Logs.isWriteLogsToDisk()) {
					// Start writing the logs to disk.
					LogUtils.startLogToDisk(context);
				}

				Logs.debug(TAG, "[bind] Setting up reminder to send log file after tracking sync for bugs..");

				LogUtils.activateLoggingStopAlarm(context);

				// Was done for the first time. Marks to not do it again.
				SharedPrefs.editBoolean(context,
						Prefs.SIGN_UP_MAIN_RAN_SINCE_REGISTRATION_DONE, true);
			}

			// CEM
			long timeAppFirstOpenLoggedIn = SharedPrefs.getLong(context,
					Prefs.CEM_OPEN_APP_FIRST_TIME_LOGGED_IN);
			// A zero or negative value means the first logged-in open time is not recorded yet. In
			// that case a one-off reminder alarm is set for one day later, guarded by the stored
			// scheduling timestamp.
			if (timeAppFirstOpenLoggedIn <= 0) {

				// Don't schedule the notification reminder if notification was
				// already scheduled.
				boolean cemNotificationReminderAlreadyScheduled = SharedPrefs
						.getLong(context,
								Prefs.CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION) > 0;
				if (!cemNotificationReminderAlreadyScheduled) {
					try {
						long timeNow = new Date().getTime();

						SharedPrefs
								.editLong(context,
										Prefs.CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION,
										timeNow);

						// Cancel / stop old notification alarm that is used to
						// notify people that they didn't finish the registration
						// process.
						boolean cemNotificationReminderShown = SharedPrefs
								.getBoolean(context,
										Prefs.CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION);
						// Marks the incomplete-registration notification as shown and cancels its
						// alarm, so that reminder is not delivered after registration.
						if (!cemNotificationReminderShown) {
							// Set to true so the original reminder notification
							// will not be shown.
							SharedPrefs
									.editBoolean(
											context,
											Prefs.CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION,
											true);

							boolean cemNotificationOldRemindAlarmIsActive = AlarmUtils
									.isAlarmActivated(
											context,
											AlarmUtils.AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION);
							if (cemNotificationOldRemindAlarmIsActive)
								AlarmUtils
										.cancelAlarm(
												context,
												AlarmUtils.AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION);
						}

						// One day from now.
						long endTime = timeNow + CEMUtils.ONE_DAY_IN_MILLISECONDS;
						AlarmUtils
								.activateAlarm(
										getApplicationContext(),
										AlarmUtils.AlarmType.NOTIFICATION_CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION,
										endTime);
					} catch (Exception e) {
						Logs.warn(
								TAG,
								"[onCreate] Error: Couldn't get current time. EMsg: "
										+ e.toString());
					}
				}
			}

			// Email sending will only occur once per install.
			if (timeAppFirstOpenLoggedIn > 0) {
				boolean emailAlreadySent = SharedPrefs
						.getBoolean(
								context,
								Prefs.CEM_EMAIL_SENT_FIRST_TIME_APP_OPENED_BY_USER);
				if (!emailAlreadySent) {
					// A failure to send is only logged, so bind() goes on to tracking.
					try {
						cemClient.sendEmailFirstTimeAppOpenedByUser();
					} catch (Exception e) {
						Logs.warn("[onCreate] Can't send first app open email. Error: "
								+ e.toString());
					}
				}
			}

			String email = SharedPrefs.getString(
					getApplicationContext(), Prefs.USER_EMAIL);
			String phoneNumber = SharedPrefs.getString(
					getApplicationContext(), Prefs.USER_PHONE_NUMBER);

			// Send tracking.
			if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
				MixpanelAPI mixpanel = MixpanelAPI.getInstance(
						getApplicationContext(),
						getApplicationContext().getString(
								R.string.mixpanel_token));

				// The email serves as the Mixpanel distinct id; setOnce keeps the first value
				// stored, so later opens don't overwrite these profile fields.
				if (!StringUtils.isNullOrEmpty(email)) {
					mixpanel.identify(email);

					// Also identify to the People API with MixpanelAPI.People
					mixpanel.getPeople().identify(email);

					// Set the unique identify properties (don't repeat!)
					mixpanel.getPeople().setOnce("$email", email);
					mixpanel.getPeople().setOnce("$username", email);
					mixpanel.getPeople().setOnce("$name", email);
					mixpanel.getPeople().setOnce("$created", new Date());

					if (!StringUtils.isNullOrEmpty(phoneNumber))
						mixpanel.getPeople().setOnce("Phone Number", phoneNumber);

					// Set the app version properties unless they were already set.
					boolean appVersionSet = SharedPrefs.getBoolean(context,
							Prefs.ANALYTICS_MIXPANEL_APP_VERSION_SET);


					int appVersion = BuildConfig.VERSION_CODE;
					// Version properties are written only while the local flag is unset, so the
					// current version code is recorded once per install.
					if (!appVersionSet) {

						mixpanel.getPeople().set("$android_app_version_code",
								appVersion);
						mixpanel.getPeople().setOnce(
								"App Initial Install Version Code", appVersion);
						if (!StringUtils.isNullOrEmpty(BuildConfig.VERSION_NAME))
							mixpanel.getPeople().setOnce("App Initial Install Version Name",
									BuildConfig.VERSION_NAME);
						SharedPrefs.editBoolean(context,
								Prefs.ANALYTICS_MIXPANEL_APP_VERSION_SET, true);
					}


				}

				// "[App] Opened" is tracked on every bind() for tracked users, including those
				// without a stored email; a JSONException only drops the DateTime property.
				JSONObject props = new JSONObject();
				try {
					props.put("DateTime", new Date());
				} catch (JSONException e) {
					ExceptionsHandler.handle(e);
				}
				mixpanel.track("[App] Opened", props);
			}

			Logs.debug(TAG, "[bind] done.");
		}
	}

	@UiThread
	protected void updateBuildFlavor(String buildFlavor){
		// @UiThread runs this on the main thread, where the view can be changed.
		txtBuildVariant.setText(buildFlavor);
		txtBuildVariant.setVisibility(View.VISIBLE);

	}

	/** OVERFLOW MENU FIX */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the MENU key, consuming it; every other key goes to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/** BACK BUTTON IS PRESSED */


	@Override
	public void onBackPressed() {

		// Order of precedence: an open menu closes or exits, an open timeline closes, a stack of
		// two or more pops, and the root opens the menu and arms the double-press exit.
		Logs.debug(TAG, "[onBackPressed] Fragments size: " + fragments.size());

		if (drwMain.isDrawerOpen(layMenu)) {
			if ((lastTimeBackPressed + BACK_PRESSED_CLOSE_APP_TIME_DELAY) > System.currentTimeMillis()) {
				Logs.debug(TAG, "[onBackPressed] finish");
				finish();
			}
			else
				drwMain.closeDrawer(layMenu);
		} else if (drwMain.isDrawerOpen(layTimeline)) {
			drwMain.closeDrawer(layTimeline);
		}

		else if (fragments.size() > 1) {
			Logs.debug(TAG, "[onBackPressed] there are fragments to pop.");
			popFragment(new PopFragmentEvent());
		} else {
			drwMain.openDrawer(layMenu);
			lastTimeBackPressed = System.currentTimeMillis();
			Toasts.show(getApplicationContext(), "Press once again to exit");
		}
	}

	// ROUTER
	@Subscribe
	public void onInitialBackupStart(InitialBackupStartEvent event) {
		Logs.debug(TAG, "[onInitialBackupStart]");
		Notifications.showInitialBackupSync(context);
	}

	@Subscribe
	@UiThread
	public void popFragment(PopFragmentEvent event) {
		// The root fragment is never popped. The last entry is dropped and onResume is called on
		// the new top fragment directly, because popping an add() transaction leaves the fragment
		// below in place without resuming it again.
		if (fragments.size() > 1) {
			Logs.debug(TAG, "[popFragment] Fragments size: " + fragments.size());

			fragments.pollLast();
			Fragment fragment = fragments.getLast();
			fragment.onResume();
			getFragmentManager().popBackStackImmediate();
        }

		lastFragmentShown = "";
        KeyboardUtils.hide(this);
	}

	@Subscribe
	public void showFragment(ShowFragmentEvent event) {
		// A request for the fragment already on top is ignored.
		if (event.fragmentName.equals(lastFragmentShown)) {
			Logs.debug(TAG, "[showFragment] Fragment already showing");
		} else {
			closeDrawer();

			KeyboardUtils.hide(this);

			Logs.debug(TAG, "[showFragment] Fragment to show : " + event.fragmentName);
			lastFragmentShown = event.fragmentName;

			fragments.addLast(event.fragment);

            // The fragment is added on top of the others and recorded in the back stack, so
            // popFragment can undo it; commitAllowingStateLoss lets the commit go through after
            // the activity state has been saved.
            getFragmentManager().beginTransaction().add(R.id.fragment_container, event.fragment).addToBackStack(null).commitAllowingStateLoss();
		}
	}

	@Subscribe
	public void replaceActivity(ReplaceActivityEvent event) {
		Logs.debug(TAG, "[replaceActivity]");

		startActivity(event.intent);
		finish();
	}

	@Subscribe
	public void replaceRootFragment(ReplaceRootFragmentEvent event) {
		Logs.debug(TAG, "[replaceRootFragment]");
		clearFragments(null);
		closeDrawer();
		KeyboardUtils.hide(this);

		if(!event.fragmentName.equals(ConnectFragment_.class.getName()))
			showFragment(new ShowFragmentEvent(event.fragment));
		else
			showFragment(new ShowFragmentEvent(new ConnectFragment_ ()));
	}

	@Subscribe
	public void showRootPlusFragment(ShowRootPlusFragmentEvent event) {
		Logs.debug(TAG, "[showRootPlusFragment]");
		closeDrawer();
		KeyboardUtils.hide(this);

		replaceRootFragment(new ReplaceRootFragmentEvent(event.fragmentRoot));
		showFragment(new ShowFragmentEvent(event.fragment));
	}

	@Subscribe
	public void clearFragments(ClearFragmentsEvent event) {
		Logs.debug(TAG, "[clearFragments]");
		fragments.clear();
		lastFragmentShown = "";
		getFragmentManager().popBackStackImmediate(
				null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		KeyboardUtils.hide(this);
	}



	// ROUTER end
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Intentionally does not save any state.
	}

	/**
	 * Example: with one fragment there is no logo, and the navigation icon is the menu icon or the
	 * top fragment's Iconable icon. With two fragments and an Iconable on top, that icon becomes
	 * the logo and the navigation icon becomes the back arrow. With none, the menu icon is shown.
	 */
	public void updateLogoAndUp() {
		boolean show = true;
		Logs.debug(TAG, "[updateLogoAndUp] Fragments size: " + fragments.size());
		if (fragments.size() <= 1) {
			show = false;
		}
		int icon = R.drawable.ic_ab_menu;
		if (fragments.size() > 0) {
			Fragment fragment = fragments.getLast();
			if (fragment != null) {
				if (fragment instanceof Iconable) {
					icon = ((Iconable) fragment).getIcon();
				}
			}
		}
		if (show) {
			Logs.debug(TAG, "[updateLogoAndUp] Showing up");
			tbrActionBar.setLogo(icon);
			tbrActionBar.setNavigationIcon(R.drawable.ic_ab_back);
		} else {
			tbrActionBar.setLogo(null);
			tbrActionBar.setNavigationIcon(icon);
		}

	}

	@Subscribe
	public void updateTimeLine(UpdateTimeLineEvent event) {
		Logs.debug(TAG, "updateTimeLine");
		// Rebinds the timeline view so it reflects the latest data whenever an UpdateTimeLineEvent
		// arrives.
		layTimelineInside.bind();
	}


}
