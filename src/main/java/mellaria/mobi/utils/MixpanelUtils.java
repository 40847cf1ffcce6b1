/*
 * Decides whether to exclude the user from analytics; currently always false.
 */
package mellaria.mobi.utils;

import android.content.Context;

public class MixpanelUtils {
	private static final String TAG = "[MixpanelUtils]";

	public static boolean ignoreUserForMixpanel(Context context) {
		return false;
	}
}
