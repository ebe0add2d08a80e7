/*
 * Orders file entries for a listing. When one entry is a directory and the other is not, the
 * directory flag alone decides their order. Only two directories or two files are compared by the
 * chosen key. The descending flag reverses both the key order and where directories go. compare
 * only casts its arguments and delegates to compareEntries.
 */
package net.renvivel.androxplorerbase.c;

import java.util.Comparator;
import java.util.Date;

import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * Raw Comparator over FileEntry; compare casts, so any other object type throws
 * ClassCastException. Keys, as in AppPreferences' sort labels: 0 name, 1 timestamp (date), 2 size,
 * 3 extension.
 */
public class FileComparator implements Comparator {

    /**
     * Key values other than 0 to 3 make every same-kind pair compare equal.
     */
    private int sortKey;
    private boolean descending;

    public FileComparator(int sortKey, boolean descending) {
        this.sortKey = sortKey;
        this.descending = descending;
    }


    public int compareEntries(FileEntry e1, FileEntry e2) {
        // -1 is the starting value that the directory branch reuses.
        int result = -1;

        boolean dir1 = e1.isDirectory();

        // Example: ascending, with e1 a directory and e2 a file, gives -1, so directories come
        // first. Descending, the same pair gives 1, so directories come last.
        if (dir1 != e2.isDirectory()) {
            if (!descending) {
                result = (dir1) ? result : 1;
            } else {
                result = (!dir1) ? result : 1;
            }
        } else if (sortKey == 0) {
            // by name, preferring the display name
            String name1 = (e1.getDisplayName().length() > 0) ? e1.getDisplayName() : e1.getName();
            String name2 = (e2.getDisplayName().length() > 0) ? e2.getDisplayName() : e2.getName();
            if (!descending) {
                // Case-insensitive, so "a.txt" and "A.txt" compare equal.
                result = name1.compareToIgnoreCase(name2);
            } else {
                result = name2.compareToIgnoreCase(name1);
            }
        } else if (sortKey == 3) {
            if (!descending) {
                // Extensions compare case-sensitively, unlike names.
                result = FileUtils.getExtension(e1.getName()).compareTo(
                        FileUtils.getExtension(e2.getName()));
            } else {
                result = FileUtils.getExtension(e2.getName()).compareTo(
                        FileUtils.getExtension(e1.getName()));
            }
        } else if (sortKey == 1) {
            if (!descending) {
                result = Long.valueOf(e1.getTimestamp()).compareTo(e2.getTimestamp());
            } else {
                result = Long.valueOf(e2.getTimestamp()).compareTo(e1.getTimestamp());
            }
        } else if (sortKey == 2) {
            // Sizes are wrapped in Date, which compares them as plain long values.
            Date d1 = new Date(e1.getSize());
            Date d2 = new Date(e2.getSize());

            if (!descending) {
                result = d1.compareTo(d2);
            } else {
                result = d2.compareTo(d1);
            }
        } else {
            result = 0;
        }
        return result;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return this.compareEntries((FileEntry) object1, (FileEntry) object2);
    }
}
