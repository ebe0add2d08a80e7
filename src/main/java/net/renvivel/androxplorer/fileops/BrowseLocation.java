/*
 * Keeps the state shared by every location a panel can show: its path, an entry list whose
 * selection lives on the entries themselves, sort settings, remembered positions per panel, and at
 * most one running loader task. The constructor takes the CRC-64 of the path as the location's id
 * and registers the object with DirectoryRegistry. Subclasses load content through startLoader and
 * act on the selection through runOnSelected. Every read or change of the list locks on the list
 * object, and sort uses the key and direction last given to applySort. The remaining FileManager
 * operations are empty defaults that do nothing, return 0, false or null, or give an empty menu.
 */
package net.renvivel.androxplorer.fileops;

import android.net.Uri;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.fileTasks.ProgressTask;
import net.renvivel.androxplorer.tasks.BaseTask;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.c.FileComparator;
import net.renvivel.androxplorerbase.c.ItemInfo;
import net.renvivel.androxplorerbase.c.SelectedPath;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.d.FileRef;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * Common part of every location shown in a panel: the path, the entry list with its selection,
 * and the state the listing tasks keep on it. A new location registers itself in
 * DirectoryRegistry under the CRC-64 of its path.
 */
public abstract class BrowseLocation implements FileManager {

    /**
     * Also returned as the root path. setCurrentPath replaces it without recomputing pathId, which
     * changes only through setPathId.
     */
    protected String path;
    protected long timestamp = 0L;
    /**
     * The list object is also the lock for every access in this class. itemCount is reset to the
     * list size after each add, remove or setItems.
     */
    protected List<FileEntry> items = new LinkedList<FileEntry>();
    protected int itemCount = 0;

    /**
     * Computed from the constructor path and handed out by getConnection.
     */
    private long pathId;
    private boolean loading = false;
    private boolean busy = false;
    private boolean readOnly = false;
    private boolean stale = false;
    private boolean showHidden = false;
    private String iconTheme = "";
    private int viewMode = 0;
    private int cacheMark = 0;
    private int sortKey = 0;
    private boolean sortDescending = false;
    /**
     * Maps a panel id to a list index. getPosition returns -1 for a panel that has none stored.
     */
    private final SparseIntArray positions = new SparseIntArray();
    /**
     * The most recent task passed to startLoader. cancelLoading cancels it but keeps the
     * reference, so a later startLoader cancels it again.
     */
    private BaseTask<Void, ?, ?> loader;

    public BrowseLocation(final String path) {
        this.path = path;
        // Registration happens here in the base constructor, so the registry receives the object
        // before any subclass constructor body runs.
        this.pathId = Crc64.computeCrc64(path);
        DirectoryRegistry.register(this);
    }

    // Sort index (0 name, 1 date, 2 size, 3 type) to the radio id of the sort panel.
    public static int sortKeyFor(final int sort) {
        // For example, 2 gives radio_size; any value outside 1 to 3, negative ones included, falls
        // back to radio_name.
        switch (sort) {
            case 1:
                return R.id.radio_date;
            case 2:
                return R.id.radio_size;
            case 3:
                return R.id.radio_type;
            default:
                return R.id.radio_name;
        }
    }

    // Sort index to its menu label.
    public static String labelFor(final AndroXplorerApp app, final int sort) {
        // Uses the same mapping as sortKeyFor, so index 3 gives the type label and any unknown
        // index gives the alphabetical label.
        switch (sort) {
            case 1:
                return app.getString(R.string.menu_sort_date);
            case 2:
                return app.getString(R.string.menu_sort_size);
            case 3:
                return app.getString(R.string.menu_sort_type);
            default:
                return app.getString(R.string.menu_sort_alpha);
        }
    }

