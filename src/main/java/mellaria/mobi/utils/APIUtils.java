/*
 * Helpers for the server API. They hold the custom header names, persist the authentication
 * session into shared preferences, check whether the session is still valid, and compare the
 * server's API version with the one the app supports. A session can be saved either from an
 * AuthenticationSession payload or from response headers. Both paths store the token, the length
 * in minutes and a computed expiry time, and isStillAuthenticated later reads only that expiry.
 * cancelAuthentication ends the session by blanking the expiry.
 */
package mellaria.mobi.utils;

import android.content.Context;

import java.util.List;

import org.joda.time.DateTime;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;

import retrofit.client.Header;

/**
 * <p>
 * General utils for helping to deal with API related headers and other data.
 *
 * @see StringUtils
 */
public class APIUtils {

    /**
     * Names of the custom headers exchanged with the API. getHeader matches them without regard to
     * case.
     */
    public static final String HEADER_AUTHENTICATION = "PPL-Authentication";
    public static final String HEADER_AUTHORIZATION = "PPL-Authorization";
    public static final String HEADER_AUTHORIZATION_LENGTH = "PPL-Authorization-Length"; // How long the authorization will be active (in minutes)
    public static final String HEADER_DEVICE_ID = "PPL-DeviceId";
    public static final String HEADER_USER_ID = "PPL-UserId";
    public static final String HEADER_TRANSPARENT = "PPL-Transparent";
    public static final String HEADER_BATTERY_STATUS = "PPL-BatteryStatus";
    public static final String HEADER_DEVICE_TYPE = "PPL-DeviceType";
    public static final String HEADER_DEVICE_IS_PRIMARY = "PPL-IsDevicePrimary";
    public static final String HEADER_RESET = "PPL-Reset";
    public static final String HEADER_API_VERSION = "PPL-Version";

    /**
     * With an empty token nothing is stored, so any earlier session remains, and the user sees an
     * error toast. Otherwise the token and length are saved, then the expiry is computed: a length
     * of "30" gives now plus 30 minutes, and an empty length falls back to now plus 15 minutes.
     */
    public static void saveAuthenticationSessionFromAuthSession(Context context, AuthenticationSession authSession) {
        if (StringUtils.isNullOrEmpty(authSession.authorizationToken)) {
            Logs.debug("[API_UTILS] Session id is null ");
            Toasts.warn(context, R.string.error_auth);
        } else {
            SharedPrefs.editString(context, Prefs.AUTHENTICATION_SESSION, authSession.authorizationToken);
            Logs.debug("[API_UTILS] Session id saved");

            SharedPrefs.editString(context, Prefs.AUTHENTICATION_SESSION_LENGTH, authSession.authorizationLength);
            Logs.debug("[API_UTILS] Session length : " + authSession.authorizationLength);

            String sessionExpires = "";
            if (!StringUtils.isNullOrEmpty(authSession.authorizationLength)) {
                DateTime dateTime = new DateTime();
                // A non-numeric length makes parseInt throw here, after the token and length have
                // already been written but before the expiry is updated.
                dateTime = dateTime.plusMinutes(Integer.parseInt(authSession.authorizationLength));
                sessionExpires = dateTime.toString();
            } else if (!StringUtils.isNullOrEmpty(authSession.authorizationToken)) {
                DateTime dateTime = new DateTime();
                dateTime = dateTime.plusMinutes(15);
                sessionExpires = dateTime.toString();
            }
            Logs.debug("[API_UTILS] Session expires : " + sessionExpires);

            SharedPrefs.editString(context, Prefs.AUTHENTICATION_SESSION_EXPIRES, sessionExpires);
        }
    }

    /**
     * Unlike the payload version, this stores whatever the headers hold, including null when a
     * header is missing. The expiry stays empty only when both the length and the id are absent,
     * which makes isStillAuthenticated return false.
     */
    public static void saveAuthenticationSessionFromHeaders(Context context, List<Header> headers) {
        String sessionId = getHeader(headers, APIUtils.HEADER_AUTHORIZATION);
        SharedPrefs.editString(context, Prefs.AUTHENTICATION_SESSION, sessionId);
        Logs.debug("[API_UTILS] Session id present : " + !StringUtils.isNullOrEmpty(sessionId));

        String sessionLength = getHeader(headers, APIUtils.HEADER_AUTHORIZATION_LENGTH);
        SharedPrefs.editString(context, Prefs.AUTHENTICATION_SESSION_LENGTH, sessionLength);
        Logs.debug("[API_UTILS] Session length : " + sessionLength);

        String sessionExpires = "";
        if (!StringUtils.isNullOrEmpty(sessionLength)) {
            DateTime dateTime = new DateTime();
            dateTime = dateTime.plusMinutes(Integer.parseInt(sessionLength));
            sessionExpires = dateTime.toString();
        } else if (!StringUtils.isNullOrEmpty(sessionId)) {
            DateTime dateTime = new DateTime();
            dateTime = dateTime.plusMinutes(15);
            sessionExpires = dateTime.toString();
        }
        Logs.debug("[API_UTILS] Session expires : " + sessionExpires);

        SharedPrefs.editString(context, Prefs.AUTHENTICATION_SESSION_EXPIRES, sessionExpires);
    }

