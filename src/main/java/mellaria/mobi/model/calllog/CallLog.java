/*
 * Represents a single call log entry as stored locally and synced. Its id and version fields back
 * the ISyncable methods, so sync code can key records by id and select changed ones by version.
 * Status and Type are separate enums, so answered/missed and incoming/outgoing vary independently.
 */
package mellaria.mobi.model.calllog;

import java.io.Serializable;

import mellaria.mobi.model.sync.ISyncable;

public class CallLog implements Serializable, ISyncable {
    public enum Status {
        MISSED,
        ANSWERED,
    }

    public enum Type {
        INCOMING,
        OUTGOING
    }

	public String  id;
	/**
	 * Kept separate from id; CallLogRepository.getFromNativeId looks a record up by this value.
	 */
	public String  nativeId;
	public String  userId;
	public String  phoneNumber;
	public String  contactId;
	public String  deviceId;
	/**
	 * Held as text, and this class does no parsing or format checking on it.
	 */
	public String  dateTime;
	public int duration;
	public Status status;
	public Type type;

	/**
	 * CallLogRepositoryDB.getSince returns rows whose version is greater than or equal to the given
	 * timestamp, so this value decides whether a record is sent again.
	 */
	public long version; //sync

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Lists every field, including nativeId and version, for use in log output.
        return "CallLog{" +
                "id='" + id + '\'' +
                ", nativeId='" +nativeId + '\'' +
                ", userId='" + userId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", contactId='" + contactId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", duration=" + duration +
                ", status=" + status +
                ", type=" + type +
                ", version=" + version +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CallLog)) return false;

        return false;
    }

}
