/*
 * Retrofit interface for the email request: a POST with no @Body, which MellariaClient sends with
 * a zero Content-Length.
 */
package mellaria.mobi.ws.cem;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CEMContract {

    @POST("/users/{userId}/cem/email/{email}")
    void sendEmail(@Path("userId") String userId, @Path("email") String email, Callback<Response> callback);
}
