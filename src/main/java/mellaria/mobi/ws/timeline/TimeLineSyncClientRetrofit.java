/*
 * Forwards the timeline clear request straight to the Retrofit proxy, and the caller's callback
 * receives the result directly.
 */
package mellaria.mobi.ws.timeline;

import android.content.Context;

import com.squareup.otto.Bus;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;

/**
 * This client does not log in first.
 */
public class TimeLineSyncClientRetrofit implements TimeLineSyncClient {
    private Context context;
    private TimeLineSyncContract client;
    private Bus bus;

    public TimeLineSyncClientRetrofit(Context context, Bus bus, RestAdapter restAdapter) {
        this.context = context;
        this.bus = bus;
        this.client = restAdapter.create(TimeLineSyncContract.class);
    }

    @Override
    public void clearTimeLine(String userId, Callback<Response> callback) {
        // The callback is passed on unwrapped and nothing is posted on the bus, so error handling
        // is left to the caller.
        client.clearTimeLine(userId, callback);
    }
}
