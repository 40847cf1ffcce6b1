/*
 * Contact model that the repositories store and that sync compares. equals and hashCode use only
 * nativeId, fullName, nativeLookupKey, isStarred and phones, plus emails when
 * ContactSyncUtils.isNeedEmails() is true. They ignore id, userId, mellariaUserId, dateOfBirth,
 * version, details and nativeVersion, so two rows with different ids can be equal. Phone and email
 * lists are compared without regard to order, and getDisplayName picks a label from the name, the
 * first phone or the first email.
 */
package mellaria.mobi.model.contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mellaria.mobi.model.sync.ISyncable;
import mellaria.mobi.sync.utils.ContactSyncUtils;
import mellaria.mobi.utils.StringUtils;

public class Contact implements Serializable, ISyncable {

    public String id;
    public String userId;
    public String mellariaUserId;
    public String nativeId;
    public String fullName;
    public String dateOfBirth;
    public boolean isStarred;
    /**
     * Sync version returned by getVersion; ContactRepositoryDB.getSince selects contacts by this
     * column.
     */
    public long version;

    /**
     * Both lists start empty, and the repository replaces them with rows from the phone and email
     * tables when it loads details.
     */
    public List<ContactEmail> emails = new ArrayList<>();
    public List<ContactPhone> phones = new ArrayList<>();

    public String details;
    public String nativeVersion;
    public String nativeLookupKey;

    @Override
    public String getId() { return id; }

    @Override
    public long getVersion() {
        return this.version;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", pplUserId='" + mellariaUserId + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", fullName='" + fullName + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", isStarred=" + isStarred +
                ", version=" + version +
                ", details='" + details + '\'' +
                ", nativeVersion='" + nativeVersion + '\'' +
                ", nativeLookupKey='" + nativeLookupKey + '\'' +
                ", emails=" + emails.toString() +
                ", phones=" + phones.toString() +
                '}';
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if(!(other instanceof Contact)) return false;

        Contact thatContact = (Contact)other;

        // Each list is checked by size first, then each of this contact's entries must be
        // contained in the other list. Example: phones [A, B] and [B, A] are equal, while [A, B]
        // and [A] fail on size before any lookup. equals and hashCode both read isNeedEmails(), so
        // they agree only while both see the same value.
        return (nativeId != null ? nativeId.equals(thatContact.nativeId) : thatContact.nativeId == null)
                && (fullName != null ? fullName.equals(thatContact.fullName) : thatContact.fullName == null)
                && (nativeLookupKey != null ? nativeLookupKey.equals(thatContact.nativeLookupKey) : thatContact.nativeLookupKey == null)
                && isStarred == thatContact.isStarred
                && (ContactSyncUtils.isNeedEmails() ? (emails.size() != thatContact.emails.size() ? false : compareEmails(thatContact.emails)) : true )
                && (phones.size() == thatContact.phones.size() ? comparePhones(thatContact.phones) : false);
    }

    @Override
    public int hashCode() {
        int result = 1;

        result = 31 * result + (nativeId != null ? nativeId.hashCode() : 0);
        result = 31 * result + (fullName != null ? fullName.hashCode() : 0);
        result = 31 * result + (nativeLookupKey != null ? nativeLookupKey.hashCode() : 0);
        result = 31 * result + (isStarred ? 1 : 0);

        if (ContactSyncUtils.isNeedEmails()) {
            result = 31 * result + emails.size();

            // Summed, so the order of the list does not change the hash, as in equals.
            for (ContactEmail email : emails) {
                result += email.hashCode();
            }
        }

        result = 31 * result + phones.size();

        for(ContactPhone phone: phones)
        {
            result += phone.hashCode();
        }

        return result;
    }

    public boolean isMellaRia() {
        // Null and empty mellariaUserId are both treated as not linked.
        return !StringUtils.isNullOrEmpty(mellariaUserId);
    }

    public String getDisplayName() {
        // Falls back in order: fullName, then the first phone's phoneNumber, then the first
        // email's address. Example: an empty fullName, no phones and one email yields that email,
        // and a contact with none of the three yields the empty string.
        String name = "";

        if(!StringUtils.isNullOrEmpty(this.fullName)) {
            name += this.fullName;
        }

        if(StringUtils.isNullOrEmpty(name)) {
            if(this.phones != null && this.phones.size() > 0) {
                name += phones.get(0).phoneNumber;
            }
        }

        if(StringUtils.isNullOrEmpty(name)) {
            if(this.emails != null && this.emails.size() > 0) {
                name += emails.get(0).email;
            }
        }

        return name;
    }

    /**
     * Checks only that each of this list's emails appears in the other list through
     * ContactEmail.equals; equals has already matched the sizes.
     */
    private boolean compareEmails(List<ContactEmail> thatContactEmails) {
        for(ContactEmail email: emails)
        {
            if(!thatContactEmails.contains(email))
            {
                return false;
            }
        }

        return true;
    }

    private boolean comparePhones(List<ContactPhone> thatContactPhones) {
        for(ContactPhone phone: phones)
        {
            if(!thatContactPhones.contains(phone))
            {
                return false;
            }
        }

        return true;
    }
}