    // The title of a virtual location is the display name of its scheme.
    @Override
    public String getTitle(final ActivityHost host) {
        return PathUtils.getDisplayName(path, (AndroXplorerApp) host);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setCurrentPath(final String value) {
        path = value;
    }

    @Override
    public String getRootPath() {
        return path;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    // The folder above a local or smb:// path; null for the virtual schemes and the root.
    @Override
    public String getParentPath() {
        // Because && binds tighter than ||, this returns null when the path is null, or when it
        // neither starts with the separator nor is an smb path.
        if (path == null || !path.startsWith(FileUtils.separator) && !FileUtils.isSmbPath(path)) {
            return null;
        }
        final ExplorerFile parent = new ExplorerFile(path).getParent();
        // ExplorerFile decides what the parent is; a null parent means there is no level above, so
        // null is returned.
        return parent == null ? null : parent.getPath();
    }

    @Override
    public void goUp(final ActivityHost host) {
        // Going up only stops the current loader here; nothing else about the location changes.
        cancelLoading(host);
    }

    // Starts the given loader after cancelling the one before: only one at a time delivers the list.
    protected boolean startLoader(final BaseTask<Void, ?, ?> task) {
        // The old task is cancelled before the reference is replaced, so cancelLoading and the
        // next startLoader only ever reach the newest task.
        if (loader != null) {
            loader.cancel(true);
        }
        loader = task;
        loader.execute();
        // Always reports success once the task has been started.
        return true;
    }

    @Override
    public void cancelLoading(final ActivityHost host) {
        if (loader != null) {
            loader.cancel(true);
        }
    }

    @Override
    public boolean isRemote() {
        return FileUtils.isSmbPath(path);
    }

    /**
     * Locations without real files share nothing and offer no menu items by default.
     */
    @Override
    public String buildShareUris(final List<Uri> uris) {
        return null;
    }

    @Override
    public boolean canTransfer(final ActivityHost host) {
        return false;
    }

    @Override
    public ItemInfo[] buildMenuItems(final ActivityHost host) {
        return new ItemInfo[0];
    }

    // The breadcrumb of a location without folders is the location itself.
    @Override
    public FileRef[] buildPathItems(final ActivityHost host) {
        // A single crumb holding the whole path, built with the flag set to false.
        return new SelectedPath[] { new SelectedPath(path, false) };
    }

    @Override
    public void scanFolder(final String name, final ActivityHost host) {
    }

    @Override
    public void renameItem(final ActivityHost host, final String fileName) {
    }

    @Override
    public void createShortcuts(final ActivityHost host) {
    }

    @Override
    public int copySelected(final ActivityHost host, final boolean selected) {
        return 0;
    }

    @Override
    public int executeSelected(final ActivityHost host, final boolean selected) {
        return 0;
    }

    @Override
    public int processSelectedPending(final ActivityHost host, final boolean selected) {
        return 0;
    }

    // Hands the selected entries to the task and starts it; returns how many there were.
    protected int runOnSelected(final ProgressTask task) {
        // Each selected entry is added to the task as a listener. With 3 entries selected there
        // are 3 addListener calls, one execute, and 3 is returned.
        int count = 0;
        for (final FileEntry entry : getSelectedItems()) {
            task.addListener(entry);
            count++;
        }
        // With nothing selected the task is never executed, and its listeners are detached
        // instead.
        if (count == 0) {
            task.detachListeners();
        } else {
            task.execute(new Void[0]);
        }
        return count;
    }

    @Override
    public boolean canSeek(final long timestamp) {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setReadOnly(final boolean value) {
        readOnly = value;
    }

    @Override
    public void setTimestamp(final long value) {
        timestamp = value;
    }

    @Override
    public long getLastModified() {
        return timestamp;
    }

    @Override
    public void setItems(final FileEntry[] values) {
        // A null array is ignored and the current list is kept.
        if (values != null) {
            // Clearing and refilling happen under one lock, so readers, who take the same lock,
            // never see a half-filled list.
            synchronized (items) {
                items.clear();
                items.addAll(Arrays.asList(values));
                itemCount = items.size();
            }
        }
    }

    @Override
    public FileEntry[] getEntries() {
        synchronized (items) {
            // Returns a new array, so later changes to the list do not change what the caller
            // holds.
            return items.toArray(new FileEntry[items.size()]);
        }
    }

    @Override
    public int getItemCount() {
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public FileEntry getEntry(final int index) {
        synchronized (items) {
            // An out-of-range index, including the -1 from getSelectedIndex, yields null rather
            // than an exception.
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }
    }

    @Override
    public FileEntry replaceEntry(final int index, final FileEntry value) {
        synchronized (items) {
            // Returns the entry that was replaced. The size does not change, so itemCount is left
            // alone.
            return index >= 0 && index < items.size() ? items.set(index, value) : null;
        }
    }

    @Override
    public int addItem(final FileEntry value, final boolean sort) {
        synchronized (items) {
            items.add(value);
            itemCount = items.size();
        }
        // sort takes the lock itself, so it is called outside the block above.
        if (sort) {
            sort();
        }
        synchronized (items) {
            // indexOf finds the first element equal to value, so an equal entry earlier in the
            // list gives that earlier index.
            return items.indexOf(value);
        }
    }

    @Override
    public void removeEntry(final FileEntry value) {
        synchronized (items) {
            items.remove(value);
            itemCount = items.size();
        }
    }

    @Override
    public void removePath(final String path) {
        synchronized (items) {
            for (final FileEntry item : items) {
                // Only the first entry with a matching path is removed.
                if (item != null && path.equals(item.getPath())) {
                    items.remove(item);
                    // Leaving the loop right after the removal means the iterator is never
                    // advanced over the changed list.
                    break;
                }
            }
            itemCount = items.size();
        }
    }

    // Adds an entry and sorts the list with the sort settings of the given panel.
    @Override
    public void attachParent(final FileEntry value, final ActivityHost host, final int panel) {
        synchronized (items) {
            items.add(value);
            itemCount = items.size();
        }
        // The panel's sort mode and direction are stored through applySort, so later sort calls
        // keep using them.
        applySort(host, host.getPanelStateProvider().getSortMode(panel), host.getPanelStateProvider().isSortReversed(panel));
    }

    // Remembers the entry's position as the panel's selected position.
    @Override
    public void storeParent(final int panel, final FileEntry value) {
        synchronized (items) {
            // An entry that is not in the list stores -1, which is the same value getPosition
            // gives for an unknown panel.
            setFolderState(panel, items.indexOf(value));
        }
    }

    @Override
    public void applySort(final ActivityHost host, final int sortKey, final boolean descending) {
        // The settings are kept before sorting so that sort, addItem and attachParent use them
        // later.
        this.sortKey = sortKey;
        this.sortDescending = descending;
        sort();
    }

    @Override
    public void sort() {
        synchronized (items) {
            // Sorting a copied array and refilling the list avoids sorting the linked list in
            // place. Arrays.sort on objects is stable, so entries the comparator rates equal keep
            // their order.
            final FileEntry[] sorted = items.toArray(new FileEntry[items.size()]);
            Arrays.sort(sorted, new FileComparator(sortKey, sortDescending));
            items.clear();
            items.addAll(Arrays.asList(sorted));
        }
    }

    @Override
    public void setFolderState(final int folderId, final int position) {
        // Replaces any position already stored for the same panel.
        positions.put(folderId, position);
    }

    @Override
    public int getPosition(final int folderId) {
        return positions.get(folderId, -1);
    }

    @Override
    public void setSelected(final int index, final boolean value) {
        // An index outside the list is ignored.
        final FileEntry entry = getEntry(index);
        if (entry != null) {
            entry.setSelected(value);
        }
    }

    @Override
    public void toggleSelection(final int index) {
        final FileEntry entry = getEntry(index);
        if (entry != null) {
            entry.setSelected(!entry.isSelected());
        }
    }

    @Override
    public void setSelection(final int index) {
        // With an invalid index the result is that nothing is selected.
        clearSelection();
        setSelected(index, true);
    }

    @Override
    public void selectAll() {
        synchronized (items) {
            for (final FileEntry item : items) {
                if (item != null) {
                    item.setSelected(true);
                }
            }
        }
    }

    @Override
    public void clearSelection() {
        synchronized (items) {
            for (final FileEntry item : items) {
                if (item != null) {
                    item.setSelected(false);
                }
            }
        }
    }

    @Override
    public void invertSelection() {
        synchronized (items) {
            for (final FileEntry item : items) {
                if (item != null) {
                    item.setSelected(!item.isSelected());
                }
            }
        }
    }

    @Override
    public FileEntry[] getSelectedItems() {
        // Matches are collected under the lock, and the array is built from the copy after the
        // lock is released.
        final List<FileEntry> selected = new ArrayList<FileEntry>();
        synchronized (items) {
            for (final FileEntry item : items) {
                if (item != null && item.isSelected()) {
                    selected.add(item);
                }
            }
        }
        return selected.toArray(new FileEntry[selected.size()]);
    }

    @Override
    public int getSelectionCount() {
        // Builds the whole selection array only to count it.
        return getSelectedItems().length;
    }

    // Index of the first selected entry, or -1.
    @Override
    public int getSelectedIndex() {
        // Scans in the current sorted order, so after a re-sort the first selected index can
        // change.
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                final FileEntry item = items.get(i);
                if (item != null && item.isSelected()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public FileEntry getCurrentEntry() {
        // With no selection the index is -1, and getEntry turns that into null.
        return getEntry(getSelectedIndex());
    }

    @Override
    public void setLoading(final boolean value) {
        loading = value;
    }

    @Override
    public void setBusy(final boolean value) {
        busy = value;
    }

    @Override
    public boolean isStale() {
        return stale;
    }

    @Override
    public void setStale(final boolean value) {
        stale = value;
    }

    @Override
    public boolean isShowHidden() {
        return showHidden;
    }

    @Override
    public void setShowHidden(final boolean value) {
        showHidden = value;
    }

    @Override
    public String getIconTheme() {
        return iconTheme;
    }

    @Override
    public void setIconTheme(final String value) {
        iconTheme = value;
    }

    @Override
    public int getViewMode() {
        return viewMode;
    }

    @Override
    public void setViewMode(final int value) {
        viewMode = value;
    }

    @Override
    public int getCacheMark() {
        return cacheMark;
    }

    @Override
    public void setCacheMark(final int value) {
        cacheMark = value;
    }

    @Override
    public long getConnection() {
        // The CRC-64 of the constructor path unless setPathId has replaced it.
        return pathId;
    }

    @Override
    public void setPathId(final long value) {
        pathId = value;
    }

    // Sum of the entry sizes.
    @Override
    public long getTotalSize() {
        // Null entries are skipped, and an empty list gives 0. For example, sizes 10, 250 and 40
        // give 300.
        long total = 0L;
        synchronized (items) {
            for (final FileEntry item : items) {
                if (item != null) {
                    total += item.getSize();
                }
            }
        }
        return total;
    }

    // Size of the largest entry.
    @Override
    public long getPeakSize() {
        // Starting from 0 means an empty list, or one with no positive sizes, gives 0. For
        // example, sizes 10, 250 and 40 give 250.
        long peak = 0L;
        synchronized (items) {
            for (final FileEntry item : items) {
                if (item != null && item.getSize() > peak) {
                    peak = item.getSize();
                }
            }
        }
        return peak;
    }
}
