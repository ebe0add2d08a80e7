package net.renvivel.androxplorer.fileops;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.tasks.HomeLoader;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.util.Constants;

/**
 * Browse location for the home scheme: the fixed list of tiles built by HomeLoader.
 */
public class BookmarkItem extends BrowseLocation {
    private HomeLoader task;

    public BookmarkItem() {
        super(Constants.homeScheme);
    }

    @Override
    public String getTitle(ActivityHost host) {
        return PathUtils.getDisplayName(Constants.homeScheme, (AndroXplorerApp) host);
    }

    @Override
    public boolean startLoading(ActivityHost host, boolean force) {
        // Only one HomeLoader at a time delivers the tiles.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        task = new HomeLoader((AndroXplorerApp) host, this);
        task.execute();
        return true;
    }

    @Override
    public void cancelLoading(ActivityHost host) {
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
