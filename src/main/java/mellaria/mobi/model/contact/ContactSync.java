/*
 * Pending sync action for a contact. The factories copy only the contact's id into contactId and
 * leave the contact field null. The action records whether the contact was created, updated or
 * deleted.
 */
package mellaria.mobi.model.contact;

public class ContactSync {
    public static ContactSync create(Contact c) {
        return action(c, Action.CREATE);
    }

    public static ContactSync update(Contact c) {
        return action(c, Action.UPDATE);
    }

    public static ContactSync delete(Contact c) {
        return action(c, Action.DELETE);
    }

    private static ContactSync action(Contact c, Action a) {
        ContactSync contactSync = new ContactSync();
        contactSync.action = a;
        contactSync.contactId = c.id;

        return contactSync;
    }
    public String contactId;
    public Contact contact;

    public Action action;

    public enum Action {
        CREATE,
        UPDATE,
        DELETE
    }

    public ContactSync() {
        this.contactId = null;
        this.contact = null;
    }
}
