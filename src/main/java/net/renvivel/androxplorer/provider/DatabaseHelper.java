/*
 * Creates and versions the SQLite file behind AXProvider. onCreate builds the shortcuts, servers
 * and associates tables; onUpgrade drops all three and calls onCreate to rebuild them empty.
 */
package net.renvivel.androxplorer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * When this number is higher than the stored file's version, SQLiteOpenHelper calls onUpgrade
	 * on the next open, which discards every stored row.
	 */
	static final int VERSION = 15;
	static final String DATABASE_NAME = "axdb.db";
	static final String SERVERS_TABLE = "network_servers";
	static final String SHORTCUTS_TABLE = "shortcuts";
	static final String ASSOCIATES_TABLE = "associates";

	public DatabaseHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each table has an autoincrement _ID plus a required text id column that the provider's
		// item URIs match on. LONG and BOOLEAN are not SQLite storage classes, so columns declared
		// with them take numeric affinity.
		db.execSQL("create table " + SHORTCUTS_TABLE + " ("
				+ ShortcutColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ShortcutColumns.SHORTCUT_ID + " TEXT NOT NULL,"
				+ ShortcutColumns.SHORTCUT_NAME + " TEXT, " + ShortcutColumns.SHORTCUT_PATH + " TEXT, "
				+ ShortcutColumns.SHORTCUT_LAST_UPDATE_TIME
				+ " LONG); ");

		db.execSQL("create table " + SERVERS_TABLE + " (" + ServerColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ServerColumns.SERVER_ID + " TEXT NOT NULL,"
				+ ServerColumns.SERVER_NAME + " TEXT, "
				+ ServerColumns.SERVER_PATH + " TEXT, "				
				+ ServerColumns.SERVER_USER_NAME + " TEXT, "
				+ ServerColumns.SERVER_PASSWORD + " TEXT, "
				+ ServerColumns.SERVER_LAST_UPDATE_TIME + " LONG, "
				+ ServerColumns.SERVER_DOMAIN + " TEXT, "
				+ ServerColumns.SERVER_ANONYMOUS + " BOOLEAN); ");

		db.execSQL("create table " + ASSOCIATES_TABLE + " ("
				+ AssociateColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ AssociateColumns.ASSOCIATE_ID + " TEXT NOT NULL,"
				+ AssociateColumns.ASSOCIATE_MIMETYPE + " TEXT,"			
				+ AssociateColumns.ASSOCIATE_PACKAGE + " TEXT,"				
				+ AssociateColumns.ASSOCIATE_LASTUPDATETIME + " LONG); ");


	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the rebuild go on when a table is absent. The onCreate call then
		// recreates all three tables.
		db.execSQL("DROP TABLE IF EXISTS " + SHORTCUTS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SERVERS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ASSOCIATES_TABLE);
		onCreate(db);
	}

}
