/*
 * Holds a path and its selected flag as a FileRef, both as public fields the constructor fills.
 */
package net.renvivel.androxplorerbase.c;

import net.renvivel.androxplorerbase.d.FileRef;

public class SelectedPath implements FileRef {
    public String path;
    public boolean selected;

    public SelectedPath(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

}
