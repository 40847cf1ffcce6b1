/*
 * Every message goes to logcat under its tag. While writeLogsToDisk is true, the same message
 * prefixed with its tag is also passed to the slf4j logger named by LogUtils.loggerName.
 */
package mellaria.mobi.utils;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs to logcat and, while disk logging is on, also through the logger that LogUtils sets up.
 */
public class Logs {

    private static final String TAG = "MELLARIA";

    /**
     * Volatile so a switch made on one thread is seen by logging calls on others; false at start,
     * so nothing reaches the disk logger until it is turned on.
     */
    private static volatile boolean writeLogsToDisk = false;

    public static void setWriteLogsToDisk(boolean write) {
        writeLogsToDisk = write;
    }

    public static boolean isWriteLogsToDisk() {
        return writeLogsToDisk;
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null"; the disk line gets the same
        // text through concatenation.
        Log.d(tag, String.valueOf(msg));
        if (writeLogsToDisk) {
            disk().debug(tag + " " + msg);
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        if (writeLogsToDisk) {
            disk().info(tag + " " + msg);
        }
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        if (writeLogsToDisk) {
            disk().warn(tag + " " + msg);
        }
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        if (writeLogsToDisk) {
            disk().error(tag + " " + msg);
        }
    }

    /**
     * Looked up on every call rather than cached, so it follows whatever name LogUtils.loggerName
     * holds at that moment.
     */
    private static Logger disk() {
        return LoggerFactory.getLogger(LogUtils.loggerName);
    }
}
