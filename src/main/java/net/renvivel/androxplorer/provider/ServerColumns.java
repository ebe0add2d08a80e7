/*
 * Defines the servers table's column names, content URIs and MIME types. It also keeps a static
 * current server id behind a shared lock. getServerUri builds the item URI that AXProvider's
 * SITE_ITEM case matches and that its insert returns.
 */
package net.renvivel.androxplorer.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import net.renvivel.androxplorerbase.util.TimeUtils;

public class ServerColumns implements BaseColumns {
	/**
	 * The content:// style URL for this table
	 */
	public static final Uri contentUri = ProviderUris.baseUri.buildUpon()
			.appendPath("servers").build();

	public static final Uri CONTENT_URI = contentUri;

	public static final String SERVER_ID = "server__id";

	public static final String SERVER_NAME = "server_name";

	public static final String SERVER_PATH = "server_path";

	public static final String SERVER_USER_NAME = "server_user_name";

	public static final String SERVER_PASSWORD = "server_password";

	public static final String SERVER_LAST_UPDATE_TIME = "server_lastupdatetime";

	public static final String SERVER_DOMAIN = "server_domain";

	public static final String SERVER_ANONYMOUS = "server_anonymous";

	private static long currentServerId = 0;
	/**
	 * The empty array serves only as a monitor. Both accessors of currentServerId synchronize on
	 * it, so a read on one thread sees the latest write made on another.
	 */
	static final Object[] lock = {};


	/**
	 * The MIME type for a content URL of multiple items.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.renvivel.serverdetail";

	/**
	 * The MIME type for a content URL of a single item.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.renvivel.serverdetail";

	public static long getCurrentServerId() {
		synchronized (lock) {		
			return currentServerId;
		}
	}

	/**
	 * For "abc" this yields ".../servers/abc"; the id becomes one path segment.
	 */
	public static Uri getServerUri(String _serverId) {
			return ProviderUris.baseUri.buildUpon().appendPath("servers")
					.appendPath(_serverId).build();
	}

	/**
	 * -1 is a sentinel: passing it stores TimeUtils.now() instead. Any other value, 0 included, is
	 * stored as given.
	 */
	public static void setCurrentServerId(long _currentServerId) {
		synchronized (lock) {
			if (_currentServerId != -1)
				currentServerId = _currentServerId;
			else
				currentServerId = TimeUtils.now();
		}
	}
}
