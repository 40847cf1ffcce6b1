/*
 * Contract for the timeline clear call, reporting through a callback supplied by the caller.
 */
package mellaria.mobi.ws.timeline;

import retrofit.Callback;
import retrofit.client.Response;

public interface TimeLineSyncClient {

    void clearTimeLine(String userId, Callback<Response> callback);
}
