/*
 * Content provider that exposes local files by path: a content uri under this authority names a
 * filesystem path, optionally behind a /mimetype prefix. Its MIME registry is parsed once from an
 * XML resource in onCreate and then used by getType and query. openFile opens the named file in
 * the requested mode, and query returns a single row of path and MIME type. Insert, update and
 * delete change nothing.
 */
package net.renvivel.androxplorer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.renvivel.androxplorer.mime.MimeTypeRegistry;
import net.renvivel.androxplorer.mime.MimeTypesXmlParser;

import org.xmlpull.v1.XmlPullParserException;

public class AndroXplorerProvider extends ContentProvider {

    private MimeTypeRegistry mimeResolver;

    /**
     * Absolute path of the file a uri names: content://net.renvivel.androxplorer/<encoded path>,
     * optionally with a /mimetype prefix before the path.
     */
    private static String filePath(Uri uri) {
        String path = uri.getPath();
        if ((path != null) && path.startsWith("/mimetype/")) {
            // Only "/mimetype" is cut and the following slash is kept, so "/mimetype/sdcard/a.jpg"
            // yields "/sdcard/a.jpg"; a null path is returned as null, and openFile and query
            // reject it.
            path = path.substring("/mimetype".length());
        }
        return path;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // net.renvivel.androxplorer/fullpath/file.exe
        return mimeResolver.getMimeType(filePath(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * A parse failure is rethrown as a RuntimeException, so the provider never runs without a
     * registry; the resource parser is closed in every case.
     */
    @Override
    public boolean onCreate() {
        // Parse mimetypes information from XML file
        MimeTypesXmlParser mtp = new MimeTypesXmlParser();
        XmlResourceParser in = getContext().getResources().getXml(R.xml.mimetypes);
        try {
            this.mimeResolver = mtp.parse(in);
        } catch (XmlPullParserException e) {
            Log.e("AndroXplorerProvider", " XmlPullParserException", e);
            throw new RuntimeException(" XmlPullParserException");
        } catch (IOException e) {
            Log.e("AndroXplorerProvider", "IOException", e);
            throw new RuntimeException("IOException");
        } finally {
            in.close();
        }

        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // content://net.renvivel.androxplorer/
        if ((uri.toString().startsWith("content://net.renvivel.androxplorer" + "/") == false) || (filePath(uri) == null)) {
            throw new FileNotFoundException("Unsupported uri");
        }

        // Matching ignores case: "rw" opens read-write, "w" or "wt" opens write-only with create
        // and truncate, and any other string, including "r", opens read-only.
        int modeflags = ParcelFileDescriptor.MODE_READ_ONLY;
        if (mode.equalsIgnoreCase("rw")) {
            modeflags = ParcelFileDescriptor.MODE_READ_WRITE;
        } else if (mode.equalsIgnoreCase("w") || mode.equalsIgnoreCase("wt")) {
            modeflags = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE;
        }

        File file = new File(filePath(uri));

        return ParcelFileDescriptor.open(file, modeflags);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://net.renvivel.androxplorer/
        if ((uri.toString().startsWith("content://net.renvivel.androxplorer" + "/") == false) || (filePath(uri) == null)) {
            throw new RuntimeException("Unsupported uri");
        }

        // The DATA column holds the path and MIME_TYPE holds its resolved type; projection,
        // selection and sort order are ignored.
        MatrixCursor matrix = new MatrixCursor(new String[] {
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE
        });

        String path = filePath(uri);

        matrix.addRow(new String[] {
                path, mimeResolver.getMimeType(path)
        });

        return matrix;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
