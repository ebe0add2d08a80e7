/*
 * Implementations keep an indexed list of entries with selection state and load it through
 * startLoading and cancelLoading. They sort it with applySort or sort, and build menus, path items
 * and share Uris. Many actions take the ActivityHost so they can reach panel state, settings and
 * strings. BrowserController hands out one of these per panel and counts its selection through
 * getSelectionCount.
 */
package net.renvivel.androxplorerbase.d;

import android.net.Uri;

import java.util.List;

import net.renvivel.androxplorerbase.c.ItemInfo;

/**
 * One location shown in a panel (a folder, the home list, apps, recycle bin, search results,
 * servers, shortcuts): its entries, their selection, and the actions on them. Entries are
 * addressed by index through getEntry, storeParent and replaceEntry.
 */
public interface FileManager {
    int addItem(FileEntry value, boolean sort);

    String getPath();

    String buildShareUris(List<Uri> uris);

    String getTitle(ActivityHost host);

    FileEntry replaceEntry(int index, FileEntry value);

    void setFolderState(int folderId, int position);

    /**
     * setSelected sets an entry's flag and toggleSelection flips it. Both address entries by
     * index, the same way getEntry does.
     */
    void setSelected(int index, boolean value);

    void setTimestamp(long value);

    void scanFolder(String name, ActivityHost host);

    void applySort(ActivityHost host, int sortKey, boolean descending);

    void renameItem(ActivityHost host, String fileName);

    void removeEntry(FileEntry value);

    void attachParent(FileEntry value, ActivityHost host, int index);

    void setLoading(boolean value);

    void setItems(FileEntry[] values);

    boolean startLoading(ActivityHost host, boolean force);

    int getPosition(int folderId);

    int copySelected(ActivityHost host, boolean selected);

    String getSubtitle();

    void storeParent(int index, FileEntry value);

    void setIconTheme(String value);

    void setBusy(boolean value);

    boolean canSeek(long timestamp);

    /**
     * Returns FileRef values; SelectedPath is one implementation of that type.
     */
    FileRef[] buildPathItems(ActivityHost host);

    int executeSelected(ActivityHost host, boolean selected);

    void release();

    void setSelection(int index);

    void setPathId(long value);

    void setCurrentPath(String value);

    void createShortcuts(ActivityHost host);

    void setReadOnly(boolean value);

    int processSelectedPending(ActivityHost host, boolean selected);

    void toggleSelection(int index);

    void removePath(String path);

    void cancelLoading(ActivityHost host);

    void setShowHidden(boolean value);

    boolean isStale();

    long getLastModified();

    FileEntry getEntry(int index);

    ItemInfo[] buildMenuItems(ActivityHost host);

    long getConnection();

    void setCacheMark(int value);

    boolean canTransfer(ActivityHost host);

    int getItemCount();

    String getRootPath();

    boolean isReadOnly();

    boolean isShowHidden();

    long getPeakSize();

    long getTotalSize();

    FileEntry[] getEntries();

    FileEntry[] getSelectedItems();

    void selectAll();

    int getSelectionCount();

    void sort();

    void invertSelection();

    FileEntry getCurrentEntry();

    int getCacheMark();

    int getSelectedIndex();

    void clearSelection();

    String getIconTheme();

    int getViewMode();

    void setViewMode(int value);

    void setStale(boolean value);

    String getParentPath();

    void goUp(ActivityHost host);

    boolean isRemote();

    // Other names callers use for the members above.
    default int getCount() {
        // getCount and getSelectedCount repeat getItemCount and getSelectionCount unchanged.
        return getItemCount();
    }

    default int getSelectedCount() {
        return getSelectionCount();
    }

    /**
     * Only forwards to setFolderState; nothing else is told about the change here.
     */
    default void notifyChanged(int folderId, int position) {
        setFolderState(folderId, position);
    }
}
