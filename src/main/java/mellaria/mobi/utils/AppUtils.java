/*
 * Gives the app's version name, for example for the feedback mail subject.
 */
package mellaria.mobi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import mellaria.mobi.BuildConfig;

public class AppUtils {

	/**
	 * The installed versionName, or BuildConfig.VERSION_NAME when the package manager has none.
	 */
	public static String getVersion(Context context) {
		try {
			// Flag 0 asks for no extra package data, since only versionName is read; a failed
			// lookup is reported and falls through to the build-time name.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info != null && !StringUtils.isNullOrEmpty(info.versionName)) {
				return info.versionName;
			}
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return BuildConfig.VERSION_NAME;
	}
}
