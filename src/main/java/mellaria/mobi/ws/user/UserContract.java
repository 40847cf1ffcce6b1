/*
 * Retrofit declarations of the user account endpoints, each addressed by userId in the path.
 */
package mellaria.mobi.ws.user;

import mellaria.mobi.ws.user.payloads.ChangePasswordPayload;
import mellaria.mobi.ws.user.payloads.UserPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UserContract {

    /**
     * PUT with the two flag headers as strings and the password payload as the body.
     */
    @PUT("/users/{userId}/password")
    void changePassword(@Path("userId") String userId, @Header("PPL-Transparent") String transparent,
                        @Header("PPL-Reset") String reset, @Body ChangePasswordPayload changePasswordPayload, Callback<Response> callback);

    /**
     * Returns the user deserialized as a UserPayload.
     */
    @GET("/users/{userId}")
    void getUser(@Path("userId") String userId, Callback<UserPayload> callback);

    /**
     * DELETE of the user resource; only the raw Response comes back.
     */
    @DELETE("/users/{userId}")
    void deleteAccount(@Path("userId") String userId, Callback<Response> callback);
}
