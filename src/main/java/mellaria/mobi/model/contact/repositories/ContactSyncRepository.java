/*
 * Storage of pending ContactSync actions; ContactSyncRepositoryDB keys its inserts and deletes by
 * contactId.
 */
package mellaria.mobi.model.contact.repositories;

import java.util.List;

import mellaria.mobi.model.contact.ContactSync;

public interface ContactSyncRepository {
    ContactSync get(String id);

    List<ContactSync> getAll();

    void insert(ContactSync contactSync);

    void delete(ContactSync contactSync);

    void empty();
}
