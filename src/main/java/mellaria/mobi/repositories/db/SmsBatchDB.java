/*
 * Maps SmsBatch objects to the sms_batch table, one row per smsId, with phone number and text
 * stored as text columns. getInstance lazily builds a single shared instance, and the static
 * create, drop and empty queries give the schema statements for this table.
 */
package mellaria.mobi.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mellaria.mobi.model.sms.SmsBatch;

public class SmsBatchDB extends SimpleDB<SmsBatch> {
	public static final String	TABLE_NAME			= "sms_batch";

	public static final String	FIELD_SMS_ID		= "smsId";
	public static final String	FIELD_PHONE_NUMBER	= "phoneNumber";
	public static final String	FIELD_TEXT			= "text";
	private static String[]		allColumns			= {
															FIELD_SMS_ID,
															FIELD_PHONE_NUMBER,
															FIELD_TEXT
														};

	public static String getCreateQuery() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
				"(" +
				FIELD_SMS_ID + " TEXT" + " PRIMARY KEY," +
				FIELD_PHONE_NUMBER + " TEXT" + "," +
				FIELD_TEXT + " TEXT" +
				")";
	}

	public static String getDropQuery() {
		return SimpleDB.getDropQuery(TABLE_NAME);
	}

	public static String getEmptyQuery() {
		return SimpleDB.getEmptyQuery(TABLE_NAME);
	}

	/**
	 * Only the first call's context is used; later calls ignore their argument and return the same
	 * instance.
	 */
	public static SmsBatchDB getInstance(Context context) {
		if (instance == null) {
			instance = new SmsBatchDB(context);
		}
		return instance;
	}

	private static SmsBatchDB	instance	= null;

	private SmsBatchDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}

	@Override
	public ContentValues toValues(SmsBatch sms) {
		ContentValues values = new ContentValues();
		values.put(FIELD_SMS_ID, sms.smsId);
		// toString is called on phoneNumber and text, so either being null throws
		// NullPointerException before any write.
		values.put(FIELD_PHONE_NUMBER, sms.phoneNumber.toString());
		values.put(FIELD_TEXT, sms.text.toString());
		return values;
	}

	@Override
	public SmsBatch toObject(Cursor cursor) {
		SmsBatch obj = new SmsBatch();
		obj.smsId = cursor.getString(cursor.getColumnIndex(FIELD_SMS_ID));
		obj.phoneNumber = cursor.getString(cursor
				.getColumnIndex(FIELD_PHONE_NUMBER));
		obj.text = cursor.getString(cursor
				.getColumnIndex(FIELD_TEXT));

		return obj;
	}

}
