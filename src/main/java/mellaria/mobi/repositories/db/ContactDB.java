/*
 * Persists contacts in one table keyed by a local id, next to the native id, native version and
 * lookup key that tie a row to a contact on the device. Static builders supply SQLLiteDB's create,
 * drop and empty statements. An instance converts Contact objects to ContentValues and back, and
 * offers lookups by native id or lookup key through the inherited get. Email and phone rows live
 * in their own tables and point back to a contact through its id.
 */
package mellaria.mobi.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mellaria.mobi.model.contact.Contact;

public class ContactDB extends SimpleDB<Contact> {

    public static final String FIELD_ID = "id";
    public static final String FIELD_NATIVE_ID = "nativeId";
    public static final String FIELD_USER_ID = "userId";
    public static final String FIELD_PPL_USER_ID = "mellariaUserId";
    public static final String FIELD_FULL_NAME = "fullName";
    public static final String FIELD_IS_STARRED = "isStarred";
    public static final String FIELD_BIRTHDAY = "dateOfBirth";
    public static final String FIELD_DETAILS = "details";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_NATIVE_VERSION = "nativeVersion";
    public static final String FIELD_NATIVE_LOOKUP_KEY = "nativeLookupKey";
    public static final String TABLE_NAME = "contacts";

    /**
     * Column list passed to the base class; every name here must exist in the table built by
     * getCreateQuery and is read by toObject.
     */
    public static String[] allColumns = { FIELD_ID, FIELD_NATIVE_ID, FIELD_USER_ID, FIELD_PPL_USER_ID, FIELD_FULL_NAME, FIELD_IS_STARRED, FIELD_BIRTHDAY, FIELD_DETAILS, FIELD_VERSION, FIELD_NATIVE_VERSION, FIELD_NATIVE_LOOKUP_KEY };

    private static ContactDB instance = null;

    private ContactDB(Context context) {
        super(context, TABLE_NAME, allColumns);
    }

    public static ContactDB getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDB(context);
        }
        return instance;
    }

    public static String getCreateQuery() {
        String sql = "";
        sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(";
        // Columns are created in a different order than allColumns lists them; this does not
        // matter because toObject finds each column by name with getColumnIndex.
        sql += FIELD_ID + " TEXT PRIMARY KEY,";
        sql += FIELD_NATIVE_ID + " TEXT,";
        sql += FIELD_USER_ID + " TEXT,";

        // onUpgrade in SQLLiteDB also adds this column through addColumnIfNotExists, for a
        // contacts table that was created without it.
        sql += FIELD_PPL_USER_ID + " TEXT,";

        sql += FIELD_FULL_NAME + " TEXT,";
        sql += FIELD_BIRTHDAY + " TEXT,";
        sql += FIELD_DETAILS + " TEXT,";
        // The starred flag is stored as an integer, 1 for true and 0 for false.
        sql += FIELD_IS_STARRED + " INT,";
        sql += FIELD_NATIVE_VERSION + " TEXT,";
        sql += FIELD_NATIVE_LOOKUP_KEY + " TEXT,";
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

	public Contact getFromNativeId(String nativeId) {
		return get(FIELD_NATIVE_ID, nativeId);
	}

    /**
     * Same lookup as getFromNativeId, keyed on the native lookup key column instead.
     */
    public Contact getFromNativeLookupKey(String nativeLookupKey) {
		return get(FIELD_NATIVE_LOOKUP_KEY, nativeLookupKey);
	}

    public ContentValues toValues(Contact object) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ID, object.id);
        values.put(FIELD_NATIVE_ID, object.nativeId);
        values.put(FIELD_USER_ID, object.userId);
        values.put(FIELD_PPL_USER_ID, object.mellariaUserId);
        values.put(FIELD_FULL_NAME, object.fullName);
        values.put(FIELD_BIRTHDAY, object.dateOfBirth);
        // Booleans are written as 1 or 0, matching the INT column declared above.
        values.put(FIELD_IS_STARRED, object.isStarred?1:0);
        values.put(FIELD_DETAILS, object.details);
        values.put(FIELD_NATIVE_VERSION, object.nativeVersion);
        values.put(FIELD_NATIVE_LOOKUP_KEY, object.nativeLookupKey);
        values.put(FIELD_VERSION, object.version);
        return values;
    }

    public Contact toObject(Cursor cursor) {
        Contact object = new Contact();
        object.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
        object.nativeId = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_ID));
        object.userId = cursor.getString(cursor.getColumnIndex(FIELD_USER_ID));
        object.mellariaUserId = cursor.getString(cursor.getColumnIndex(FIELD_PPL_USER_ID));
        object.fullName = cursor.getString(cursor.getColumnIndex(FIELD_FULL_NAME));
        object.dateOfBirth = cursor.getString(cursor.getColumnIndex(FIELD_BIRTHDAY));
        // Only a stored 1 reads back as true; any other value gives false.
        object.isStarred = cursor.getInt(cursor.getColumnIndex(FIELD_IS_STARRED)) == 1;
        object.details = cursor.getString(cursor.getColumnIndex(FIELD_DETAILS));
        object.version = cursor.getLong(cursor.getColumnIndex(FIELD_VERSION));
        object.nativeVersion = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_VERSION));
        object.nativeLookupKey = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_LOOKUP_KEY));
        return object;
    }

}
