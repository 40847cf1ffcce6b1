/*
 * Generic access to one SQLite table: a subclass supplies the table name, its column list and the
 * two mappings toValues (object to ContentValues) and toObject (current cursor row to object), and
 * the reads and writes here go through them. The constructor takes the database handle from the
 * SQLLiteDB helper once and keeps it in database, so methods can be called right after
 * construction with no open step. On an exception, single-row reads return null and list reads
 * return an empty or partial list, after passing the exception to ExceptionsHandler.
 */
package mellaria.mobi.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.StringUtils;

public abstract class SimpleDB<T> {


	/**
	 * Default key column for the id-only overloads of get, update and delete; the subclass table
	 * needs a column with exactly this name for them to match.
	 */
	private static final String		FIELD_ID			= "id";
	private static final String		FIELD_DEVICE_ID		= "deviceId";
	private static final String		FIELD_USER_ID		= "userId";
	private static final boolean	resetOnUpgrade		= true;


	public static String getDropQuery(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	public static String getEmptyQuery(String tableName) {
		return "DELETE FROM " + tableName;
	}

	private SQLLiteDB	dbHelper;
	protected String[]	allColumns;
	private String		tableName;

	public SimpleDB(Context context, String tableName, String[] allColumns) {
		this.tableName = tableName;
		this.dbHelper = SQLLiteDB.getInstance(context);
		this.allColumns = allColumns;
		this.open();
	}

	protected SQLiteDatabase database;

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * With resetOnUpgrade set, returns the drop statement for this table, e.g. table "sms" gives
	 * "DROP TABLE IF EXISTS sms"; the empty string is returned only if the flag is false.
	 */
	public String getUpgradeQuery() {
		if (SimpleDB.resetOnUpgrade)
			return SimpleDB.getDropQuery(tableName);

		return "";
	}

	public void insert(T obj) {
		insertWithoutOpenClose(obj);
	}

	/**
	 * A failed insert, such as a duplicate primary key, makes SQLiteDatabase.insert return -1; the
	 * failure is only logged, not thrown, so callers cannot detect it.
	 */
	public void insertWithoutOpenClose(T obj) {
		ContentValues values = this.toValues(obj);

		long insertId = database.insert(tableName,
				null, values);
		if(insertId == -1)
			Logs.error("SimpleDB insert failed (" + obj + ")");
	}

	public boolean exists(String fieldName, String fieldValue) {
		boolean exist = false;
		// A null or empty value short-circuits to false with no query, so exists("id", "") is
		// false even if some row holds an empty id.
		if (!StringUtils.isNullOrEmpty(fieldValue)) {
			Cursor cursor = database.query(tableName,
					new String[] { fieldName }, fieldName + " = ?", new String[] { fieldValue }, null, null, null);

			exist = cursor.getCount() > 0;
			cursor.close();
		}
		return exist;
	}

	public boolean exists(String fieldName, String fieldValue, String otherFieldName, String otherFieldValue) {
		boolean exist = false;
		// Both values must be non-empty; otherwise the result is false and no query runs.
		if (!StringUtils.isNullOrEmpty(fieldValue) && !StringUtils.isNullOrEmpty(otherFieldValue)) {
			Cursor cursor = database.query(tableName,
					new String[] { fieldName, otherFieldName }, fieldName + " = ? AND " + otherFieldName + " = ?", new String[] { fieldValue, otherFieldValue }, null, null, null);

			exist = cursor.getCount() > 0;
			cursor.close();
		}
		return exist;
	}

	private void open() throws SQLException {

		// The handle comes from the shared helper instance rather than a connection opened here.
		database = dbHelper.getDatabase();
		Logs.info("SimpleDB database opened");
	}

	private void close() {
		database.close();
	}

	public void update(T obj, String id) {
		this.update(obj, FIELD_ID, id);
	}

	/**
	 * Acts as an upsert: rows whose whereField equals whereValue get every column from toValues,
	 * and if none match the object is inserted instead. A null or empty whereValue does nothing at
	 * all.
	 */
	public void update(T obj, String whereField, String whereValue) {
		if (!StringUtils.isNullOrEmpty(whereValue)) {
			ContentValues values = this.toValues(obj);
			// Which row to update, based on the given field
			if (database.update(tableName, values, whereField + " = ?",
					new String[] { whereValue }) == 0) {
				// no row updated, insert the data in the table
				insert(obj);
				Logs.error("SimpleDB no rows updated, will now insert the data");
			}
		}
		
	}

	public void setUserId(String userId) {
		this.setId(FIELD_USER_ID, userId);
	}

	public void setDeviceId(String deviceId) {
		this.setId(FIELD_DEVICE_ID, deviceId);
	}

	/**
	 * A null where clause makes SQLiteDatabase.update touch every row, so the same value is
	 * written into column across the whole table.
	 */
	public void setId(String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);

		database.update(tableName, values, null, null);
	}

