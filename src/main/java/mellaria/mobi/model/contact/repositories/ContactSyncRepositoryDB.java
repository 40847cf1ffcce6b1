/*
 * Stores pending ContactSync actions through ContactSyncDB, keyed by contactId, so inserts through
 * this class queue at most one action per contact.
 */
package mellaria.mobi.model.contact.repositories;

import android.content.Context;

import java.util.List;

import mellaria.mobi.model.contact.ContactSync;
import mellaria.mobi.repositories.db.ContactSyncDB;
import mellaria.mobi.utils.Logs;

public class ContactSyncRepositoryDB implements ContactSyncRepository {

    // Database fields
    ContactSyncDB dataSource = null;

    public ContactSyncRepositoryDB(Context context) {
        this.dataSource = ContactSyncDB.getInstance(context);
    }

    @Override
    public ContactSync get(String id) {
        return this.dataSource.get(id);
    }

    @Override
    public List<ContactSync> getAll() {
        return this.dataSource.getAll();
    }

    @Override
    public void insert(ContactSync contactSync) {
        // A second action for a contact that already has one is dropped with a warning, and the
        // stored action is kept. Example: a create and then an update for the same contact leave
        // CREATE queued.
        if (!dataSource.exists("contactId", contactSync.contactId)) {
            this.dataSource.insert(contactSync);
        }
        else {
            Logs.warn("[REPOSITORY][CONTACT_SYNC][INSERT] failed (row already exists)");
        }
    }

    @Override
    public void delete(ContactSync contactSync) {
        // Deletes by contactId, whatever action is stored for that contact.
        this.dataSource.delete("contactId", contactSync.contactId);
    }

    @Override
    public void empty() {
        this.dataSource.empty();
    }
}
