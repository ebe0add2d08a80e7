package net.renvivel.androxplorer.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class AssociateColumns implements BaseColumns {
	/**
	 * The content:// style URL for this table
	 */
	public static final Uri contentUri = ProviderUris.baseUri.buildUpon()
			.appendPath("associates").build();

	public static final Uri CONTENT_URI = contentUri;

	public static final String ASSOCIATE_ID = "associate_id";

	public static final String ASSOCIATE_MIMETYPE = "associate_mimetype";

	public static final String ASSOCIATE_PACKAGE = "associate_package";

	public static final String ASSOCIATE_LASTUPDATETIME = "associate_lastupdatetime";
	

	private static long currentAssociateId = 0;

	/**
	 * The MIME type for a content URL of multiple items.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.renvivel.associatedetail";

	/**
	 * The MIME type for a content URL of a single item.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.renvivel.associatedetail";
}
