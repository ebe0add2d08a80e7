/*
 * Defines the shortcuts table's column names, content URIs and MIME types, plus a static current
 * shortcut id behind a shared lock. getShortcutUri builds the item URI that AXProvider's
 * SHORTCUTS_ITEM case matches and that its insert returns.
 */
package net.renvivel.androxplorer.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import net.renvivel.androxplorerbase.util.TimeUtils;

public class ShortcutColumns implements BaseColumns {
	/**
	 * The content:// style URL for this table
	 */
	public static final Uri contentUri = ProviderUris.baseUri.buildUpon()
			.appendPath("shortcuts").build();

	public static final Uri CONTENT_URI = contentUri;

	public static final String SHORTCUT_ID = "shortcut_id";

	public static final String SHORTCUT_NAME = "shortcut_name";

	public static final String SHORTCUT_PATH = "shortcut_path";

	public static final String SHORTCUT_LAST_UPDATE_TIME = "shortcut_lastupdatetime";

	private static long currentShortcutId = 0;
	/**
	 * The empty array is used only as a monitor. Both accessors of currentShortcutId synchronize
	 * on it, so writes are visible to reads on other threads.
	 */
	static final Object[] lock = {};


	/**
	 * The MIME type for a content URL of multiple items.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.renvivel.shortcutdetail";

	/**
	 * The MIME type for a content URL of a single item.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.renvivel.shortcutdetail";

	public static long getCurrentShortcutId() {
		synchronized (lock) {		
			return currentShortcutId;
		}
	}


	public static Uri getShortcutUri(String _shortcutId) {
			return ProviderUris.baseUri.buildUpon().appendPath("shortcuts")
					.appendPath(_shortcutId).build();
	}


	/**
	 * -1 is a sentinel that stores TimeUtils.now() in place of the argument. Every other value, 0
	 * included, is kept as passed.
	 */
	public static void setCurrentShortcutId(long _currentShortcutId) {
		synchronized (lock) {
			if (_currentShortcutId != -1)
				currentShortcutId = _currentShortcutId;
			else
				currentShortcutId = TimeUtils.now();
		}
	}
}
