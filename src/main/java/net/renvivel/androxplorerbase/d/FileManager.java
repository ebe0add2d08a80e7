package net.renvivel.androxplorerbase.d;

import java.util.List;

import net.renvivel.androxplorerbase.c.ItemInfo;

/**
 * Entry list of one panel. Entries are addressed by index through getEntryAt, setEntryAt,
 * replaceEntry, moveEntry, removeAt and removeFrom. Conflict handling and several count methods
 * take the ActivityHost involved, and addEntryWith takes a sort key value like ItemInfo's.
 */
public interface FileManager {
    int indexOfEntry(FileEntry value, boolean selected);

    String getPath();

    String joinNames(List items);

    String getHostLabel(ActivityHost host);

    FileEntry replaceEntry(int index, FileEntry value);

    void moveEntry(int from, int to);

    void setFlag(int index, boolean value);

    void setTotal(long value);

    void setConflictFor(String conflictName, ActivityHost host);

    void applyConflict(ActivityHost host, int index, boolean useFirst);

    void setConflictName(ActivityHost host, String fileName);

    void addEntry(FileEntry value);

    void addEntryWith(FileEntry value, ActivityHost host, int sortKeyValue);

    void setActive(boolean value);

    void addEntries(FileEntry[] values);

    boolean hasConflict(ActivityHost host, boolean selected);

    int getOffsetAt(int index);

    int countConflicts(ActivityHost host, boolean selected);

    String getName();

    void setEntryAt(int index, FileEntry value);

    void setName(String value);

    void setBusy(boolean value);

    boolean hasSpace(long required);

    FileRef[] getRefs(ActivityHost host);

    int countFor(ActivityHost host, boolean selected);

    void clear();

    void setIndex(int index);

    void setLimit(long value);

    void setLabel(String value);

    void setConflictAction(ActivityHost host);

    void setEnabled(boolean value);

    int countOther(ActivityHost host, boolean selected);

    void removeAt(int index);

    void setDescription(String value);

    void clearConflict(ActivityHost host);

    void setVisible(boolean value);

    boolean isEmpty();

    long getTotal();

    FileEntry getEntryAt(int index);

    ItemInfo[] getItemInfos(ActivityHost host);

    long getLimit();

    void removeFrom(int index);

    boolean isConflict(ActivityHost host);

    int getCount();

    String getExtra();

    boolean isRunning();

    boolean isCancelled();

    long getCopied();

    long getUsed();

    FileEntry[] getEntries();

    FileEntry[] getSelected();

    void refresh();

    int size();

    void sort();

    void reverse();

    FileEntry getFirst();

    int getSortKey();

    int getIndex();
}
