/*
 * Stores per-message sync records in sms_sync_deltas, one row per smsId with an action kept as its
 * string name and read back with SmsSync.Action.valueOf. Since smsId is the primary key, a second
 * insert for the same message fails and is only logged, while the inherited update(obj,
 * FIELD_SMS_ID, id) replaces the action or inserts the row when it is absent. getInstance lazily
 * creates the single shared instance.
 */
package mellaria.mobi.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mellaria.mobi.model.sms.SmsSync;

public class SmsSyncDB extends SimpleDB<SmsSync> {
	public static final String	TABLE_NAME		= "sms_sync_deltas";

	public static final String	FIELD_SMS_ID	= "smsId";
	public static final String	FIELD_ACTION	= "action";
	private static String[]		allColumns		= {
													FIELD_SMS_ID,
													FIELD_ACTION
												};

	public static String getCreateQuery() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
				"(" +
				FIELD_SMS_ID + " TEXT" + " PRIMARY KEY," +
				FIELD_ACTION + " TEXT" +
				")";
	}

	public static String getDropQuery() {
		return SimpleDB.getDropQuery(TABLE_NAME);
	}

	public static String getEmptyQuery() {
		return SimpleDB.getEmptyQuery(TABLE_NAME);
	}

	public static SmsSyncDB getInstance(Context context) {
		if (instance == null) {
			instance = new SmsSyncDB(context);
		}
		return instance;
	}

	private static SmsSyncDB	instance	= null;

	private SmsSyncDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}

	@Override
	public ContentValues toValues(SmsSync sms) {
		ContentValues values = new ContentValues();
		values.put(FIELD_SMS_ID, sms.smsId);
		// action must be non-null, as toString on null throws before the row is built.
		values.put(FIELD_ACTION, sms.action.toString());
		return values;
	}

	@Override
	public SmsSync toObject(Cursor cursor) {
		SmsSync obj = new SmsSync();
		obj.smsId = cursor.getString(cursor.getColumnIndex(FIELD_SMS_ID));
		obj.action = SmsSync.Action.valueOf(cursor.getString(cursor
				.getColumnIndex(FIELD_ACTION)));
		return obj;
	}

}
