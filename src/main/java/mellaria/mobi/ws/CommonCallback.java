/*
 * Wraps another Retrofit callback and passes success straight through. On failure it first reacts
 * to two HTTP statuses: 505 triggers an app-update check from the response headers, and 401
 * cancels the stored authentication.
 */
package mellaria.mobi.ws;

import android.content.Context;

import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.Logs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommonCallback<T> implements Callback<T> {

    private Context context = null;
    private Callback callback = null;

    public CommonCallback(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void success(T object, Response response) {
        callback.success(object, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // Network errors with no response skip both checks.
        if (retrofitError.getResponse() != null) {
            if (retrofitError.getResponse().getStatus() == 505) {

                Logs.warn("[CLIENT][REQUEST] Failed = API version changed");
                APIUtils.checkIfAppUpdateNeeded(context, retrofitError.getResponse().getHeaders());
            }
        }
        if (retrofitError.getResponse() != null) {
            if (retrofitError.getResponse().getStatus() == 401) {

                Logs.warn("[CLIENT][REQUEST] Failed = unauthorized");
                APIUtils.cancelAuthentication(context);
            }
        }
        // The wrapped failure is always called, after the checks, so its handler already sees any
        // cancelled authentication.
        callback.failure(retrofitError);
    }
}
