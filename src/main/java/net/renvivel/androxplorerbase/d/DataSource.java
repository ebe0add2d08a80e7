/*
 * Stream source offering a length, a stream opened for a Uri from a given offset, and a helper
 * that closes a Closeable.
 */
package net.renvivel.androxplorerbase.d;

import android.net.Uri;

import java.io.Closeable;
import java.io.InputStream;

public interface DataSource {
    long getLength();

    InputStream openStream(Uri uri, long offset);

    void closeQuietly(Closeable closeable);
}
