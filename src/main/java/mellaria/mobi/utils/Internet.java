/*
 * Tells whether a connected network is active. When there is none, it lets the user choose between
 * the wifi settings and a fallback. That fallback is sending by SMS, done by a listener the caller
 * supplies; this class only places it on the negative button.
 */
package mellaria.mobi.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import mellaria.mobi.R;

public class Internet {

	public static boolean isAvailable(Context context) {
		// A missing ConnectivityManager counts as offline.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which also counts as offline;
		// a network that is active but still connecting counts as offline too.
		return info != null && info.isConnected();
	}

	/**
	 * Offers to open the wifi settings, or to send by SMS through sendViaSms.
	 */
	public static void enableInternetOrSendViaSmsDialog(final Context context, DialogInterface.OnClickListener sendViaSms) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_internet_not_available_title)
				.setMessage(R.string.dialog_internet_not_available_message)
				.setPositiveButton(R.string.dialog_internet_not_available_wifi_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On a device without a wifi settings screen, the error is reported and
						// the dialog simply closes.
						try {
							context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						} catch (ActivityNotFoundException e) {
							ExceptionsHandler.handle(e);
						}
					}
				})
				.setNegativeButton(R.string.dialog_internet_not_available_send_via_sms, sendViaSms)
				.show();
	}
}
