/*
 * Email entry of a contact. Equality and hash use contactId, title and email and ignore id, so the
 * same address under another contact or title is a different entry. toString prints only email and
 * title.
 */
package mellaria.mobi.model.contact;

import java.io.Serializable;

public class ContactEmail implements Serializable {
    public String id;
    public String contactId;
    public String title;
    public String email;

    @Override
    public String toString() {
        return "ContactEmail{" +
                "email='" + email + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object other) {
        if(this ==other) return true;
        if(!(other instanceof ContactEmail)) return false;

        ContactEmail thatEmail = (ContactEmail)other;

        // A null field equals only null, which matches the 0 that hashCode uses for it.
        return (contactId != null ? contactId.equals(thatEmail.contactId) : thatEmail.contactId == null)
                && (title != null ? title.equals(thatEmail.title) : thatEmail.title == null)
                && (email != null ? email.equals(thatEmail.email) : thatEmail.email == null);
    }

    @Override
    public int hashCode() {
        int result = 1;

        result = 31 * result + (contactId != null ? contactId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);

        return result;
    }
}
