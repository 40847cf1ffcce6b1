/*
 * Maps call-log sync records to rows of a two-column SQLite table keyed by call-log id, and back
 * again. SQLLiteDB uses the static builders to create, drop and empty the table, and an instance
 * converts between objects and rows with toValues and toObject.
 */
package mellaria.mobi.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mellaria.mobi.model.calllog.CallLogSync;

public class CallLogSyncDB extends SimpleDB<CallLogSync> {

    public static final String FIELD_CALLLOG_ID = "callLogId";
    public static final String FIELD_ACTION = "action";
    public static final String TABLE_NAME = "calllogs_sync";

    /**
     * Column list handed to the base class; it must name every column that toObject reads.
     */
    private static String[] allColumns = { FIELD_CALLLOG_ID, FIELD_ACTION };

    private static CallLogSyncDB instance = null;

    private CallLogSyncDB(Context context) {
        super(context, TABLE_NAME, allColumns);
    }

    /**
     * Builds the instance on first use and returns it from then on; the context passed on later
     * calls is ignored.
     */
    public static CallLogSyncDB getInstance(Context context) {
        if (instance == null) {
            instance = new CallLogSyncDB(context);
        }
        return instance;
    }

    public static String getCreateQuery() {
        String sql = "";
        sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(";
        // Because the call-log id is the primary key, the table holds at most one pending action
        // per call log.
        sql += FIELD_CALLLOG_ID + " TEXT PRIMARY KEY,";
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

    public ContentValues toValues(CallLogSync object) {
        ContentValues values = new ContentValues();
        values.put(FIELD_CALLLOG_ID, object.callLogId);
        // The action is stored by its enum name, and toObject parses it back with valueOf, so
        // renaming a constant makes rows already stored throw on read.
        values.put(FIELD_ACTION, object.action.toString());
        return values;
    }

    public CallLogSync toObject(Cursor cursor) {
        CallLogSync object = new CallLogSync();
        object.callLogId = cursor.getString(cursor.getColumnIndex(FIELD_CALLLOG_ID));
        object.action = CallLogSync.Action.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_ACTION)));
        return object;
    }
}
