/*
 * Callback that receives a bitmap loaded for one entry, whether it came from cache, and a count
 * passed by the loader.
 */
package net.renvivel.androxplorerbase.d;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapLoaded(FileEntry item, Bitmap bitmap, boolean fromCache, long loadCount);
}
