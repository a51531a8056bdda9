/*
 * Stores per-service settings in one SQLite table of the service.db file. The table holds package,
 * class and short class names plus checked and stoppable flags kept as 0/1 integers. Each public
 * method opens the database, does one query, insert or update, and closes it again. Rows are
 * looked up and updated by class name.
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

public class ServiceDatabase extends SQLiteOpenHelper {

	public ServiceDatabase(Context context) {
		// Version 1 of service.db; raising the version makes SQLiteOpenHelper call onUpgrade on
		// existing databases.
		super(context, "service.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql =
				"create table if not exists service" +
			"(id integer primary key autoincrement not null," +
			" package text," +
			" class text," +
			" short_class text," +
			" is_checked integer," +
			" can_stop integer)";
		// The statement is written through logError, not log.
		Logger.logError(sql);
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No schema change is made for any version pair; a message is logged only when the old
		// version is higher than the new one.
		if ( oldVersion > newVersion ){
			Logger.logError("onUpgrade() is not implemented.");
		}
	}
	
	/**
	 * Selection and arguments go straight to SQLiteDatabase.query, so a null selection returns
	 * every row. The column indices read below follow the projection order: 0 id, 1 package, 2
	 * class, 3 short_class, 4 is_checked, 5 can_stop.
	 */
	public List<ServiceItem> queryServices( String selection, String [] selectionArgs ){
		List<ServiceItem> services = new ArrayList<ServiceItem>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(
				"service",
				new String [] {
					"id", "package", "class", "short_class", "is_checked", "can_stop"
				},
				selection,
				selectionArgs,
				null,
				null,
				null,
				null);
		int rows = cursor.getCount();
		cursor.moveToFirst();
		// The loop runs getCount times from the first row, so an empty result leaves the list
		// empty without reading the cursor.
		for ( int i = 0; i < rows; i++ ){
			ServiceItem item = new ServiceItem(
					cursor.getString(1), // package
					cursor.getString(2), // class
					cursor.getString(3)  // short_class
					);
			
			item.setId( cursor.getInt(0) );
			// Only a stored 1 reads as true; any other integer reads as false.
			item.setChecked( cursor.getInt(4) == 1 );
			item.setStoppable( cursor.getInt(5) == 1 );
			// Any item read from the table counts as registered.
			item.setRegistered( true );
			
			services.add( item );
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return services;
	}
	
	/**
	 * The id is not written, so the autoincrement key assigns it on insert.
	 */
	public void insertService( ServiceItem item ){
		int isChecked = (item.isChecked()) ? 1 : 0;
		int canStop = (item.isStoppable()) ? 1 : 0;
		
		ContentValues values = new ContentValues();

		values.put("package", item.getPackageName());
		values.put("class", item.getClassName());
		values.put("short_class", item.getShortClassName());
		values.put("is_checked", isChecked);
		values.put("can_stop", canStop);
		
		Logger.log("DB insert service " + values.toString());

		SQLiteDatabase db = this.getWritableDatabase();
		// The empty-string null-column argument matters only for an empty ContentValues, and the
		// values here always hold five columns.
		db.insert("service", "", values);
		db.close();
	}
	
	public boolean isRegistered( String packageName, String className ){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		boolean result = false;
		
		try {
			// The lookup matches on the class column only.
			cursor = db.query(
					"service",                        // table name
					new String[] { "id" },            // projection
					"class=?",                        // where
					new String[] { className },          // where argument
					null,							  // group by
					null,                             // having
					null,                             // order by
					null);
		} catch( Exception e ){
			// A query failure counts as not registered, so saveService will then insert a new row.
			db.close();
			return false;
		}
		
		if ( cursor.getCount() != 0 ){
			result = true;
		}
		
		Logger.log("isRegisterd " + className + " is " + Boolean.toString(result));
		cursor.close();
		db.close();
		return result;
	}
	
	/**
	 * Only the two flags are rewritten; the names stay as first inserted, and every row with this
	 * class name is updated.
	 */
	public void updateService( ServiceItem item ){
		int isChecked = (item.isChecked()) ? 1 : 0;
		int canStop = (item.isStoppable()) ? 1 : 0;

		ContentValues values = new ContentValues();

		values.put("is_checked", isChecked);
		values.put("can_stop", canStop);

		SQLiteDatabase db = this.getWritableDatabase();
		
		String where = "class=?";
		String [] whereArgs = { item.getClassName() };
		
		Logger.log("DB update service " + values.toString() + " " + where + " " + whereArgs[0]);
		
		db.update( "service", values, where, whereArgs );
		db.close();
	}
}
