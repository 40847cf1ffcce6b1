package mellaria.mobi.ws.cem;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CEMContract {

    @POST("/users/{userId}/cem/email/first_time_app_opened")
    void sendEmailFirstTimeAppOpenedByUser(@Path("userId") String userId, Callback<Response> callback);
}
