package net.renvivel.androxplorer.fileops;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.fileTasks.DeleteShortcutsTask;
import net.renvivel.androxplorer.tasks.ShortcutLoader;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.util.Constants;

/**
 * Browse location for the shortcut scheme: the saved shortcuts (ArchiveFile entries) read by
 * ShortcutLoader. Deleting removes the selected shortcuts, never the files they point to.
 */
public class ArchiveLocation extends BrowseLocation {
    private ShortcutLoader task;

    public ArchiveLocation() {
        super(Constants.shortcutScheme);
    }

    @Override
    public String getTitle(ActivityHost host) {
        return PathUtils.getDisplayName(Constants.shortcutScheme, (AndroXplorerApp) host);
    }

    @Override
    public boolean startLoading(ActivityHost host, boolean force) {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        task = new ShortcutLoader((AndroXplorerApp) host, this);
        task.execute();
        return true;
    }

    @Override
    public void cancelLoading(ActivityHost host) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Queues the selected shortcuts for deletion and returns how many there were.
     */
    @Override
    public int processSelectedPending(ActivityHost host, boolean selected) {
        DeleteShortcutsTask deleteTask = new DeleteShortcutsTask((AndroXplorerApp) host, this);
        int count = 0;
        for (FileEntry entry : getSelectedItems()) {
            deleteTask.addListener(entry);
            count++;
        }
        if (count == 0) {
            deleteTask.detachListeners();
        } else {
            deleteTask.execute(new Void[0]);
        }
        return count;
    }
}
