/*
 * Stores Sms messages in the sms table and answers the conversation queries built on it. toValues
 * and toObject convert between Sms and a row, with booleans as 1 or 0 and type and status as
 * strings, while the inherited SimpleDB methods handle plain lookups. Threads are keyed by
 * contactId, or by phone number for messages with no contact, which is how getFirstSmsesOfThreads,
 * getThreadByContactId and getThreadByPhoneNumber split messages. Each custom query maps its rows
 * through getList, which closes the cursor.
 */
package mellaria.mobi.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.PhoneUtils;

public class SmsDB extends SimpleDB<Sms> {
	public static final String	TABLE_NAME				= "sms";
	
	public static final String	FIELD_ID				= "id";
	public static final String	FIELD_NATIVE_ID			= "nativeId";
	public static final String	FIELD_USER_ID			= "userId";
	public static final String	FIELD_TEXT				= "text";
	public static final String	FIELD_PHONE_NUMBER		= "phoneNumber";
	public static final String	FIELD_CONTACT_ID		= "contactId";
	public static final String	FIELD_DEVICE_ID			= "deviceId";
	public static final String	FIELD_IS_READ			= "isRead";
	public static final String	FIELD_IS_INTERNAL		= "isInternal";
	public static final String	FIELD_CREATED			= "created";
	public static final String	FIELD_TYPE				= "type";
	public static final String	FIELD_STATUS			= "status";
	public static final String	FIELD_VERSION			= "version";

	private static String[]		ALL_COLUMNS				= {
															FIELD_ID,
															FIELD_NATIVE_ID,
															FIELD_USER_ID,
															FIELD_TEXT,
															FIELD_PHONE_NUMBER,
															FIELD_CONTACT_ID,
															FIELD_DEVICE_ID,
															FIELD_IS_READ,
															FIELD_IS_INTERNAL,
															FIELD_CREATED,
															FIELD_STATUS,
															FIELD_TYPE,
															FIELD_VERSION
														};

