/*
 * An event naming one message id, optionally paired with a value that holds either a contact id or
 * a phone number. The second value is unset when only the id is known.
 */
package mellaria.mobi.sync.messages.events;

public class SmsDeletedEvent {
    private String smsId;
    private String contactIdOrPhoneNumber;

    public SmsDeletedEvent(String smsId) {
        this.smsId = smsId;
        // The one-argument form leaves the second value null, so receivers must allow for its
        // absence.
        this.contactIdOrPhoneNumber = null;
    }

    public SmsDeletedEvent(String smsId, String contactIdOrPhoneNumber) {
        this.smsId = smsId;
        this.contactIdOrPhoneNumber = contactIdOrPhoneNumber;
    }

    public String getSmsId() {
        return smsId;
    }

    public String getContactIdOrPhoneNumber() {
        return contactIdOrPhoneNumber;
    }
}
