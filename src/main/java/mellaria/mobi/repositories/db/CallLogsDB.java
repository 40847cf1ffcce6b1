/*
 * Stores call-log entries in an eleven-column table keyed by a local id, and also finds them by
 * the device's native id. Static builders give SQLLiteDB the create, drop and empty statements. An
 * instance turns CallLog objects into ContentValues and cursor rows back into objects. On the way
 * in, phone numbers pass through PhoneUtils.strictify and the type and status enums are stored by
 * name.
 */
package mellaria.mobi.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mellaria.mobi.model.calllog.CallLog;
import mellaria.mobi.utils.PhoneUtils;

public class CallLogsDB extends SimpleDB<CallLog> {

    public static final String FIELD_ID = "id";
    public static final String FIELD_NATIVE_ID = "nativeId";
    public static final String FIELD_USER_ID = "userId";
    public static final String FIELD_PHONE_NUMBER = "phoneNumber";
    public static final String FIELD_CONTACT_ID = "contactId";
    public static final String FIELD_DEVICE_ID = "deviceId";
    public static final String FIELD_DATETIME = "dateTime";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_VERSION = "version";
    public static final String TABLE_NAME = "call_logs";

    /**
     * Columns requested by queries; each must also be created in getCreateQuery and read in
     * toObject.
     */
    private static String[] allColumns = { FIELD_ID, FIELD_NATIVE_ID, FIELD_USER_ID, FIELD_PHONE_NUMBER, FIELD_CONTACT_ID, FIELD_DEVICE_ID, FIELD_DATETIME, FIELD_DURATION, FIELD_STATUS, FIELD_TYPE, FIELD_VERSION };

    private static CallLogsDB instance = null;

    private CallLogsDB(Context context) {
        super(context, TABLE_NAME, allColumns);
    }

    /**
     * Builds the instance on first use and reuses it afterwards; a context passed later has no
     * effect.
     */
    public static CallLogsDB getInstance(Context context) {
        if (instance == null) {
            instance = new CallLogsDB(context);
        }
        return instance;
    }

    public static String getCreateQuery() {
        String sql = "";
        sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(";
        // Duration is declared TEXT yet read with getInt; SQLite turns numeric text back into a
        // number on that read.
        sql += FIELD_ID + " TEXT PRIMARY KEY,";
        sql += FIELD_NATIVE_ID + " TEXT,";
        sql += FIELD_USER_ID + " TEXT,";
        sql += FIELD_PHONE_NUMBER + " TEXT,";
        sql += FIELD_CONTACT_ID + " TEXT,";
        sql += FIELD_DEVICE_ID + " TEXT,";
        sql += FIELD_DATETIME + " TEXT,";
        sql += FIELD_DURATION + " TEXT,";
        sql += FIELD_STATUS + " TEXT,";
        sql += FIELD_TYPE + " TEXT,";
        // Version is the only integer column, and toObject reads it with getLong, so values beyond
        // int range round-trip.
        sql += FIELD_VERSION + " INT";
        sql += ")";
        return sql;
    }

    public static String getDropQuery() {
        return getDropQuery(TABLE_NAME);
    }

    public static String getEmptyQuery() {
        return getEmptyQuery(TABLE_NAME);
    }

	/**
	 * Delegates to the inherited get on the native id column, which has no unique constraint, so
	 * more than one row can hold the same value.
	 */
	public CallLog getFromNativeId(String nativeId) {
		return get(FIELD_NATIVE_ID, nativeId);
	}

    public ContentValues toValues(CallLog object) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ID, object.id);
        values.put(FIELD_NATIVE_ID, object.nativeId);
        values.put(FIELD_USER_ID, object.userId);
        // Only the stored copy is strictified, so toObject returns the strictified number rather
        // than the caller's original formatting.
        values.put(FIELD_PHONE_NUMBER, PhoneUtils.strictify(object.phoneNumber));
        values.put(FIELD_CONTACT_ID, object.contactId);
        values.put(FIELD_DEVICE_ID, object.deviceId);
        values.put(FIELD_DATETIME, object.dateTime);
        values.put(FIELD_DURATION, object.duration);
        // A null type or status throws here before anything is written; on read, valueOf throws
        // for any name that is no longer in the enum.
        values.put(FIELD_TYPE, object.type.toString());
        values.put(FIELD_STATUS, object.status.toString());
        values.put(FIELD_VERSION, object.version);
        return values;
    }

    public CallLog toObject(Cursor cursor) {
        CallLog object = new CallLog();
        object.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
        object.nativeId = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_ID));
        object.userId = cursor.getString(cursor.getColumnIndex(FIELD_USER_ID));
        object.phoneNumber = cursor.getString(cursor.getColumnIndex(FIELD_PHONE_NUMBER));
        object.contactId = cursor.getString(cursor.getColumnIndex(FIELD_CONTACT_ID));
        object.deviceId = cursor.getString(cursor.getColumnIndex(FIELD_DEVICE_ID));
        object.dateTime = cursor.getString(cursor.getColumnIndex(FIELD_DATETIME));
        object.duration = cursor.getInt(cursor.getColumnIndex(FIELD_DURATION));
        object.type = CallLog.Type.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_TYPE)));
        object.status = CallLog.Status.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_STATUS)));
        object.version = cursor.getLong(cursor.getColumnIndex(FIELD_VERSION));
        return object;
    }

}
