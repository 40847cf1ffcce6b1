/*
 * Phone entry of a contact, holding the number as given and a strictPhoneNumber form, which
 * ContactRepositoryDB queries when it looks contacts up by number. Equality and hash use
 * contactId, title, phoneNumber and strictPhoneNumber and ignore id. Two entries with the same
 * number but a different contactId or title are therefore not equal.
 */
package mellaria.mobi.model.contact;

import java.io.Serializable;

public class ContactPhone implements Serializable {
    public String id;
    public String contactId;
    public String title;
    public String phoneNumber;
    public String strictPhoneNumber;

    @Override
    public String toString() {
        return "ContactPhone{" +
                "title='" + title + '\'' +
                ", contactId='" + contactId + '\'' +
                ", strictPhoneNumber='" + strictPhoneNumber + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if(!(other instanceof ContactPhone)) return false;

        ContactPhone thatPhone = (ContactPhone)other;

        // All four fields must match, and a null field equals only null; hashCode combines the
        // same four fields in the same order, so equal phones hash alike.
        return (contactId != null ? contactId.equals(thatPhone.contactId) : thatPhone.contactId == null)
                && (title != null ? title.equals(thatPhone.title) : thatPhone.title == null)
                && (phoneNumber != null ? phoneNumber.equals(thatPhone.phoneNumber) : thatPhone.phoneNumber == null)
                && (strictPhoneNumber != null ? strictPhoneNumber.equals(thatPhone.strictPhoneNumber) : thatPhone.strictPhoneNumber == null);
    }

    @Override
    public int hashCode() {
        int result = 1;

        result = 31 * result + (contactId != null ? contactId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        result = 31 * result + (strictPhoneNumber != null ? strictPhoneNumber.hashCode() : 0);

        return result;
    }
}
