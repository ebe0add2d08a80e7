/*
 * Presents the installed-apps location, whose root is Constants.appsScheme. Loading runs an
 * AppCacheTask given this location, and setItems replaces the whole entry list under a lock on
 * items. Work on the selected entries also locks items. copySelected stores a CopyAppsTask as the
 * panel's pending task, while processSelectedPending starts an UninstallTask at once.
 * buildPathItems produces the breadcrumb list of the current path plus fixed scheme entries,
 * placed according to tablet layout and whether the left panel is shown.
 */
package net.renvivel.androxplorer.fileops;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileTasks.CopyAppsTask;
import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.fileTasks.UninstallTask;
import net.renvivel.androxplorer.tasks.AppCacheTask;
import net.renvivel.androxplorerbase.c.SelectedPath;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileRef;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.d.Timestamped;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class HomeLocation extends BrowseLocation {
    /**
     * At most one loading task is kept. It is cancelled when a new load starts and on release.
     */
    private AppCacheTask task;

    public HomeLocation() {
        super(Constants.appsScheme);
    }

    @Override
    public String getRootPath() {
        return Constants.appsScheme;
    }

    @Override
    public String getTitle(ActivityHost activity) {
        return activity.getString(R.string.home_myprogram);
    }

    @Override
    public void setTimestamp(long timestamp) {
        // -1 is a sentinel that is replaced by the current time; any other value is stored
        // unchanged.
        this.timestamp = timestamp == -1L ? TimeUtils.now() : timestamp;
    }

    @Override
    public void setItems(FileEntry[] items) {
        // A null array leaves the current items and itemCount unchanged.
        if (items == null) {
            return;
        }
        synchronized (this.items) {
            // Arrays.asList is backed by the caller's array, so the entries are copied into this
            // location's list; later edits to this location then do not write through to that array.
            List<FileEntry> list = Arrays.asList(items);
            this.items.clear();
            this.items.addAll(list);
            // itemCount is reset to the full number of new items, not to how many of them are
            // marked selected.
            itemCount = this.items.size();
        }
    }

    @Override
    public boolean startLoading(ActivityHost activity, boolean paused) {
        if (task != null) {
            // cancel(true) also lets a task that is already running be interrupted before the
            // replacement starts.
            task.cancel(true);
            task = null;
        }
        task = new AppCacheTask((AndroXplorerApp)activity, this);
        task.execute(new Void[0]);

        return true;
    }

    @Override
    public int copySelected(ActivityHost activity, boolean parentSelected) {
        
        // remove the task of a pending operation, if any
        Timestamped task = ((AndroXplorerApp)activity).getPanelState().getCurrentEntry();
        if (task != null) {
            // The registered task is looked up by the current entry's timestamp. It is removed
            // only while it is still pending, so a task that has started is left alone.
            SettingsStore sstore = TaskRegistry.getTask(task.getTimestamp());
            if (sstore != null && sstore.isPending()) {
                TaskRegistry.removeTask(sstore);
            }
        }      
        
        CopyAppsTask ctask = new CopyAppsTask((AndroXplorerApp)activity, this);
        // Only non-null selected entries are counted and added. For example, 3 selected out of 10
        // gives a task with 3 entries and a return of 3. parentSelected is ignored.
        int selectedCount = 0;
        synchronized (items) {
            Iterator<FileEntry> it = items.iterator();
            while (it.hasNext()) {
                FileEntry entry = it.next();
                if ((entry != null) && entry.isSelected()) {
                    ctask.addListener(entry);
                    selectedCount++;
                }
            }            
        }
        // The copy task is stored as pending, not executed, whatever the count.
        activity.getPanelState().setPendingTask(ctask);
        
        return selectedCount;
    }

    @Override
    public int executeSelected(ActivityHost activity, boolean parentSelected) {
        // Always 0; this location performs no execute action.
        return 0;
    }

    @Override
    public int processSelectedPending(ActivityHost activity, boolean parentSelected) {
        UninstallTask task = new UninstallTask((AndroXplorerApp)activity, this);
        int selectedCount = 0;
        synchronized (this.items) {
            Iterator<FileEntry> it = this.items.iterator();
            while (it.hasNext()) {
                FileEntry entry = it.next();
                if ((entry != null) && entry.isSelected()) {
                    task.addListener(entry);
                    selectedCount++;
                }
            }
        }
        // With nothing selected, listeners are detached and no uninstall starts. Otherwise the
        // task starts here with every selected entry.
        if (selectedCount == 0) {
            task.detachListeners();
            selectedCount = 0;
        } else {
            task.execute(new Void[0]);
        }
        return selectedCount;
    }
    
    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public boolean canSeek(long timestamp) {
        return false;
    }

    @Override
    public void release() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
    
    @Override
    public FileRef[] buildPathItems(ActivityHost activity) {
        AndroXplorerApp app = (AndroXplorerApp)activity;
        AndroXplorerHomeActivity host = (AndroXplorerHomeActivity)app.getBackgroundContext();
        boolean isWide = DeviceUtils.isTablet(host);
        boolean hasStorage = DeviceUtils.isNetworkSupported(host);
        String curPath = app.getPanelState().getCurrentPath();
        boolean limit = DeviceUtils.isTablet(host) && !DeviceUtils.isInMultiWindow(host);
        List<SelectedPath> listSource = new ArrayList<SelectedPath>();
        // An empty current path adds no path entries. The loop walks getParent upward and inserts
        // each ancestor at the front, so the list runs from the outermost ancestor down to
        // curPath.
        if (curPath.length() > 0) {
            listSource.add(new SelectedPath(curPath, false));
            File rootPath = new File(curPath, "");
            String parentPath = rootPath.getParent();
            while (parentPath != null && parentPath.length() > 0) {
                listSource.add(0, new SelectedPath(parentPath, false));
                rootPath = rootPath.getParentFile();
                parentPath = rootPath.getParent();
            }
        }
        // The apps entry always comes last. On a phone the home entry is also put at the front.
        listSource.add(new SelectedPath(Constants.appsScheme, false));
        if (!isWide) {
            listSource.add(0, new SelectedPath(Constants.homeScheme, false)); 
        }
        if (!host.isLeftPanelShown()) {
            if (hasStorage) {
                // On a phone each insert goes to index 1, just after home, so the later inserts
                // land ahead of the earlier ones. The final order is home, shortcuts, recycle,
                // network (if supported), then the path entries. On a tablet the inserts go to
                // index 0, giving shortcuts, recycle, network and then the path.
                listSource.add(isWide ? 0 : 1, new SelectedPath(Constants.networkScheme, false));                
            }
            listSource.add(isWide ? 0 : 1, new SelectedPath(Constants.recycleScheme, false));
            listSource.add(isWide ? 0 : 1, new SelectedPath(Constants.shortcutScheme, false));
        }
        // The runtime type of the array is SelectedPath[], so this cast only holds while SelectedPath is a
        // FileRef.
        return (FileRef[])listSource.toArray(new SelectedPath[0]);
    }
}
