package mellaria.mobi.ws.contact;

import mellaria.mobi.ws.contact.payloads.ContactSyncPayload;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Retrofit interface defining contact sync interactions with the PPL
 * web service.
 */
public interface ContactSyncContract {

    @POST("/users/{userId}/contacts/sync/full")
    void syncFull (@Path("userId") String userId,
                   @Body ContactSyncPayload contacts,
                   Callback<ContactSyncPayload> callback);

    @POST("/users/{userId}/contacts/sync/deltas")
    void syncDeltas (@Path("userId") String userId,
                     @Body ContactSyncPayload contacts,
                     Callback<ContactSyncPayload> callback);
}
