package mellaria.mobi.ws.contact;

import java.util.List;

import mellaria.mobi.model.contact.ContactSync;
import mellaria.mobi.ws.contact.payloads.ContactSyncPayload;

import retrofit.Callback;

/**
 * Interface representing an entity that provides contact sync services.
 */
public interface ContactSyncClient {
    void syncFull(List<ContactSync> contacts, Callback<ContactSyncPayload> callback);
    void syncDeltas(List<ContactSync> contacts, Callback<ContactSyncPayload> callback);
}
