/*
 * Answers MIME-type lookups for file names from a type registry parsed once, at provider creation,
 * from a bundled XML resource. getType and query both read that registry, so onCreate must have
 * run first. Insert, update and delete change nothing and return 0 or null.
 */
package net.renvivel.androxplorer.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.mime.MimeTypeRegistry;
import net.renvivel.androxplorer.mime.MimeTypesXmlParser;

import org.xmlpull.v1.XmlPullParserException;

public class AXMimeProvider extends ContentProvider {

	private MimeTypeRegistry mimeTypes;

	/**
	 * Parses R.xml.mimetypes into the registry. A parse or read failure is logged and rethrown
	 * unchecked, so the provider fails to start rather than running with no registry.
	 */
	private void initMimeTypes() {
		MimeTypesXmlParser parser = new MimeTypesXmlParser();

		XmlResourceParser xml = getContext().getResources().getXml(
				R.xml.mimetypes);
		try {
			mimeTypes = parser.parse(xml);
		} catch (XmlPullParserException e) {
			Log.e("AXMimeProvider", " XmlPullParserException", e);
			throw new RuntimeException(" XmlPullParserException");
		} catch (IOException e) {
			Log.e("AXMimeProvider", "IOException", e);
			throw new RuntimeException("IOException");
		} finally {
			// Closing in finally releases the resource parser whether parsing succeeded or threw.
			xml.close();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing done here for now
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// The whole URI string, scheme and authority included, is handed to the registry as the
		// name to look up.
		return mimeTypes.getMimeType(uri.toString());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing done here for now
		return null;
	}

	@Override
	public boolean onCreate() {
		initMimeTypes();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Only URIs under this authority's mimetype path are answered; anything else throws.
		if (!uri.toString().startsWith(
				"content://net.renvivel.androxplorer.axmimeprovider/mimetype/")) {
			throw new RuntimeException("Unsupported uri");
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { "_data",
				"mime_type" });
		String fileName = uri.toString().substring(
				"net.renvivel.androxplorer.axmimeprovider".length() + 20);
		cursor.addRow(new String[] { fileName,
				mimeTypes.getMimeType(fileName) });
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Nothing done here for now
		return 0;
	}

}
