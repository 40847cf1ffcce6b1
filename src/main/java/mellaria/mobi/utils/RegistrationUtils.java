/*
 * Tracks a multi-step sign-up as boolean flags in shared preferences: four local steps (user,
 * phone, pass code, workflow) and four server acknowledgements (user registration, GCM
 * registration, GCM notification, phone registration). isRegistrationProcessDone needs all four
 * local flags set. getRestoringFragment reads the same flags to choose which sign-in or sign-up
 * screen to reopen, and turns on temporary disk logging while a sign-up is part-way through.
 * resetRegistrationAsNotDone cancels syncs and clears the step flags so the flow starts over; it
 * leaves the workflow and signing-in flags as they are.
 */
package mellaria.mobi.utils;

import android.app.Fragment;
import android.content.Context;

import java.util.Date;

import mellaria.mobi.Prefs;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.views.signup.SignInEmailFragment_;
import mellaria.mobi.views.signup.SignUpEmailPasswordFragment_;
import mellaria.mobi.views.signup.SignUpPassCodeFragment_;
import mellaria.mobi.views.signup.SignUpPhoneNumberFragment_;

public class RegistrationUtils {
	private static final String TAG = "[RegistrationUtils]";	
	
	/**
	 * Reads the four local step flags and logs them at info level. It returns true only when every
	 * one is set, so clearing any single flag is enough to reopen the flow.
	 */
	public static boolean isRegistrationProcessDone(Context context) {
		boolean isSignUpUserDone = SharedPrefs.getBoolean(context, Prefs.SIGN_UP_USER_DONE);
		boolean isSignUpPhoneDone = SharedPrefs.getBoolean(context, Prefs.SIGN_UP_PHONE_DONE);
        boolean isPassCodeDone = SharedPrefs.getBoolean(context, Prefs.SIGN_UP_PASS_CODE_DONE);
        boolean isRegistrationWorkflowDone = SharedPrefs.getBoolean(context, Prefs.SIGN_UP_WORKFLOW_DONE);

        // registration log
        Logs.info(TAG, "[isRegistrationProcessDone] " 
			+ "isSignUpUserDone: " + isSignUpUserDone 
			+ ", isSignUpPhoneDone: " + isSignUpPhoneDone 
			+ ", isPassCodeDone: " + isPassCodeDone 
			+ ", isRegistrationWorkflowDone: " + isRegistrationWorkflowDone);
		
		return isSignUpUserDone && isSignUpPhoneDone && isPassCodeDone && isRegistrationWorkflowDone;
	}
	
	/**
	 * Syncs are cancelled and a full sync is forced before any flag is cleared. Clearing the user
	 * flag alone already makes isRegistrationProcessDone false, because SIGN_UP_WORKFLOW_DONE and
	 * SIGNING_IN are not touched here.
	 */
	public static void resetRegistrationAsNotDone(Context context) {
		Logs.debug(TAG, "[resetRegistrationAsNotDone]");
		
		// cancel any current syncs
		SyncUtils.cancelAllSyncs(context);
		Devices.forceFullSync(context);
		

		// sign up user
		SharedPrefs.editBoolean(context, Prefs.SIGN_UP_USER_DONE, false);
		
		// ws user registration
		setServerUserRegistrationAsNotDone(context);
		
		// ws gcm registration
		setRegistrationGCMAsNotDone(context);
		
        // ws notify gcm registration
        setNotifyGCMAsNotDone(context);
		
		// sign up phone
		SharedPrefs.editBoolean(context, Prefs.SIGN_UP_PHONE_DONE, false);
		
		// ws phone registration
		setServerPhoneRegistrationAsNotDone(context);
		
        // sign up pass code
        SharedPrefs.editBoolean(context, Prefs.SIGN_UP_PASS_CODE_DONE, false);
        
		// clear the pass code
		SharedPrefs.editString(context, Prefs.REGISTRATION_PASSCODE, "");
	}
	
