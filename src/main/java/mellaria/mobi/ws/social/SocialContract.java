/*
 * Retrofit endpoint declaration for the invite call.
 */
package mellaria.mobi.ws.social;

import java.util.List;

import mellaria.mobi.ws.social.payloads.SocialCreditView;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface SocialContract {

    /**
     * userId fills the path segment; the contact ids become the request body.
     */
    @POST("/users/{userId}/social/invite")
    void inviteFriends(@Path("userId") String userId, @Body List<String> contactIds, Callback<SocialCreditView> callback);
}
