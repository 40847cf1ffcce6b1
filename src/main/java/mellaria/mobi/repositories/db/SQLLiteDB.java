/*
 * Owns the app's SQLite database through SQLiteOpenHelper and gathers the schema of nine table
 * classes in one place. The constructor opens a writable database at once, so the helper runs
 * onCreate or onUpgrade before getDatabase hands out the handle. onCreate runs each table's create
 * statement and then its index statements. onUpgrade reruns onCreate and then adds two columns
 * where a table lacks them. onRemoveAccount drops and rebuilds every table, while wipe deletes
 * only the rows.
 */
package mellaria.mobi.repositories.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mellaria.mobi.utils.Logs;

public class SQLLiteDB extends SQLiteOpenHelper {

    /**
     * Raising this number makes the helper call onUpgrade on the next open; onUpgrade drops
     * nothing, so existing rows survive it.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String DATABASE_NAME = "mellaria.mobi.repositories.db";
    private static final String TAG = "[SQLLiteDB]";

    private Context context = null;
    private SQLiteDatabase database = null;

    private static SQLLiteDB instance = null;
    private static final Object lock = new Object();

    private SQLLiteDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Logs.debug(TAG, "Instantiate SQLLiteDB");
        this.context = context;
        // Opening here runs the schema callbacks inside the constructor, so the first getInstance
        // call waits until the schema is ready.
        database = getWritableDatabase();
    }

    /**
     * The synchronized method and the lock object both guard creation, so concurrent first calls
     * build only one helper.
     */
    public static synchronized SQLLiteDB getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new SQLLiteDB(context);
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logs.info(TAG, "[onCreate] Creating database version " + DATABASE_VERSION);

        execSQL(db, CallLogsDB.getCreateQuery());
        execSQL(db, CallLogSyncDB.getCreateQuery());

        execSQL(db, ContactDB.getCreateQuery());
        execSQL(db, ContactSyncDB.getCreateQuery());
        execSQL(db, ContactPhoneDB.getCreateQuery());
        for (String query : ContactPhoneDB.getCreateIndex()) {
            execSQL(db, query);
        }        
        execSQL(db, ContactEmailDB.getCreateQuery());
        for (String query : ContactEmailDB.getCreateIndex()) {
            execSQL(db, query);
        }
        
        execSQL(db, SmsDB.getCreateQuery());
        for (String query : SmsDB.getCreateIndex()) {
            execSQL(db, query);
        }
        execSQL(db, SmsSyncDB.getCreateQuery());

        execSQL(db, SmsBatchDB.getCreateQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logs.info(TAG, "[onUpgrade] Upgrading database from version " + oldVersion + " to " + newVersion);
        // Create statements written with IF NOT EXISTS, such as those for the contact and call-log
        // tables, skip tables that already exist, so rerunning onCreate adds only what is missing.
        onCreate(db);

        // Added only when absent, with a NULL default, so existing contact rows read null for this
        // field.
        addColumnIfNotExists(db, ContactDB.TABLE_NAME, ContactDB.FIELD_PPL_USER_ID, null);

        // Existing SMS rows take the given default, which is spliced into the statement as written
        // rather than as a quoted string.
        addColumnIfNotExists(db, SmsDB.TABLE_NAME, SmsDB.FIELD_IS_INTERNAL, "false");

    }

    /**
     * The column is always added as TEXT; defaultValue goes into the SQL unquoted, and a null
     * default becomes DEFAULT NULL.
     */
    private void addColumnIfNotExists(SQLiteDatabase db, String tableName, String columnName, String defaultValue) {
        if(!existsColumnInTable(db, tableName, columnName)) {
            execSQL(db, "ALTER TABLE "+tableName+" ADD COLUMN "+columnName+" TEXT DEFAULT "+(defaultValue == null?"NULL":defaultValue));
        }
    }

    /**
     * Reads column names from a query that returns no rows. Any exception, for example a missing
     * table, reports false, and the caller then tries the ALTER.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String tableName, String columnToCheck) {    
        try {
            // Query no rows, only the column layout
            Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

            try {
                // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
                if (mCursor.getColumnIndex(columnToCheck) != -1)
                    return true;
                else
                    return false;
            } finally {
                mCursor.close();
            }

           }
        catch (Exception Exp) {
             // Something went wrong. Missing the table?
             return false;
            }
    }
    
    
    /**
     * The query is logged before the null check, so a null query is logged but never passed to the
     * database.
     */
    private void execSQL(SQLiteDatabase db, String query) {
        Logs.info(query);
        if (query != null) {
            db.execSQL(query);
        }
    }
    
    /**
     * Drops each of the nine tables, then calls onCreate to rebuild an empty schema, so the
     * database remains usable afterwards.
     */
    public void onRemoveAccount(SQLiteDatabase db) {
        Logs.info(TAG, "[onRemoveAccount] Removing all database structure and data");
        execSQL(db, CallLogsDB.getDropQuery());
        execSQL(db, CallLogSyncDB.getDropQuery());
        execSQL(db, ContactDB.getDropQuery());
        execSQL(db, ContactPhoneDB.getDropQuery());
        execSQL(db, ContactEmailDB.getDropQuery());
        execSQL(db, ContactSyncDB.getDropQuery());
        execSQL(db, SmsDB.getDropQuery());
        execSQL(db, SmsSyncDB.getDropQuery());
        execSQL(db, SmsBatchDB.getDropQuery());

        onCreate(db);
    }

    /**
     * Empties each table with its empty statement, but keeps the tables and their indexes in
     * place.
     */
    public void wipe(SQLiteDatabase db) {
        Logs.info(TAG, "[wipe] Removing all database data");
        execSQL(db, CallLogsDB.getEmptyQuery());
        execSQL(db, CallLogSyncDB.getEmptyQuery());
        execSQL(db, ContactDB.getEmptyQuery());
        execSQL(db, ContactPhoneDB.getEmptyQuery());
        execSQL(db, ContactEmailDB.getEmptyQuery());
        execSQL(db, ContactSyncDB.getEmptyQuery());
        execSQL(db, SmsDB.getEmptyQuery());
        execSQL(db, SmsSyncDB.getEmptyQuery());
        execSQL(db, SmsBatchDB.getEmptyQuery());
    }
}
