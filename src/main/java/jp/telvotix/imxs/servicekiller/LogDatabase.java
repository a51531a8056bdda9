/*
 * Stores log entries in a single SQLite table named "log" through SQLiteOpenHelper; each public
 * method opens the database, does its work and closes it. insertLog adds a row and then calls
 * trimLogs to delete rows whose id lies 256 or more below the new id, which keeps the table
 * bounded. loadLogs reads back at most 256 rows, newest time first, as LogEntry objects.
 */
package jp.telvotix.imxs.servicekiller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.telvotix.imxs.servicekiller.util.Logger;

public class LogDatabase extends SQLiteOpenHelper {

	public LogDatabase(Context context) {
		super(context, "log.db", null, 1);
	}

	public void clearLogs() {
		Logger.log("DB delete log id like '%'");
		SQLiteDatabase db = getWritableDatabase();
		// "like '%'" matches every non-null id, and the autoincrement primary key never holds
		// null, so every row is deleted.
		db.delete("log", "id like '%'", null);
		db.close();
	}

	public void insertLog(int type, long time, String message) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("time", time);
		values.put("message", message);
		Logger.log("DB insert log " + values.toString());
		SQLiteDatabase db = getWritableDatabase();
		// insert returns -1 on failure, so trimming runs only when a real row id exists to measure
		// from.
		long id = db.insert("log", "", values);
		if (id != -1) {
			trimLogs(db, id);
		}
		db.close();
	}

	public void trimLogs(SQLiteDatabase db, long newestId) {
		// delete over limit logs
		final long removeId;
		long limit = 256;
		// For example, newestId 300 gives removeId 44: ids below 44 are deleted and ids 44 through
		// 300 are kept, at most 257 rows.
		removeId = newestId - limit;
		StringBuilder whereClause = new StringBuilder();
		whereClause.append("id<?");
		String[] whereArgs = { Long.toString(removeId) };
		// A failed delete is only logged, so trimming never makes insertLog throw, and the caller
		// still closes the database.
		try {
			Logger.log("log delete " + whereClause.toString() + " "
					+ whereArgs[0]);
			db.delete("log", whereClause.toString(), whereArgs);
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}

	public List<LogEntry> loadLogs() {
		ArrayList<LogEntry> list = new ArrayList<LogEntry>();

		SQLiteDatabase db = getReadableDatabase();

		// query logs (latest * up to 256)
		String[] projection = { "id", "time", "message", "type" };
		String orderBy = "time desc";
		String limit = "256";
		Cursor cursor = db.query("log", projection, null, null, null, null,
				orderBy, limit);
		// The loop is bounded by the row count, so an empty table reads nothing even though
		// moveToFirst has no row to land on.
		int max = cursor.getCount();
		cursor.moveToFirst();
		// extract from cursor and store into list
		for (int i = 0; i < max; i++) {
			// Column indexes follow the projection order: 1 is time, 2 is message and 3 is type.
			// The id at index 0 is not read.
			long time = cursor.getLong(1);
			String message = cursor.getString(2);
			int type = cursor.getInt(3);
			list.add(new LogEntry(time, message, type));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A column declared as blob has no type affinity, so the long values written by insertLog
		// stay integers and "time desc" sorts them numerically.
		String sql = "create table if not exists log("
						+ "id integer primary key autoincrement not null, "
						+ "type integer, "
						+ "time blob, "
						+ "message text"
						+ ")";
		Logger.logError(sql);
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs when the old version is higher than the new one; the schema is never altered
		// here.
		if (oldVersion > newVersion) {
			Logger.logError("onUpgrade() is not implemented.");
		}
	}
}
