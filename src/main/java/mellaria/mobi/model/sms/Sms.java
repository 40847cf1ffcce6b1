/*
 * Mutable SMS record with public fields, used as a syncable item through the ISyncable id and
 * version accessors. The Status and Type enums classify delivery state and direction, and created
 * is turned into display text by getFormattedDate. Equality and hashing depend only on id, so two
 * records with the same id compare equal whatever their other fields hold.
 */
package mellaria.mobi.model.sms;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mellaria.mobi.model.sync.ISyncable;

public class Sms implements ISyncable {

    public enum Status {
        FAILED,
        INVALID,
        PENDING,
        SENT,
        RECEIVED,
        READ,
        DEAD_BATTERY
    }

    public enum Type {
        INCOMING,
        OUTGOING
    }

    public String id;
    public String nativeId;
    public String userId;
    public String text;
    public String phoneNumber;
    public String contactId;
    public String deviceId;
    public Status status;
    public Type type;
    public boolean isRead;
    public boolean isInternal;
    public long created;
    public long version;

    public Sms() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getVersion() {
        return version;
    }

    /**
     * Treats created as epoch milliseconds, the unit of java.util.Date, and formats it with the
     * device's default locale as day, abbreviated month and 24-hour time. A new formatter is built
     * on each call.
     */
    public String getFormattedDate() {
        DateFormat df = new SimpleDateFormat("d, MMM, HH:mm", Locale.getDefault());
        return df.format(new Date(created));
    }

    @Override
    public String toString() {
        return "Sms{" +
                "id='" + id + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", userId='" + userId + '\'' +
                ", text='" + text + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", contactId='" + contactId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", isRead=" + isRead +
                ", isInternal=" + isInternal +
                ", created=" + created +
                ", version=" + version +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = this == o;

        // A different Sms instance counts as equal when its id string matches this one's; null and
        // other types fail the instanceof test and stay unequal.
        if (!equals && o instanceof Sms) {
            Sms otherSms = (Sms) o;
            equals = otherSms.id.equals(id);
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
