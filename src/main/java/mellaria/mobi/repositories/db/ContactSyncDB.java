/*
 * Records pending sync actions for contacts in a two-column table, where each contact id has at
 * most one action row. Static builders give SQLLiteDB its create, drop and empty statements, and
 * an instance converts ContactSync objects to rows and back.
 */
package mellaria.mobi.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mellaria.mobi.model.contact.ContactSync;

public class ContactSyncDB extends SimpleDB<ContactSync> {

    public static final String FIELD_CONTACT_ID = "contactId";
    public static final String FIELD_ACTION = "action";
    public static final String TABLE_NAME = "contacts_sync_deltas";

    /**
     * Column list passed to the base class; it must cover both columns read by toObject.
     */
    private static String[] allColumns = { FIELD_CONTACT_ID, FIELD_ACTION };

    private static ContactSyncDB instance = null;

    private ContactSyncDB(Context context) {
        super(context, TABLE_NAME, allColumns);
    }

    /**
     * Builds the instance on first use and reuses it; a context passed on later calls is ignored.
     */
    public static ContactSyncDB getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSyncDB(context);
        }
        return instance;
    }

    public static String getCreateQuery() {
        String sql = "";
        sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(";
        // Because the contact id is the primary key, a contact can hold only one stored action at
        // a time.
        sql += FIELD_CONTACT_ID + " TEXT PRIMARY KEY,";
        sql += FIELD_ACTION + " TEXT";
        sql += ")";
        return sql;
    }

    public static String getDropQuery() {
        return getDropQuery(TABLE_NAME);
    }

    public static String getEmptyQuery() {
        return getEmptyQuery(TABLE_NAME);
    }

    public ContentValues toValues(ContactSync object) {
        ContentValues values = new ContentValues();
        values.put(FIELD_CONTACT_ID, object.contactId);
        // The action is stored by its enum name; a null action throws here.
        values.put(FIELD_ACTION, object.action.toString());
        return values;
    }

    public ContactSync toObject(Cursor cursor) {
        ContactSync object = new ContactSync();
        object.contactId = cursor.getString(cursor.getColumnIndex(FIELD_CONTACT_ID));
        // valueOf throws IllegalArgumentException if the stored name does not match a constant of
        // ContactSync.Action.
        object.action = ContactSync.Action.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_ACTION)));
        return object;
    }
}
