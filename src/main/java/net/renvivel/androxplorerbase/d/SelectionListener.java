/*
 * Callback told when an entry's selected flag changes, together with the new value.
 */
package net.renvivel.androxplorerbase.d;

public interface SelectionListener {
    void onSelectionChanged(FileEntry entry, boolean selected);
}
