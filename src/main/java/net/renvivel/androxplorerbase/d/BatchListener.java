package net.renvivel.androxplorerbase.d;

/**
 * Receives the entries a list loader found in one call; the flag tells whether the load
 * succeeded.
 */
public interface BatchListener {
    void onLoaded(FileEntry[] items, boolean success);
}
