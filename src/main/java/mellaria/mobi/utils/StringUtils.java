/*
 * Null-safe emptiness check. A string made only of whitespace counts as not empty.
 */
package mellaria.mobi.utils;

public class StringUtils {
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
