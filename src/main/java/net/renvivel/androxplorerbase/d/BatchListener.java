package net.renvivel.androxplorerbase.d;

/**
 * Batch form of SelectionListener: several entries change selection in one call.
 */
public interface BatchListener {
    void onBatchChanged(FileEntry[] items, boolean selected);
}
