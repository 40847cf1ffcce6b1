/*
 * Retrofit interceptor that adds two headers to every outgoing request: the stored session value
 * as the authorization header and the API version string from resources.
 */
package mellaria.mobi.ws;

import android.content.Context;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.SharedPrefs;

import retrofit.RequestInterceptor;

public class ClientRequestInterceptor implements RequestInterceptor {

    private Context context;

    public ClientRequestInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Both values are read on each request, so a session saved or cleared in shared preferences
     * applies to the next call without rebuilding the client.
     */
    @Override
    public void intercept(RequestFacade request) {
        // Init the authentication
        request.addHeader(
            APIUtils.HEADER_AUTHORIZATION,
            SharedPrefs.getString(
                context,
                Prefs.AUTHENTICATION_SESSION));

        // Init the version
        request.addHeader(
            APIUtils.HEADER_API_VERSION,
            context.getString(
                R.string.server_api_version));

    }

}
