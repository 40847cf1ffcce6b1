/*
 * Keeps the app's settings in one private SharedPreferences file whose name comes from app. Each
 * getter returns a fixed default for a missing key (false, 0, 0, or null), and each edit method
 * writes one key at once with commit(). shouldReset combines stored flags with the two static
 * switches to decide whether settings should start over.
 */
package mellaria.mobi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's one preference file. Prefs extends it with the key names.
 */
public class SharedPrefs {

    /**
     * Name of the preference file. Every call resolves the file through this field, so changing it
     * in a subclass moves all reads and writes to another file.
     */
    protected static String app = "mellaria";
    /**
     * When true, shouldReset returns true on every call, whatever is stored.
     */
    protected static boolean resetAtLaunch = false;
    /**
     * When true, shouldReset also returns true until the given version string is stored as a true
     * boolean key.
     */
    protected static boolean resetAtVersion = false;

    /**
     * Looks the file up on each call instead of caching it, so any Context can be passed.
     */
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(app, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context ctx, String key) {
        return prefs(ctx).getBoolean(key, false);
    }

    public static int getInt(Context ctx, String key) {
        return prefs(ctx).getInt(key, 0);
    }

    public static long getLong(Context ctx, String key) {
        return prefs(ctx).getLong(key, 0);
    }

    public static String getString(Context ctx, String key) {
        return prefs(ctx).getString(key, null);
    }

    public static void editBoolean(Context ctx, String key, boolean value) {
        // commit() writes to disk before it returns; the boolean it returns is ignored, so a
        // failed write is not reported.
        prefs(ctx).edit().putBoolean(key, value).commit();
    }

    public static void editInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).commit();
    }

    public static void editLong(Context ctx, String key, long value) {
        prefs(ctx).edit().putLong(key, value).commit();
    }

    public static void editString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).commit();
    }

    /**
     * True on a first install, when asked at every launch, or when asked for each new version.
     */
    protected static boolean shouldReset(Context ctx, String version) {
        // On a fresh install "preferences_created" is missing and reads as false, so the result is
        // true. This method writes neither flag, so it keeps returning true until both keys are
        // set to true elsewhere.
        return !getBoolean(ctx, "preferences_created") || resetAtLaunch
                || (resetAtVersion && !getBoolean(ctx, version));
    }
}
