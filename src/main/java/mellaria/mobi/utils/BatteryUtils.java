/*
 * Reads the battery charge without keeping a receiver: registering a null receiver for the sticky
 * ACTION_BATTERY_CHANGED broadcast just returns its last Intent.
 */
package mellaria.mobi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtils {

	/**
	 * Battery level in percent (0-100), or -1 when unknown.
	 */
	public static int getBatteryStatus(Context context) {
		Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) {
			return -1;
		}
		// level is scaled against EXTRA_SCALE and rounded; level 45 with scale 50 gives 90.
		return Math.round(level * 100f / scale);
	}
}
