/*
 * Stores sign-in data in one local SQLite table whose columns are fixed by COLUMNS. The helper
 * creates the table from that array, insertIPport maps its arguments to the array by position, and
 * getAllIPport returns every column in the same order. Callers must call open before any read or
 * write, and close afterwards; after close the handle is unusable until the next open.
 */
package Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The saved login: one row per signed-in user, read back in the column order below. */
public class DatabaseAdapter {
	static final String TABLE = "ipport";
	/**
	 * Index 0 is the generated key, so row values start at index 1. Readers pick columns by these
	 * indexes, so reordering the array changes what they read.
	 */
	static final String[] COLUMNS = { "_id", "username", "password", "boxurl", "boxport", "boxurl2", "boxport2",
			"admin", "irremote", "cloudid", "cloudcontrol", "energymode" };

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DatabaseAdapter(Context context) {
		helper = new SQLiteOpenHelper(context, "homecontrol.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
				// The loop starts at 1 because _id is declared above with its own type; the other
				// eleven columns are all TEXT.
				for (int i = 1; i < COLUMNS.length; i++) {
					sql.append(", ").append(COLUMNS[i]).append(" TEXT");
				}
				db.execSQL(sql.append(")").toString());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public DatabaseAdapter open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/** Saves a login; values follow COLUMNS from user name to energy mode. */
	public long insertIPport(String... values) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			// values[i] goes to COLUMNS[i + 1]. Eleven values fill user name through energy mode,
			// fewer leave the remaining columns null, and a twelfth runs past the array.
			row.put(COLUMNS[i + 1], values[i]);
		}
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(TABLE, null, row);
	}

	public Cursor getAllIPport() {
		return db.query(TABLE, COLUMNS, null, null, null, null, null);
	}

	public boolean deleteIPport(long id) {
		return db.delete(TABLE, "_id = ?", new String[] { String.valueOf(id) }) > 0;
	}
}
