package net.renvivel.androxplorer.fileops;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.tasks.HomeLoader;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.util.Constants;

/**
 * Browse location for the home scheme: the fixed list of tiles built by HomeLoader.
 */
public class BookmarkItem extends BrowseLocation {

    public BookmarkItem() {
        super(Constants.homeScheme);
    }

    @Override
    public boolean startLoading(ActivityHost host, boolean force) {
        return startLoader(new HomeLoader((AndroXplorerApp) host, this));
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
