/*
 * Stores contact phone numbers, each row tied to its contact through contactId. A row keeps both
 * the number as given and an indexed copy passed through PhoneUtils.strictify. Two index
 * statements cover lookups by strict number and by contact, and SQLLiteDB runs them after the
 * create statement. The per-contact read and delete go straight through the inherited database
 * handle.
 */
package mellaria.mobi.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.utils.PhoneUtils;

public class ContactPhoneDB extends SimpleDB<ContactPhone> {

    public static final String FIELD_ID = "id";
    public static final String FIELD_CONTACT_ID = "contactId";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_STRICT_PHONE_NUMBER = "strictPhoneNumber";
    public static final String FIELD_PHONE_NUMBER = "phoneNumber";

    public static final String TABLE_NAME = "contacts_phone";

    /**
     * Column list passed to the base class and reused by getAllForContact's query.
     */
    public static String[] allColumns = { FIELD_ID, FIELD_CONTACT_ID, FIELD_TITLE, FIELD_STRICT_PHONE_NUMBER, FIELD_PHONE_NUMBER };

    private static ContactPhoneDB instance = null;

    private ContactPhoneDB(Context context) {
        super(context, TABLE_NAME, allColumns);
    }

    public static ContactPhoneDB getInstance(Context context) {
        if (instance == null) {
            instance = new ContactPhoneDB(context);
        }
        return instance;
    }

    public static String getCreateQuery() {
        String sql = "";
        sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(";
        sql += FIELD_ID + " TEXT PRIMARY KEY,";
        sql += FIELD_CONTACT_ID + " TEXT,";
        sql += FIELD_TITLE + " TEXT,";
        sql += FIELD_STRICT_PHONE_NUMBER + " TEXT,";
        sql += FIELD_PHONE_NUMBER + " TEXT";
        sql += ")";
        return sql;
    }

    /**
     * Builds two index statements, one on the strict number and one on contactId; both use IF NOT
     * EXISTS, so running onCreate again does not fail on them.
     */
    public static List<String> getCreateIndex() {
        List<String> listQuries = new ArrayList<String>();
        String sql = "";
        sql += "CREATE INDEX IF NOT EXISTS ";
        sql += "strict_phone_number_indexed";
        sql += " ON ";
        sql += TABLE_NAME;
        sql += " (" + FIELD_STRICT_PHONE_NUMBER + ")";
        listQuries.add(sql);        
        // Reset so the second statement does not carry the first one's text.
        sql = "";        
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

    public ContentValues toValues(ContactPhone object) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ID, object.id);
        values.put(FIELD_CONTACT_ID, object.contactId);
        values.put(FIELD_TITLE, object.title);
        // The strict column is filled from strictPhoneNumber, not from phoneNumber, and passed
        // through strictify, while phoneNumber is stored as given.
        values.put(FIELD_STRICT_PHONE_NUMBER, PhoneUtils.strictify(object.strictPhoneNumber));
        values.put(FIELD_PHONE_NUMBER, object.phoneNumber);
        return values;
    }

    public ContactPhone toObject(Cursor cursor) {
        ContactPhone object = new ContactPhone();
        object.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
        object.contactId = cursor.getString(cursor.getColumnIndex(FIELD_CONTACT_ID));
        object.title = cursor.getString(cursor.getColumnIndex(FIELD_TITLE));
        object.strictPhoneNumber = cursor.getString(cursor.getColumnIndex(FIELD_STRICT_PHONE_NUMBER));
        object.phoneNumber = cursor.getString(cursor.getColumnIndex(FIELD_PHONE_NUMBER));
        return object;
    }

	public List<ContactPhone> getAllForContact(Contact contact) {
        // A null contact gives null rather than an empty list, so callers must check for null; a
        // contact with no phones gives an empty list.
        List<ContactPhone> array = null;
        if(contact != null) {
            array = new ArrayList<ContactPhone>();
            Cursor cursor = database.query(TABLE_NAME, allColumns, FIELD_CONTACT_ID + "=?", new String[] { String.valueOf(contact.id) }, null, null, null);
            while (cursor.moveToNext()) {
                ContactPhone object = toObject(cursor);
                array.add(object);
            }
            // Closed once the rows are copied out, so no cursor outlives the call.
            cursor.close();
        }
		return array;
	}

	/**
	 * Has no null check, unlike getAllForContact, so a null contact throws.
	 */
	public void deleteAll(Contact contact) {
		database.delete(TABLE_NAME, FIELD_CONTACT_ID + "=?", new String[] { String.valueOf(contact.id) });
	}
   
}
