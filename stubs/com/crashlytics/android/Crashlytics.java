// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): reports go to logcat only.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal: " + throwable);
    }
}
