/*
 * Reports screen views and events to the tracker obtained from EasyTracker. The constants are the
 * screen names given to view and the category and action strings used by appUpdate. view stores
 * the screen name on the tracker itself with set() and then sends an app-view hit. event sends one
 * event hit in which the action doubles as the label. appUpdate builds its action from a version
 * string and hands it to event.
 */
package mellaria.mobi.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {

	//category
	public static final String CATEGORY_APP_EVENT = "app_event";

	//action
	public static final String ACTION_APP_UPDATE = "app_update";
	
	//views
	public final static String VIEW_MAIN =  			"Main v1";
	/**
	 * Each value is passed unchanged to view as the screen name, so editing a string changes the
	 * name that is reported for that screen.
	 */
	public final static String VIEW_CONNECT =  			"Connect - Main";
	public final static String VIEW_DIALER =  			"Call - Dialer";
	
	public final static String VIEW_MESSAGES =  		"Messages - Main";
	public final static String VIEW_MESSAGES_THREAD =  	"Messages - Thread";
	
	public final static String VIEW_CONTACTS =  		"Contacts - Main";
	public final static String VIEW_CONTACTS_DETAILS =  "Contacts - Details";
	
	public final static String VIEW_SETTINGS =  				"Settings - Main";
	public final static String VIEW_SETTINGS_ADMIN = 			"Settings - Admin";
	public final static String VIEW_SETTINGS_SHARE = 			"Settings - Share with friends";
	public final static String VIEW_SETTINGS_FAQ = 				"Settings - FAQ";
	public final static String VIEW_SETTINGS_THEMES = 			"Settings - Themes";
	public final static String VIEW_SETTINGS_MY_ACCOUNT = 		"Settings - My Account";
	public final static String VIEW_SETTINGS_SECURITY= 			"Settings - Security";
	public final static String VIEW_SETTINGS_PRIMARY = 			"Settings - Primary";
	public final static String VIEW_SETTINGS_PRIMARY_PASSCODE = "Settings - Primary PassCode";
	public final static String VIEW_SETTINGS_PRIMARY_DONE = 	"Settings - Primary Done";
	public final static String VIEW_SETTINGS_PRIMARY_ALREADY = 	"Settings - Primary Already";
	public final static String VIEW_SETTINGS_PRIMARY_PHONE_NUMBER =  "Settings - Primary PhoneNumber";
	
	public final static String VIEW_SETTINGS_OTHER_APPS = 		"Settings - Other Apps";
	public final static String VIEW_SETTINGS_CHANGE_PASSWORD = 	"Settings - Change Password";
	public final static String VIEW_SETTINGS_FEEDBACK = 		"Settings - Feedback";
	
	public final static String VIEW_SIGNUP_WELCOME = 				"Signup - Welcome";
	public final static String VIEW_SIGNUP_TERMS_AND_CONDITIONS = 	"Signup - Terms and conditions";
	public final static String VIEW_SIGNUP_PHONE_NUMBER = 			"Signup - Phone number";
	public final static String VIEW_SIGNUP_CHOOSER = 				"Signup - Chooser";
	public final static String VIEW_SIGNUP_EMAIL_PASSWORD = 		"Signup - Username and password";
	public final static String VIEW_SIGNUP_SSO_GOOGLE = 			"Signup - Google SSO";
	public final static String VIEW_SIGNUP_PASSCODE = 				"Signup - Passcode";
	public final static String VIEW_SIGNUP_LINK = 					"Signup - Link";
	
	public final static String VIEW_SIGNIN_CHOOSER = 	"SignIn - Chooser";
	public final static String VIEW_SIGNIN_EMAIL = 		"SignIn - Email";
	public final static String VIEW_SIGNIN_GOOGLE = 	"SignIn - Google";
	public final static String VIEW_SIGNIN_DONE = 		"SignIn - Done";
	
	// ------------------------------------------------ VIEWS
	
	public static void view(Context context, final String viewName) {
		// The tracker is looked up with the context as given, whereas event first converts its
		// context to the application context.
		Tracker easyTracker = EasyTracker.getInstance(context);
		// "&cd" is the screen-name field; set() keeps it on the tracker rather than on one hit, so
		// it has to be set before send for the app view to carry it.
		easyTracker.set("&cd", viewName);
		// The app-view hit built here has no name of its own and takes the screen name stored just
		// above.
		easyTracker.send(MapBuilder.createAppView().build());
	}

	// ------------------------------------------------ APP
	
	public static void appUpdate(Context context, final String version) {
		// The action is the update action joined to the version by an underscore, so version 2.1
		// produces category app_event and action app_update_2.1.
		Analytics.event(context, CATEGORY_APP_EVENT, ACTION_APP_UPDATE+"_"+version);
	}
	
	// ------------------------------------------------ EVENTS

	public static void event(Context context, final String category, final String action) {
		
		Logs.debug("[ANALYSIS] new event : "+category+"-"+action);
		
		// createEvent takes category, action, label and value; here the action is also used as the
		// label, and every call sends a value of 1.
		Tracker easyTracker = EasyTracker.getInstance(context.getApplicationContext());
		easyTracker.send(
				MapBuilder.createEvent(
						category, 
						action, 
						action,
						1L)
						.build()
				);
	}


}
