/*
 * Exposes three SQLite tables, servers, shortcuts and associates, as a content provider under
 * ProviderUris.authority. A UriMatcher sorts each request URI into a whole-table code or a
 * single-item code. Item codes add a match on the table's text id column (not _ID), taken from the
 * second path segment. Reads and writes go through the DatabaseHelper created in onCreate. Each
 * insert, update or delete that does not throw notifies observers of the request URI, and query
 * cursors register for changes on that URI.
 */
package net.renvivel.androxplorer.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class AXProvider extends ContentProvider {
	private DatabaseHelper dbHelper;

	/**
	 * In these match codes the hundreds digit picks the table (1 servers, 2 shortcuts, 3
	 * associates). The last digit tells whether the URI names the whole table (1) or one row (2).
	 */
	private static final int SITE_TABLE = 101;
	private static final int SITE_ITEM = 102;
	private static final int SHORTCUTS_TABLE = 201;
	private static final int SHORTCUTS_ITEM = 202;
	private static final int ASSOCIATES_TABLE = 301;
	private static final int ASSOCIATES_ITEM = 302;

	private static final UriMatcher uriMatcher = buildUriMatcher();

	/**
	 * The "*" wildcard matches exactly one path segment. So "servers/abc" gives SITE_ITEM, while
	 * "servers/abc/x" matches nothing and UriMatcher reports NO_MATCH.
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Server Table
		matcher.addURI(ProviderUris.authority, "servers", SITE_TABLE);
		// Accessing individual server
		matcher.addURI(ProviderUris.authority, "servers/*", SITE_ITEM);

		// Shortcut Table
		matcher.addURI(ProviderUris.authority, "shortcuts", SHORTCUTS_TABLE);
		// Accessing individual shortcut
		matcher.addURI(ProviderUris.authority, "shortcuts/*", SHORTCUTS_ITEM);

		// Associate Table
		matcher.addURI(ProviderUris.authority, "associates", ASSOCIATES_TABLE);
		// Accessing individual associate
		matcher.addURI(ProviderUris.authority, "associates/*", ASSOCIATES_ITEM);

		return matcher;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Starts at -1, but every reachable path either assigns the row count returned by
		// SQLiteDatabase.delete or throws.
		int res = -1;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "";
		switch (uriMatcher.match(uri)) {

		case SITE_TABLE:
			res = db.delete(DatabaseHelper.SERVERS_TABLE, selection,
					selectionArgs);
			break;

		case SITE_ITEM:
			// Segment 0 is the table path and segment 1 the item id. For ".../servers/abc" the id
			// is "abc", which is matched against SERVER_ID rather than _ID and inlined as an
			// escaped SQL literal.
			String siteId = uri.getPathSegments().get(1);
			where = ServerColumns.SERVER_ID + "=" + DatabaseUtils.sqlEscapeString(siteId);
			// The caller's selection is ANDed inside parentheses, so an OR within it cannot widen
			// the match past the one id. selectionArgs bind only to the selection's placeholders,
			// because the id takes none.
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			res = db.delete(DatabaseHelper.SERVERS_TABLE, where, selectionArgs);
			break;

		case SHORTCUTS_TABLE:
			res = db.delete(DatabaseHelper.SHORTCUTS_TABLE, selection,
					selectionArgs);
			break;

		case SHORTCUTS_ITEM:
			String shortcutId = uri.getPathSegments().get(1);
			where = ShortcutColumns.SHORTCUT_ID + "=" + DatabaseUtils.sqlEscapeString(shortcutId);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			res = db.delete(DatabaseHelper.SHORTCUTS_TABLE, where,
					selectionArgs);
			break;

		case ASSOCIATES_TABLE:
			res = db.delete(DatabaseHelper.ASSOCIATES_TABLE, selection,
					selectionArgs);
			break;

		case ASSOCIATES_ITEM:
			String associateId = uri.getPathSegments().get(1);
			where = AssociateColumns.ASSOCIATE_ID + "=" + DatabaseUtils.sqlEscapeString(associateId);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}
			res = db.delete(DatabaseHelper.ASSOCIATES_TABLE, where,
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// Observers of the request URI are notified even when no row was removed.
		getContext().getContentResolver().notifyChange(uri, null);

		return res;
	}

	@Override
	public String getType(Uri uri) {
		// Table URIs get the vendor dir type and single-row URIs the item type. An unmatched URI
		// throws instead of returning null.
		String res;
		// Handle incoming URI
		switch (uriMatcher.match(uri)) {
		case SITE_TABLE:
			res = ServerColumns.CONTENT_TYPE;
			break;
		case SITE_ITEM:
			res = ServerColumns.CONTENT_ITEM_TYPE;
			break;
		case SHORTCUTS_TABLE:
			res = ShortcutColumns.CONTENT_TYPE;
			break;
		case SHORTCUTS_ITEM:
			res = ShortcutColumns.CONTENT_ITEM_TYPE;
			break;
		case ASSOCIATES_TABLE:
			res = AssociateColumns.CONTENT_TYPE;
			break;
		case ASSOCIATES_ITEM:
			res = AssociateColumns.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		return res;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Only table URIs accept inserts; an item URI falls to the default branch and throws.
		Uri res = null;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {

		case SITE_TABLE:
			// insertOrThrow raises SQLException when the write fails, for example when the NOT
			// NULL id column is absent. Notification and the result URI are therefore reached only
			// after a row is stored.
			db.insertOrThrow(DatabaseHelper.SERVERS_TABLE, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			// The returned URI is built from the caller-supplied SERVER_ID, not the generated _ID,
			// so it addresses the row the same way the SITE_ITEM case matches it.
			res = ServerColumns.getServerUri(values.getAsString(ServerColumns.SERVER_ID));
			break;

		case SHORTCUTS_TABLE:
			db.insertOrThrow(DatabaseHelper.SHORTCUTS_TABLE, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			res = ShortcutColumns.getShortcutUri(values.getAsString(ShortcutColumns.SHORTCUT_ID));
			break;

		case ASSOCIATES_TABLE:
			db.insertOrThrow(DatabaseHelper.ASSOCIATES_TABLE, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			// Built like getServerUri: the associates content URI plus the supplied ASSOCIATE_ID
			// as one path segment.
			res = AssociateColumns.contentUri.buildUpon()
					.appendPath(values.getAsString(AssociateColumns.ASSOCIATE_ID))
					.build();
			break;

		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		return res;
	}

	@Override
	public boolean onCreate() {
		Context ctx = getContext();
		dbHelper = new DatabaseHelper(ctx);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Opening the database through SQLiteOpenHelper first runs DatabaseHelper.onCreate or
		// onUpgrade if the file is new or has an older version.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy = sortOrder;

		switch (uriMatcher.match(uri)) {

		case SITE_TABLE:
			qb.setTables(DatabaseHelper.SERVERS_TABLE);
			// With no sort order given, rows come back in ascending order of their text id. A
			// caller-supplied order is passed through unchanged.
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = ServerColumns.SERVER_ID + " ASC";
			}
			break;
		case SITE_ITEM:
			qb.setTables(DatabaseHelper.SERVERS_TABLE);
			String siteId = uri.getPathSegments().get(1);
			// appendWhere pins the query to the item's id, and SQLiteQueryBuilder ANDs any caller
			// selection with it when the query runs.
			qb.appendWhere(ServerColumns.SERVER_ID + "=" + DatabaseUtils.sqlEscapeString(siteId));

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = ServerColumns.SERVER_ID + " ASC";
			}
			break;

		case SHORTCUTS_TABLE:
			qb.setTables(DatabaseHelper.SHORTCUTS_TABLE);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = ShortcutColumns.SHORTCUT_ID + " ASC";
			}
			break;
		case SHORTCUTS_ITEM:
			qb.setTables(DatabaseHelper.SHORTCUTS_TABLE);
			String shirtcutId = uri.getPathSegments().get(1);
			qb.appendWhere(ShortcutColumns.SHORTCUT_ID + "=" + DatabaseUtils.sqlEscapeString(shirtcutId));

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = ShortcutColumns.SHORTCUT_ID + " ASC";
			}
			break;

		case ASSOCIATES_TABLE:
			qb.setTables(DatabaseHelper.ASSOCIATES_TABLE);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = AssociateColumns.ASSOCIATE_ID + " ASC";
			}
			break;
		case ASSOCIATES_ITEM:
			qb.setTables(DatabaseHelper.ASSOCIATES_TABLE);
			String associateId = uri.getPathSegments().get(1);
			qb.appendWhere(AssociateColumns.ASSOCIATE_ID + "=" + DatabaseUtils.sqlEscapeString(associateId));

			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = AssociateColumns.ASSOCIATE_ID + " ASC";
			}
			break;
		}

		// Execute the query
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Register content URI for change
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		// Update mirrors delete: table URIs apply the caller's selection as is, and item URIs
		// prepend the id match.
		int rowsAffected = -1;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {

		case SITE_TABLE:
			rowsAffected = db.update(DatabaseHelper.SERVERS_TABLE, values,
					selection, selectionArgs);
			break;

		case SITE_ITEM:
			String siteId = uri.getPathSegments().get(1);

			String where = ServerColumns.SERVER_ID + "=" + DatabaseUtils.sqlEscapeString(siteId);
			if (!TextUtils.isEmpty(selection)) {
				where += " AND (" + selection + ")";
			}

			rowsAffected = db.update(DatabaseHelper.SERVERS_TABLE, values,
					where, selectionArgs);
			break;

		case SHORTCUTS_TABLE:
			rowsAffected = db.update(DatabaseHelper.SHORTCUTS_TABLE, values,
					selection, selectionArgs);
			break;

		case SHORTCUTS_ITEM:
			String shortcutId = uri.getPathSegments().get(1);

			String wherecv = ShortcutColumns.SHORTCUT_ID + "=" + DatabaseUtils.sqlEscapeString(shortcutId);
			if (!TextUtils.isEmpty(selection)) {
				wherecv += " AND (" + selection + ")";
			}

			rowsAffected = db.update(DatabaseHelper.SHORTCUTS_TABLE, values,
					wherecv, selectionArgs);
			break;

		case ASSOCIATES_TABLE:
			rowsAffected = db.update(DatabaseHelper.ASSOCIATES_TABLE, values,
					selection, selectionArgs);
			break;

		case ASSOCIATES_ITEM:
			String associateId = uri.getPathSegments().get(1);

			String whereAssociate = AssociateColumns.ASSOCIATE_ID + "="
					+ DatabaseUtils.sqlEscapeString(associateId);
			if (!TextUtils.isEmpty(selection)) {
				whereAssociate += " AND (" + selection + ")";
			}

			rowsAffected = db.update(DatabaseHelper.ASSOCIATES_TABLE, values,
					whereAssociate, selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// As in delete, observers are notified whatever the row count.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

}
