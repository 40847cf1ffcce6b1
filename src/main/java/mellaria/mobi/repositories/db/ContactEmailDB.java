/*
 * Stores a contact's email addresses, one row per address, each linked to its contact through
 * contactId. Besides the usual create, drop and empty builders, it supplies an index on contactId,
 * which SQLLiteDB runs right after creating the table. getAllForContact and deleteAll read and
 * delete straight through the inherited database handle, filtered by the contact's id.
 */
package mellaria.mobi.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactEmail;

public class ContactEmailDB extends SimpleDB<ContactEmail> {

    public static final String FIELD_ID = "id";
    public static final String FIELD_CONTACT_ID = "contactId";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_EMAIL = "email";

    public static final String TABLE_NAME = "contacts_email";

    private static String[] allColumns = { FIELD_ID, FIELD_CONTACT_ID, FIELD_TITLE, FIELD_EMAIL };

    private static ContactEmailDB instance = null;

    private ContactEmailDB(Context context) {
        super(context, TABLE_NAME, allColumns);
    }

    public static ContactEmailDB getInstance(Context context) {
        if (instance == null) {
            instance = new ContactEmailDB(context);
        }
        return instance;
    }

    public static String getCreateQuery() {
        String sql = "";
        sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(";
        sql += FIELD_ID + " TEXT PRIMARY KEY,";
        sql += FIELD_CONTACT_ID + " TEXT,";
        sql += FIELD_TITLE + " TEXT,";
        sql += FIELD_EMAIL + " TEXT";
        sql += ")";
        return sql;
    }

    /**
     * Returns a list so SQLLiteDB can run each statement in turn; here the list holds a single
     * index on contactId, which serves the per-contact queries below.
     */
    public static List<String> getCreateIndex() {
        List<String> listQuries = new ArrayList<String>();
        String sql = "";
        sql += "CREATE INDEX IF NOT EXISTS ";
        sql += "contact_id_indexed";
        sql += " ON ";
        sql += TABLE_NAME;
        sql += " (" + FIELD_CONTACT_ID + ")";
        listQuries.add(sql);               
        return listQuries;
    }	
	
    public static String getDropQuery() {
        return getDropQuery(TABLE_NAME);
    }

    public static String getEmptyQuery() {
        return getEmptyQuery(TABLE_NAME);
    }

    public ContentValues toValues(ContactEmail object) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ID, object.id);
        values.put(FIELD_CONTACT_ID, object.contactId);
        values.put(FIELD_TITLE, object.title);
        values.put(FIELD_EMAIL, object.email);
        return values;
    }

    public ContactEmail toObject(Cursor cursor) {
        ContactEmail object = new ContactEmail();
        object.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
        object.contactId = cursor.getString(cursor.getColumnIndex(FIELD_CONTACT_ID));
        object.title = cursor.getString(cursor.getColumnIndex(FIELD_TITLE));
        object.email = cursor.getString(cursor.getColumnIndex(FIELD_EMAIL));
        return object;
    }

	public List<ContactEmail> getAllForContact(Contact contact) {
		List<ContactEmail> array = new ArrayList<ContactEmail>();
		// The id is bound as a ? argument; a null contact throws here, whereas
		// ContactPhoneDB.getAllForContact returns null for one.
		Cursor cursor = database.query(TABLE_NAME, allColumns, FIELD_CONTACT_ID + "=?", new String[] { String.valueOf(contact.id) }, null, null, null);
		// The cursor starts before the first row, so moveToNext visits every match, and the list
		// stays empty when nothing matches.
		while (cursor.moveToNext()) {
			ContactEmail object = toObject(cursor);
			array.add(object);
		}
		// Closed after all rows are copied into the list, so the list is still usable once the
		// cursor is gone.
		cursor.close();
		return array;
	}
   
	/**
	 * Removes all email rows for the contact in one statement, but leaves the contact row itself
	 * in place.
	 */
	public void deleteAll(Contact contact) {
		database.delete(TABLE_NAME, FIELD_CONTACT_ID + "=?", new String[] { String.valueOf(contact.id) });
	}
}