    public static void cancelAuthentication(Context context) {
        // Only the expiry is blanked; the token stays stored. isStillAuthenticated treats an empty
        // expiry as not authenticated.
        SharedPrefs.editString(context, Prefs.AUTHENTICATION_SESSION_EXPIRES, "");
    }

    /**
     * Parses the ISO string written by the save methods. A one-minute margin applies: if the
     * expiry is 10:00:30 and the time is 09:59:45, then now plus one minute is 10:00:45, the
     * expiry is not after it, and the result is false. A missing or empty expiry also gives false.
     */
    public static boolean isStillAuthenticated(Context context) {
        String sessionExpires = SharedPrefs.getString(context, Prefs.AUTHENTICATION_SESSION_EXPIRES);
        if (!StringUtils.isNullOrEmpty(sessionExpires)) {
            DateTime expires = new DateTime(sessionExpires);
            DateTime now = new DateTime();
            now = now.plusMinutes(1);
            return expires.isAfter(now);
        }
        return false;
    }

    /**
     * The user id is saved only when present, so an empty payload value leaves any previously
     * stored id in place.
     */
    public static void saveUserFromAuthSession(Context context, AuthenticationSession authSession) {
        if (!StringUtils.isNullOrEmpty(authSession.userId)) {
            Logs.debug("[API_UTILS] User id : " + authSession.userId);
            SharedPrefs.editString(context, Prefs.USER_ID, authSession.userId);
        } else {
            Logs.debug("[API_UTILS] User id is null ");
        }
    }

    /**
     * The same rule as saveUserFromAuthSession applies: an empty device id keeps the stored one.
     */
    public static void saveDeviceFromAuthSession(Context context, AuthenticationSession authSession) {
        if (!StringUtils.isNullOrEmpty(authSession.deviceId)) {
            Logs.debug("[API_UTILS] Device id : " + authSession.deviceId);
            SharedPrefs.editString(context, Prefs.DEVICE_ID, authSession.deviceId);
        } else {
            Logs.debug("[API_UTILS] Device id is null ");
        }
    }

    /**
     * The first header whose name matches, ignoring case as HTTP does, wins. Returns null when
     * there is none.
     */
    public static String getHeader(List<Header> headers, String header) {
        for (Header candidate : headers) {
            // Headers with a null or empty name are skipped before the comparison.
            if (!StringUtils.isNullOrEmpty(candidate.getName()) && candidate.getName().equalsIgnoreCase(header)) {
                return candidate.getValue();
            }
        }
        return null;
    }

    public static String getDeviceIdFromHeaders(List<Header> headers) {
        return getHeader(headers, HEADER_DEVICE_ID);
    }

    public static String getUserIdFromHeaders(List<Header> headers) {
        return getHeader(headers, HEADER_USER_ID);
    }

    public static void checkIfAppUpdateNeeded(final Context context, final List<Header> headers) {
        // The server's version comes from the response header, and the supported version comes
        // from the app's string resources.
        String serverApiVersion = getHeader(headers, HEADER_API_VERSION);
        String supportedApiVersion = context.getString(R.string.server_api_version);

        // Skip the check rather than crash when a version is missing
        if (serverApiVersion != null && supportedApiVersion != null) {
            // A version with no digits at all becomes an empty string, which parseInt rejects.
            // That case lands in the catch block, so no notification is shown.
            try {
                // Only the digits of each version are compared
                int intServerApiVersion = Integer.parseInt(serverApiVersion.replaceAll("[\\D]", ""));
                int intSupportedApiVersion = Integer.parseInt(supportedApiVersion.replaceAll("[\\D]", ""));

                // For example, server "2.1" becomes 21 and supported "1.9" becomes 19. Since 21 is
                // greater than 19, the update notification is shown; equal numbers do nothing.
                if (intServerApiVersion > intSupportedApiVersion) {
                    // App update required!
                    Logs.debug("[API_UTILS] App update required!");
                    Notifications.showAppUpdateNeeded(context);
                } else if (intServerApiVersion == intSupportedApiVersion) {
                    // Everything matches so no update required
                } else {
                    // Server is behind the supported version
                    Logs.debug("[API_UTILS] Server update in progress. No app update needed.");
                    Toasts.show(context, "Server update in progress, please try again soon.");
                }
            } catch (NumberFormatException e) {
                // If we can't parse the numbers than we shouldn't treat this as an update required.
                Logs.error("[API_UTILS] Could not parse API version for app update needed check. Server: " + serverApiVersion + ", Supported: " + supportedApiVersion);
            }
        } else {
            Logs.error("[API_UTILS] Can't check if app update is needed, one of the API versions is null. Server: " + serverApiVersion + ", Supported: " + supportedApiVersion);
        }
    }
}
