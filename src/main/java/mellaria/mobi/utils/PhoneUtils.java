/*
 * Helpers for phone numbers and telephony. strictify reduces a number to its digits plus an
 * optional leading '+'. minify and equals build on it to match numbers written with and without a
 * country code by their last digits. The other methods check the SIM, place calls, read the line
 * number, strip a country prefix, check format and length, and map phone titles to icons.
 */
package mellaria.mobi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import mellaria.mobi.R;

public class PhoneUtils {

	private static final String TAG = "[PHONE_UTILS]";

	/**
	 * Trailing digits kept by minify(String), and the most that equals compares.
	 */
	private static final int MINIFY_LENGTH = 9;
	/**
	 * Fewest digits two different-looking numbers need for equals to compare their endings.
	 */
	private static final int EQUALS_MIN_LENGTH = 7;
	/**
	 * Inclusive digit bounds used by isNumberLengthValid.
	 */
	private static final int NUMBER_MIN_LENGTH = 8;
	private static final int NUMBER_MAX_LENGTH = 15;

	/**
	 * Digits only, with a leading "+" kept when one comes before the first digit: "+33 (6) 12-34"
	 * gives "+3361234". Null stays null; idempotent.
	 */
	public static String strictify(String number) {
		return strictify(number, true);
	}

	/**
	 * As strictify(String); with keepPlus false the result is digits only ("" when there are none).
	 */
	public static String strictify(String number, boolean keepPlus) {
		if (number == null) {
			return null;
		}
		StringBuilder digits = new StringBuilder();
		boolean plus = false;
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
			} else if (c == '+' && digits.length() == 0) {
				plus = true;
			}
		}
		// A lone "+" with no digits gives "", not "+".
		if (keepPlus && plus && digits.length() > 0) {
			digits.insert(0, '+');
		}
		return digits.toString();
	}

	public static String minify(String number) {
		return minify(number, MINIFY_LENGTH);
	}

	/**
	 * The last length digits of the number (all its digits when it has fewer).
	 */
	public static String minify(String number, int length) {
		// keepPlus is false, so the cut counts digits only.
		String digits = strictify(number, false);
		// Null stays null, and short numbers come back whole: minify("+33 6 12", 9) gives "33612".
		if (digits == null || digits.length() <= length) {
			return digits;
		}
		return digits.substring(digits.length() - length);
	}

	/**
	 * Loose comparison: the same digits, or, with at least 7 digits on both sides, the same last
	 * digits (up to 9), so "0612345678" equals "+33612345678".
	 */
	public static boolean equals(String number1, String number2) {
		String digits1 = strictify(number1, false);
		String digits2 = strictify(number2, false);
		if (StringUtils.isNullOrEmpty(digits1) || StringUtils.isNullOrEmpty(digits2)) {
			return false;
		}
		if (digits1.equals(digits2)) {
			return true;
		}
		// The comparison runs over the shorter side's digit count, capped at 9. "1234567" and
		// "9991234567" give length 7 and both end in "1234567", so they are equal; "123456" and
		// "0123456" give length 6, under the minimum, so they are not.
		int length = Math.min(MINIFY_LENGTH, Math.min(digits1.length(), digits2.length()));
		return length >= EQUALS_MIN_LENGTH && minify(digits1, length).equals(minify(digits2, length));
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a SIM in the READY state counts; absent, locked or unknown states give false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static void call(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Any failure, such as a denied call permission, is reported instead of thrown.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
	}

	/**
	 * The SIM's own number, or null when the device does not tell it.
	 */
	public static String getUserPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// Returned as given, so it may also be empty; an exception such as a denied
				// permission is only logged as a warning and gives null.
				return tm.getLine1Number();
			}
		} catch (Exception e) {
			Logs.warn(TAG, "[getUserPhoneNumber] " + e);
		}
		return null;
	}

	/**
	 * Strips "+prefix" or "00prefix", and a bare prefix when the number is longer than a national
	 * one (over 10 characters): with prefix "33", "+33612345678" gives "612345678". Otherwise
	 * the number is returned unchanged; null stays null.
	 */
	public static String removeCountryPrefix(String number, String prefix) {
		if (number == null || StringUtils.isNullOrEmpty(prefix)) {
			return number;
		}
		// Matching works on the trimmed text, but when nothing matches, the original untrimmed
		// number is returned.
		String trimmed = number.trim();
		if (trimmed.startsWith("+" + prefix)) {
			return trimmed.substring(prefix.length() + 1);
		}
		if (trimmed.startsWith("00" + prefix)) {
			return trimmed.substring(prefix.length() + 2);
		}
		// The bare-prefix case needs more than 10 characters: "33612345678" (11) gives
		// "612345678", while "3361234567" (10) stays unchanged.
		if (trimmed.length() > 10 && trimmed.startsWith(prefix)) {
			return trimmed.substring(prefix.length());
		}
		return number;
	}

	/**
	 * Digits only, with an optional leading "+"; false for null or "".
	 */
	public static boolean isNumeric(String number) {
		// Spaces, dashes, or a '+' anywhere but first, make the result false.
		return number != null && number.matches("\\+?[0-9]+");
	}

	/**
	 * For calling code plus national number: 8 to 15 digits (E.164 allows 15).
	 */
	public static boolean isNumberLengthValid(String number) {
		String digits = strictify(number, false);
		// Digits are counted after strictify, so formatting is ignored: "+33 6 12 34 56 78" has 11
		// digits and passes.
		return digits != null && digits.length() >= NUMBER_MIN_LENGTH && digits.length() <= NUMBER_MAX_LENGTH;
	}

	/**
	 * Icon for a phone title as given by ContactSyncUtils.getPhoneTitleFromNativeType.
	 */
	public static int getIconFromTitle(String title) {
		// Null or unknown titles get the generic other icon.
		if ("mobile".equals(title)) {
			return R.drawable.ic_phone_mobile;
		} else if ("home".equals(title)) {
			return R.drawable.ic_phone_home;
		} else if ("work".equals(title)) {
			return R.drawable.ic_phone_work;
		}
		return R.drawable.ic_phone_other;
	}
}
