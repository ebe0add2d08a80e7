/*
 * Callback that receives a drawable loaded for one entry, whether it came from cache, and a count
 * passed by the loader.
 */
package net.renvivel.androxplorerbase.d;

import android.graphics.drawable.Drawable;

public interface IconLoadListener {
    void onIconLoaded(FileEntry item, Drawable icon, boolean fromCache, long loadCount);
}
