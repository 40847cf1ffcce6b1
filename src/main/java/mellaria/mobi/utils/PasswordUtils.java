/*
 * Accepts any non-null password of at least six characters.
 */
package mellaria.mobi.utils;

public class PasswordUtils {

	private static final int MIN_LENGTH = 6;

	public static boolean isValid(String password) {
		return password != null && password.length() >= MIN_LENGTH;
	}
}
