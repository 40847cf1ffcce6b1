/*
 * Tells whether the user has granted notification access to this app by reading the secure setting
 * that lists the enabled listeners.
 */
package mellaria.mobi.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

public class NotificationServiceUtils {

	/**
	 * True when a notification listener of this package is enabled in the system settings.
	 */
	public static boolean isOtherNotificationsEnabled(Context context) {
		String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		if (StringUtils.isNullOrEmpty(listeners)) {
			return false;
		}
		// The setting holds flattened component names joined by ':'; entries that fail to parse
		// are skipped, and only the package part is compared.
		for (String flattened : listeners.split(":")) {
			ComponentName component = ComponentName.unflattenFromString(flattened);
			if (component != null && context.getPackageName().equals(component.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
