/*
 * Converts minutes, hours and days to milliseconds by chaining, so one day is 24*60 minutes, or
 * 86,400,000 ms.
 */
package mellaria.mobi.utils;

public class TimeUtils {

	public static long nowInMilliseconds() {
		return System.currentTimeMillis();
	}

	public static long getMinutesInMilliseconds(long minutes) {
		return 60 * minutes * 1000;
	}

	public static long getHoursInMilliseconds(long hours) {
		return getMinutesInMilliseconds(60 * hours);
	}

	public static long getDaysInMilliseconds(long days) {
		return getHoursInMilliseconds(24 * days);
	}

	public static boolean isIntervalPassed(long now, long startTime, long interval) {

		// The test is strictly greater: with startTime 1000 and interval 500, now 1500 gives false
		// and 1501 gives true.
		if(now - startTime > interval) {
			return true;
		}
		return false;
	}
}
