package net.renvivel.androxplorer.fileops;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.fileTasks.DeleteShortcutsTask;
import net.renvivel.androxplorer.tasks.ShortcutLoader;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.util.Constants;

/**
 * Browse location for the shortcut scheme: the saved shortcuts (ArchiveFile entries) read by
 * ShortcutLoader. Deleting removes the selected shortcuts, never the files they point to.
 */
public class ArchiveLocation extends BrowseLocation {
    public ArchiveLocation() {
        super(Constants.shortcutScheme);
    }

    @Override
    public boolean startLoading(ActivityHost host, boolean force) {
        return startLoader(new ShortcutLoader((AndroXplorerApp) host, this));
    }

    /**
     * Queues the selected shortcuts for deletion and returns how many there were.
     */
    @Override
    public int processSelectedPending(ActivityHost host, boolean selected) {
        return runOnSelected(new DeleteShortcutsTask((AndroXplorerApp) host, this));
    }
}
