/*
 * Retrofit declaration of the timeline clear endpoint.
 */
package mellaria.mobi.ws.timeline;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Path;

public interface TimeLineSyncContract {

    /**
     * DELETE with userId in the path and no body.
     */
    @DELETE("/users/{userId}/timeline/sync/clear")
    void clearTimeLine(@Path("userId") String userId, Callback<Response> callback);
}
