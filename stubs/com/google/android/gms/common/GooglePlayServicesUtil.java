// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil): always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        // The real method returns true for recoverable codes.
        return false;
    }
}
