/*
 * Keeps the device's primary flag in preferences and resets the sync and initial-backup state when
 * that role is forced to change. Making the device primary marks every backup and full sync as not
 * done, starts the initial backup service and stops requests for full deltas. Making it secondary
 * stops that service, marks the same state as done and asks for full deltas instead. Small helpers
 * also read the device model, manufacturer and platform ID.
 */
package mellaria.mobi.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import mellaria.mobi.Prefs;
import mellaria.mobi.services.InitialBackupService;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.utils.CallLogSyncUtils;
import mellaria.mobi.sync.utils.ContactSyncUtils;
import mellaria.mobi.sync.utils.SmsSyncUtils;
import mellaria.mobi.sync.utils.TimeLineSyncUtils;

public class Devices {

	private final static String TAG ="[DEVICES]";

	public static boolean isPrimary(Context context){
		return Prefs.getBoolean(context, Prefs.DEVICE_IS_PRIMARY);
	}
	
	public static String getDeviceType(){
		
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		// The model comes first, then the manufacturer, joined by a semicolon, so model X1 made by
		// Acme gives "X1;Acme".
		return (model+";"+manufacturer);
	}
	

	public static void setAsPrimary(Context context){
		Logs.debug(TAG+"[PRIMARY] setAsPrimary()");
		Prefs.editBoolean(context, Prefs.DEVICE_IS_PRIMARY, true);
	}
	
	public static void setAsNotPrimary(Context context){
		Logs.debug(TAG+"[PRIMARY] setAsNotPrimary()");
		Prefs.editBoolean(context, Prefs.DEVICE_IS_PRIMARY, false);
	}
	
	public static void forceSetAsPrimary(Context context){
		Logs.debug(TAG+"[PRIMARY] forceSetAsPrimary()");
		Devices.setAsPrimary(context);
		forceFullSync(context);
	}
	
	public static void forceSetAsNotPrimary(Context context){
		Logs.debug(TAG+"[PRIMARY] forceSetAsNotPrimary()");
		Devices.setAsNotPrimary(context);
		forceFullDeltasSync(context);
	}
	
	/**
	 * Clears the done and doing state first, so the initial backup started next begins from a
	 * not-done state. It then stops any pending request for full deltas.
	 */
	public static void forceFullSync(Context context){
		
		Logs.debug(TAG, "[forceFullSync]");

		// set as syncFull NOT DONE
		Devices.setInitialBackupAsDone(context, false);
		Devices.setFullSyncAsDone(context, false);

		// start/force InitialBackup now
		InitialBackupService.start(context);
		
		// stop asking for syncing deltas
		SyncUtils.ensureNotAskingForSyncFullDeltas(context);

	}
	
	/**
	 * The reverse of forceFullSync: the initial backup service is stopped before its state is
	 * marked done, and then full deltas are requested.
	 */
	public static void forceFullDeltasSync(Context context){
		
		// stop InitialBackup now
		InitialBackupService.stop(context);
		
		setInitialBackupAsDone(context, true);
		setFullSyncAsDone(context, true);
		
		// asks for syncing deltas when secondary
		SyncUtils.askForSyncFullDeltas(context);

	}
	
	/**
	 * For SMS, call logs and contacts, the done flag takes the given value and the doing flag is
	 * cleared, so none of these is left marked as in progress.
	 */
	public static void setFullSyncAsDone(Context context, boolean done) {
		
		SmsSyncUtils.setSyncFullDone(context, done);
		SmsSyncUtils.setSyncFullDoing(context, false);
		
		CallLogSyncUtils.setSyncFullDone(context, done);
		CallLogSyncUtils.setSyncFullDoing(context, false);
		
		ContactSyncUtils.setSyncFullDone(context, done);
		ContactSyncUtils.setSyncFullDoing(context, false);
		
		TimeLineSyncUtils.setSyncFullDone(context, true);
		TimeLineSyncUtils.setSyncFullDoing(context, false);
		
	}

	/**
	 * Sets the initial-backup done flags for SMS, call logs and contacts to the given value and
	 * clears each doing flag.
	 */
	public static void setInitialBackupAsDone(Context context, boolean done) {

		Logs.debug("setInitialBackupAsDone("+done+")");
		
		Prefs.editBoolean(context, Prefs.SMS_INITIAL_BACKUP_DONE, done);
		Prefs.editBoolean(context, Prefs.SMS_INITIAL_BACKUP_DOING, false);

		Prefs.editBoolean(context, Prefs.CALL_LOGS_INITIAL_BACKUP_DONE, done);
		Prefs.editBoolean(context, Prefs.CALL_LOGS_INITIAL_BACKUP_DOING, false);
		
		Prefs.editBoolean(context, Prefs.CONTACTS_INITIAL_BACKUP_DONE, done);
		Prefs.editBoolean(context, Prefs.CONTACTS_INITIAL_BACKUP_DOING, false);
		
		Prefs.editBoolean(context, Prefs.TIME_LINE_INITIAL_BACKUP_DONE, true);
		Prefs.editBoolean(context, Prefs.TIME_LINE_INITIAL_BACKUP_DOING, false);
		
		// Progress counters are reset only when marking done: contacts, SMS and call logs get a
		// total of 100 and a current count of 0. Passing false leaves existing counters unchanged.
		if (done){
			
			Notifications.SHOULD_STOP = done; 

			Prefs.editInt(context, Prefs.CONTACTS_INITIAL_BACKUP_NB_TOTAL, 100);
			Prefs.editInt(context, Prefs.CONTACTS_INITIAL_BACKUP_NB_CURRENT, 0);

			Prefs.editInt(context, Prefs.SMS_INITIAL_BACKUP_NB_TOTAL, 100);
			Prefs.editInt(context, Prefs.SMS_INITIAL_BACKUP_NB_CURRENT, 0);
		
			Prefs.editInt(context, Prefs.CALL_LOGS_INITIAL_BACKUP_NB_TOTAL, 100);
			Prefs.editInt(context, Prefs.CALL_LOGS_INITIAL_BACKUP_NB_CURRENT, 0);
			
			Prefs.editInt(context, Prefs.TIME_LINE_INITIAL_BACKUP_NB_TOTAL, 10);
			Prefs.editInt(context, Prefs.TIME_LINE_INITIAL_BACKUP_NB_CURRENT, 10);
			
		}

	}

	
	/**
	 * Returns the platform's ANDROID_ID value read from Settings.Secure.
	 */
	public static String getAndroidUniqueId(Context context){
		
		String androidId = Settings.Secure.getString(context.getContentResolver(), 
				Settings.Secure.ANDROID_ID);
		
		return androidId;
	}

}