	public abstract T toObject(Cursor c);

	public abstract ContentValues toValues(T obj);

	public T get(String id) {
		return this.get(FIELD_ID, id);
	}

	/**
	 * Only the first matching row is mapped; null comes back when the value is empty, no row
	 * matches, or the query or toObject throws. The cursor is closed in finally on every path.
	 */
	public T get(String fieldNameWhere, String fieldValueWhere) {
		T obj = null;
		if (!StringUtils.isNullOrEmpty(fieldValueWhere)) {

			Cursor cursor = null;
			try {
				cursor = database
						.query(tableName, allColumns, fieldNameWhere + " = ?",
								new String[] { fieldValueWhere }, null, null,
								null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					obj = toObject(cursor);
				}
			} catch (Exception e) {
				ExceptionsHandler.handle(e);
			} finally {
				if (cursor != null)
					cursor.close();
			}

		}
		return obj;
	}

	/**
	 * Matches rows where the field is at least the value, inclusive: 100 yields the clause "field
	 * >= ?" with argument "100".
	 */
	public List<T> getGreaterThan(String fieldNameWhere, long fieldValueWhere) {
		List<T> objects = new ArrayList<T>();
		try {
			Cursor cursor = database
					.query(tableName, allColumns, fieldNameWhere + " >= ?",
							new String[] { "" + fieldValueWhere }, null, null,
							null);
			objects = getList(cursor);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}

	public T getWhere(String where) {
		return this.getWhere(where, null);
	}

	/**
	 * where is raw SQL used as given, so values should go in whereArg behind ? placeholders; only
	 * the first row is returned.
	 */
	public T getWhere(String where, String[] whereArg) {
		T obj = null;
		Cursor cursor = null;
		try {
			cursor = database
					.query(tableName, allColumns, where, whereArg, null, null,
							null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				obj = toObject(cursor);
			}
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return obj;
	}

	public List<T> getAll() {
		return getAll(null);
	}

	public List<T> getAll(String orderBy) {
		List<T> objects = new ArrayList<T>();
		try {
			Cursor cursor = database.query(tableName, allColumns, null, null,
					null, null, orderBy);
			objects = getList(cursor);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}

	public List<T> getAllWhere(String where) {
		return getAllWhere(where, null, null, null, null);
	}

	public List<T> getAllWhere(String where, String orderBy) {
		return getAllWhere(where, null, null, null, orderBy);
	}

	public List<T> getAllWhere(String where, String[] whereArgs) {
		return getAllWhere(where, whereArgs, null, null, null);
	}

	public List<T> getAllWhere(String where, String[] whereArgs,
			String groupBy, String having, String orderBy) {
		List<T> objects = new ArrayList<T>();
		try {
			Cursor cursor = database.query(tableName, allColumns, where,
					whereArgs, groupBy, having, orderBy);
			objects = getList(cursor);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}

	/**
	 * Takes ownership of the cursor and closes it. If toObject throws part way, the rows mapped
	 * before the failure are still returned.
	 */
	public List<T> getList(Cursor cursor) {
		List<T> objects = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				T obj = toObject(cursor);
				objects.add(obj);
			}
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return objects;
	}

	public void delete(String id) {
		this.delete(FIELD_ID, id);
	}

	/**
	 * Unlike get and update, there is no empty check here; value is bound as given.
	 */
	public void delete(String column, String value) {
		database.delete(tableName, column + " = ?", new String[] { value });
	}

	/**
	 * Probes by selecting from the table: a missing table raises SQLException, which is caught and
	 * read as false. The parameter shadows the field, so any table name can be checked.
	 */
	public boolean tableExists(String tableName) {
		boolean exists = false;
		try {
			database.rawQuery("SELECT * FROM " + tableName, null).close();
			exists = true;
		} catch (SQLException e) {
			// exception: table does not exists
		}

		return exists;
	}

	public void empty() {
		// The tableExists guard lets empty run before the table is created without throwing.
		if (tableExists(tableName))
			database.delete(tableName, null, null);
	}
}
