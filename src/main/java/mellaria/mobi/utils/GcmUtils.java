/*
 * Checks that Google Play services are usable and registers the device for cloud messaging on a
 * background thread. checkPlayServices warns through the log and a toast when services are
 * missing. registerInBackground lazily creates the shared static client, registers with the sender
 * id from resources, and stores the returned id in shared preferences, where getRegistrationId
 * reads it. The result is announced on the given Otto bus as a success or failure event once the
 * task finishes.
 */
package mellaria.mobi.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Bus;

import java.io.IOException;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.gcm.events.RegisterGcmFailedEvent;
import mellaria.mobi.ws.gcm.events.RegisterGcmSuccessEvent;

public class GcmUtils {

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final String GCM_PARAMETERS = "parameters";
	public static final String GCM_COMMAND = "command";

	/**
	 * Created on the first registration and reused by later calls, so every registration in the
	 * process goes through one client instance.
	 */
	public static GoogleCloudMessaging gcm;

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, log the problem and show a toast to the user.
	 */
	public static boolean checkPlayServices(Context context) {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// Any result other than SUCCESS returns false. The branch only picks the message: a
		// user-recoverable code (not installed or disabled) gets one toast, and any other code is
		// treated as unsupported.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	Logs.warn("[GCM_UTILS] Google Play service is not installed or is not enabled");
	        	Toasts.warn(context ,R.string.dialog_google_play_not_enabled);
			} else {
	        	Logs.error("[GCM_UTILS] Google Play service is not supported");
	        	Toasts.warn(context ,R.string.dialog_google_play_not_available);
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if
	 * there is one.
	 */
	public static String getRegistrationId(Context context) {
		return SharedPrefs.getString(context, Prefs.GCM_REGISTRATION_ID);
	}

	public static void registerInBackground(final Context context, final Bus bus) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(final String... params) {
				// Empty means success to onPostExecute. Any IOException makes it non-empty even
				// when the exception has no message, for example "Error :null".
				String errorMsg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					final String regId = gcm.register(context
							.getString(R.string.gcm_sender_id));

					// Stored only after register returns, so a failed attempt leaves any earlier
					// stored id in place.
					SharedPrefs.editString(context, Prefs.GCM_REGISTRATION_ID,
							regId);
				} catch (IOException ex) {
					errorMsg = "Error :" + ex.getMessage();
					Logs.error("[GCM_UTILS] " + ex.getMessage());
				}
				return errorMsg;
			}

			@Override
			protected void onPostExecute(final String errorMsg) {
				// Runs on the UI thread after doInBackground, so both events are posted from
				// there.
				if (StringUtils.isNullOrEmpty(errorMsg)) {
					bus.post(new RegisterGcmSuccessEvent());
				} else {
					// The error text is only logged; subscribers always get the UNKNOWN reason.
					bus.post(new RegisterGcmFailedEvent(ClientFailure.UNKNOWN));
				}
			}
		}.execute(null, null, null);
	}

}