	public static String getCreateQuery() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
				"(" +
				FIELD_ID + " TEXT" + " PRIMARY KEY," +
				FIELD_NATIVE_ID + " TEXT" + "," +
				FIELD_USER_ID + " TEXT" + "," +
				FIELD_TEXT + " TEXT" + "," +
				FIELD_PHONE_NUMBER + " TEXT" + "," +
				FIELD_CONTACT_ID + " TEXT" + "," +
				FIELD_DEVICE_ID + " TEXT" + "," +
				FIELD_IS_READ + " INT" + "," +
				FIELD_IS_INTERNAL + " INT" + "," +
				FIELD_CREATED + " TEXT" + "," +
				FIELD_STATUS + " TEXT" + "," +
				FIELD_TYPE + " TEXT" + "," +
				FIELD_VERSION + " INT" +
				")";
	}

	/**
	 * These indexes cover the contactId and phoneNumber columns the thread queries filter on; IF
	 * NOT EXISTS lets the statements run again without error.
	 */
	public static List<String> getCreateIndex() {
		List<String> queries = new ArrayList<String>();

		queries.add("CREATE INDEX IF NOT EXISTS contact_id_indexed ON " + TABLE_NAME + " (" + FIELD_CONTACT_ID + ")");
		queries.add("CREATE INDEX IF NOT EXISTS phone_number_indexed ON " + TABLE_NAME + " (" + FIELD_PHONE_NUMBER + ")");

		return queries;
	}

	public static String getDropQuery() {
		return SimpleDB.getDropQuery(TABLE_NAME);
	}

	public static String getEmptyQuery() {
		return SimpleDB.getEmptyQuery(TABLE_NAME);
	}

	/**
	 * Created lazily on the first call; that call's context is kept and later contexts are
	 * ignored.
	 */
	public static SmsDB getInstance(Context context) {
		if (instance == null) {
			instance = new SmsDB(context);
		}
		return instance;
	}

	private static SmsDB	instance	= null;

	private SmsDB(Context context) {
		super(context, TABLE_NAME, ALL_COLUMNS);
	}

	@Override
	public ContentValues toValues(Sms sms) {
		ContentValues values = new ContentValues();
		values.put(this.FIELD_ID, sms.id);
		values.put(this.FIELD_NATIVE_ID, sms.nativeId);
		values.put(this.FIELD_USER_ID, sms.userId);
		values.put(this.FIELD_TEXT, sms.text);
		// The number is stored in the form PhoneUtils.strictify returns, so lookups by phoneNumber
		// only match when given a number in that same form.
		values.put(this.FIELD_PHONE_NUMBER, PhoneUtils.strictify(sms.phoneNumber));
		values.put(this.FIELD_CONTACT_ID, sms.contactId);
		values.put(this.FIELD_DEVICE_ID, sms.deviceId);
		// Booleans become 1 or 0; toObject reads back only 1 as true.
		values.put(this.FIELD_IS_READ, sms.isRead ? 1 : 0);
		values.put(this.FIELD_IS_INTERNAL, sms.isInternal ?  1 : 0);
		values.put(this.FIELD_CREATED, sms.created);
		values.put(this.FIELD_TYPE, sms.type.toString());
		values.put(this.FIELD_STATUS, sms.status.toString());
		values.put(this.FIELD_VERSION, sms.version);
		return values;
	}

	@Override
	public Sms toObject(Cursor cursor) {
		Sms obj = new Sms();
		obj.id = cursor.getString(cursor.getColumnIndex(this.FIELD_ID));
		obj.nativeId = cursor.getString(cursor.getColumnIndex(this.FIELD_NATIVE_ID));
		obj.userId = cursor.getString(cursor.getColumnIndex(this.FIELD_USER_ID));
		obj.text = cursor.getString(cursor.getColumnIndex(this.FIELD_TEXT));
		obj.phoneNumber = cursor.getString(cursor.getColumnIndex(this.FIELD_PHONE_NUMBER));
		obj.contactId = cursor.getString(cursor.getColumnIndex(this.FIELD_CONTACT_ID));
		obj.deviceId = cursor.getString(cursor.getColumnIndex(this.FIELD_DEVICE_ID));
		obj.isRead = cursor.getInt(cursor.getColumnIndex(this.FIELD_IS_READ)) == 1;
		obj.isInternal = cursor.getInt(cursor.getColumnIndex(this.FIELD_IS_INTERNAL)) == 1;
		obj.created = cursor.getLong(cursor.getColumnIndex(this.FIELD_CREATED));
		// valueOf throws for a name that matches no constant or for null; getList catches that and
		// returns only the rows mapped before it.
		obj.type = Sms.Type.valueOf(cursor.getString(cursor.getColumnIndex(this.FIELD_TYPE)));
		obj.status = Sms.Status.valueOf(cursor.getString(cursor.getColumnIndex(this.FIELD_STATUS)));
		obj.version = cursor.getLong(cursor.getColumnIndex(this.FIELD_VERSION));
		return obj;
	}

	/**
	 * Goes through SimpleDB.get, so a null or empty nativeId returns null without querying.
	 */
	public Sms getFromNativeId(String nativeId) {
		return get(FIELD_NATIVE_ID, nativeId);
	}

	/**
	 * Finds the latest created time per thread: per contactId for messages with a contact, per
	 * phoneNumber for those without. UNION merges both lists, the join picks back the messages
	 * carrying those times, and the result is ordered newest first, giving the latest message of
	 * each thread.
	 */
	public List<Sms> getFirstSmsesOfThreads() {
		String q = "SELECT s1.* FROM sms s1 " +
				"INNER JOIN ( " +
				"SELECT max(created) MaxCreated " +
				"FROM sms " +
				"WHERE contactId IS NOT NULL " +
				"GROUP BY contactId " +
				"UNION " +
				"SELECT max(created) MaxCreated " +
				"FROM sms " +
				"WHERE contactId IS NULL " +
				"GROUP BY phoneNumber " +
				") s2 ON s1.created = s2.MaxCreated " +
				"ORDER BY s1.created desc ";

		List<Sms> objects = new ArrayList<Sms>();
		try {
			Cursor cursor = database.rawQuery(q, null);
			objects = getList(cursor);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}

	public List<Sms> getThreadByContactId(String contactId) {
		// Ordered oldest first, so the list reads as the conversation in sequence.
		String q = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_CONTACT_ID + "=? " +
				"ORDER BY " + FIELD_CREATED + " ASC ";

		List<Sms> objects = new ArrayList<Sms>();
		String[] params = {
							contactId
		};
		try {
			Cursor cursor = database.rawQuery(q, params);

			objects = getList(cursor);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}
	
	public List<Sms> getUnreadInternal() {
		// Unread (isRead 0) and internal (isInternal 1) messages created in the last 30 minutes,
		// newest first. The cutoff is now minus 1,800,000 ms: at now = 5,000,000 ms, only rows
		// with created above 3,200,000 match.
		String q = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_IS_READ + "=? AND " + FIELD_IS_INTERNAL + "=?" +
				"AND " + FIELD_CREATED + " > ?" +
				"ORDER BY " + FIELD_CREATED + " DESC";

		List<Sms> objects = new ArrayList<Sms>();
		String[] params = {
							"0",
							"1",
							""+ DateTime.now().minusMinutes(30).getMillis(),
		};
		try {
			Cursor cursor = database.rawQuery(q, params);

			objects = getList(cursor);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}
	
	public List<Sms> getUnreads() {
		// Same 30-minute window as getUnreadInternal, but without the isInternal filter.
		String q = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_IS_READ + "=? " +
				"AND " + FIELD_CREATED + " > ?" +
				"ORDER BY " + FIELD_CREATED + " DESC";

		List<Sms> objects = new ArrayList<Sms>();
		String[] params = {
							"0",
							""+ DateTime.now().minusMinutes(30).getMillis(),
		};
		try {
			Cursor cursor = database.rawQuery(q, params);

			objects = getList(cursor);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}

	public List<Sms> getThreadByPhoneNumber(String phoneNumber) {
		// The IS NULL condition leaves out messages linked to a contact, since those belong to
		// that contact's thread.
		String q = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_PHONE_NUMBER + "=? AND " + FIELD_CONTACT_ID + " IS NULL ORDER BY " + FIELD_CREATED + " ASC";

		List<Sms> objects = new ArrayList<Sms>();
		String[] params = {
							phoneNumber
		};
		try {
			Cursor cursor = database.rawQuery(q, params);

			objects = getList(cursor);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}
}