    /**
     * Tests cases in priority order: done, then signing in, then user creation, phone, pass code,
     * and finally a sign-in fallback. Example: user and phone done, pass code not done, not
     * signing in gives isCreatingUser false, isRegisteringPhone false, isVerifyingPhoneNumber
     * true, so the pass code screen is returned. A null result means nothing needs restoring.
     */
    public static Fragment getRestoringFragment(Context context) {
    	Fragment fragment = null;
    	
		// This branch is left empty on purpose, so a finished registration returns null.
		if (RegistrationUtils.isRegistrationProcessDone(context)) { 
			// process done
		} else if(RegistrationUtils.isSigningIn(context)) {
        	fragment = new SignInEmailFragment_();
		} else {
			// registration process is doing, redirect to one of the correct fragments
			boolean isCreatingUser = isUserCreationDoingAndNotDone(context);
			boolean isRegisteringPhone = RegistrationUtils.isUserCreationDoneAndPhoneNotDone(context);
			boolean isVerifyingPhoneNumber = RegistrationUtils.isPhoneRegistrationDoneAndPassCodeNotDone(context);

			// enable log to disk
			if (isCreatingUser || isRegisteringPhone || isVerifyingPhoneNumber) {
				// Runs before the screen is chosen. Each restore into a step that is under way
				// restarts the five-minute logging window.
				enableSignUpProcessLoggingToDisk(context);
			}
			
			if (isCreatingUser) {
				fragment = new SignUpEmailPasswordFragment_();
			} else if(isRegisteringPhone) {
				fragment = new SignUpPhoneNumberFragment_();
			} else if(isVerifyingPhoneNumber) {
				fragment = new SignUpPassCodeFragment_();
			} else {
				// Reached when no step is under way. For example, with every flag false both
				// server flags are unset, so isCreatingUser is false and the user lands on
				// sign-in.
				fragment = new SignInEmailFragment_();
			}
		}
    	
    	return fragment;
    }
    
    /**
     * Enable log to disk for sign up process for 5 minutes
     */
    public static void enableSignUpProcessLoggingToDisk(Context context) {
    	// Epoch milliseconds, stored as the start of the logging window.
    	long time_now = new Date().getTime();
    	
    	// set to enable logging at debug and for 5 minutes
    	SharedPrefs.editString(context, Prefs.LOG_TO_DISK_LEVEL, "debug");
    	Prefs.editLong(context, Prefs.LOG_TO_DISK_TIME_BEGIN, time_now);
    	Prefs.editLong(context, Prefs.LOG_TO_DISK_TIME_LENGTH,AlarmUtils.getMinutesInMilliseconds(5L));
    	
		// activate log disk
    	Prefs.editBoolean(context, Prefs.LOG_TO_DISK, true);
    	
    	// update logs internal config
    	LogUtils.setLogLevel(context, "debug");
    	// Starts the disk writer only if it is not already writing, so repeated calls do not start
    	// it twice.
    	if (!Logs.isWriteLogsToDisk()) {
    		LogUtils.startLogToDisk(context);
    	}
    	
    	// kick the quit timer
    	if (AlarmUtils.isAlarmActivated(context, AlarmUtils.AlarmType.STOP_LOGGING)) { 
    		// Cancelling the pending stop alarm before activating a new one moves the end of
    		// logging to five minutes from now rather than keeping the earlier deadline.
    		AlarmUtils.cancelAlarm(context, AlarmUtils.AlarmType.STOP_LOGGING);
    	}
    	LogUtils.activateLoggingStopAlarm(context);
    }
    
	/**
	 * True when the local user step is unfinished but the server has already acknowledged the user
	 * or the GCM registration, meaning creation started. With neither server flag set it returns
	 * false, even if the local step was never begun.
	 */
	public static boolean isUserCreationDoingAndNotDone(Context context) {
		boolean isSignUpUserDone = SharedPrefs.getBoolean(context, Prefs.SIGN_UP_USER_DONE);
		boolean isServerUserRegistrationDone = RegistrationUtils.isServerUserRegistrationDone(context);
		boolean isRegistrationGCMDone = RegistrationUtils.isRegistrationGCMDone(context);
		
		return !isSignUpUserDone && (isServerUserRegistrationDone || isRegistrationGCMDone);
	}
	
