/*
 * Sends every error to one place: the stack trace always goes through Logs. Once setContext has
 * stored a context and Fabric is running, the throwable is also sent to Crashlytics.
 */
package mellaria.mobi.utils;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Reports an error (log and Crashlytics) and never rethrows.
 */
public class ExceptionsHandler {

    /**
     * Only checked for null; until setContext is called, errors reach the log alone.
     */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void handle(Throwable throwable) {
        try {
            Logs.error("[EXCEPTION] " + Log.getStackTraceString(throwable));
            if (context != null && Fabric.isInitialized()) {
                Crashlytics.logException(throwable);
            }
        } catch (Throwable ignored) {
            // Reporting must never fail the caller, which may be the uncaught exception handler.
        }
    }
}