	public static boolean isUserCreationDoneAndPhoneNotDone(Context context) {
		boolean isSignUpUserDone = SharedPrefs.getBoolean(context, Prefs.SIGN_UP_USER_DONE);
		boolean isSignUpPhoneDone = SharedPrefs.getBoolean(context, Prefs.SIGN_UP_PHONE_DONE);
		
		return (isSignUpUserDone && !isSignUpPhoneDone);
	}
	
	/**
	 * Does not look at the user flag. In getRestoringFragment it only decides the screen after
	 * both the user-creation and phone checks have failed.
	 */
	public static boolean isPhoneRegistrationDoneAndPassCodeNotDone(Context context) {
		boolean isSignUpPhoneDone = SharedPrefs.getBoolean(context, Prefs.SIGN_UP_PHONE_DONE);
		boolean isPassCodeDone = SharedPrefs.getBoolean(context, Prefs.SIGN_UP_PASS_CODE_DONE);
		
		return (isSignUpPhoneDone && !isPassCodeDone);
	}
	
	/**
	 * Checked in getRestoringFragment before any sign-up step. resetRegistrationAsNotDone does not
	 * clear it.
	 */
	public static void setIsSigningIn(Context context, boolean isSigningIn){
		SharedPrefs.editBoolean(context, Prefs.SIGNING_IN, isSigningIn);
	}
	
	public static boolean isSigningIn(Context context){
		return SharedPrefs.getBoolean(context, Prefs.SIGNING_IN);
	}
	
	/**
	 * Sets the fourth flag that isRegistrationProcessDone requires. resetRegistrationAsNotDone
	 * does not clear it.
	 */
	public static void setRegistrationWorkflowAsDone(Context context) {
		SharedPrefs.editBoolean(context, Prefs.SIGN_UP_WORKFLOW_DONE, true);
	}
	
	/**
	 * The user and GCM server flags feed isUserCreationDoingAndNotDone. resetRegistrationAsNotDone
	 * sets all four server flags, including notify and phone, back to false.
	 */
	public static void setServerUserRegistrationAsDone(Context context) {
		SharedPrefs.editBoolean(context, Prefs.SIGN_UP_WS_REGISTRATION_USER_OK, true);
	}
	public static void setServerUserRegistrationAsNotDone(Context context) {
		SharedPrefs.editBoolean(context, Prefs.SIGN_UP_WS_REGISTRATION_USER_OK, false);
	}
	public static boolean isServerUserRegistrationDone(Context context) {
		return SharedPrefs.getBoolean(context, Prefs.SIGN_UP_WS_REGISTRATION_USER_OK);
	}
	
	public static void setRegistrationGCMAsDone(Context context) {
		SharedPrefs.editBoolean(context, Prefs.SIGN_UP_WS_GCM_OK, true);
	}
	public static void setRegistrationGCMAsNotDone(Context context) {
		SharedPrefs.editBoolean(context, Prefs.SIGN_UP_WS_GCM_OK, false);
	}
	public static boolean isRegistrationGCMDone(Context context) {
		return SharedPrefs.getBoolean(context, Prefs.SIGN_UP_WS_GCM_OK);
	}

    public static void setNotifyGCMAsDone(Context context) {
        SharedPrefs.editBoolean(context, Prefs.SIGN_UP_WS_NOTIFY_GCM_OK, true);
    }
    public static void setNotifyGCMAsNotDone(Context context) {
        SharedPrefs.editBoolean(context, Prefs.SIGN_UP_WS_NOTIFY_GCM_OK, false);
    }
    public static boolean isNotifyGCMDone(Context context) {
        return SharedPrefs.getBoolean(context, Prefs.SIGN_UP_WS_NOTIFY_GCM_OK);
    }    
    
	public static void setServerPhoneRegistrationAsDone(Context context) {
		SharedPrefs.editBoolean(context, Prefs.SIGN_UP_WS_REGISTRATION_PHONE_OK, true);
	}
	
	public static void setServerPhoneRegistrationAsNotDone(Context context) {
		SharedPrefs.editBoolean(context, Prefs.SIGN_UP_WS_REGISTRATION_PHONE_OK, false);
	}
	
	public static boolean isServerPhoneRegistrationDone(Context context) {
		return SharedPrefs.getBoolean(context, Prefs.SIGN_UP_WS_REGISTRATION_PHONE_OK);
	}

}
