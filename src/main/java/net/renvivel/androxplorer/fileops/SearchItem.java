/*
 * Fills the system location with three fixed tiles in one pass. Each tile gets an icon tinted with
 * the panel's icon colour, a display name and its URL. When a current list fragment exists, it is
 * told the load ended with that many items.
 */
package net.renvivel.androxplorer.fileops;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.items.KTabItemSummary;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.ListProvider;
import net.renvivel.androxplorerbase.util.Constants;

/**
 * Browse location for the system scheme: three fixed tiles (backup, restore, system information)
 * that the page opens as dialogs.
 */
public class SearchItem extends BrowseLocation {

    public SearchItem() {
        super(Constants.systemScheme);
    }

    @Override
    public boolean startLoading(ActivityHost host, boolean force) {
        AndroXplorerApp app = (AndroXplorerApp) host;
        String theme = app.getPanelStateProvider().getIconColor();
        FileEntry[] tiles = new FileEntry[] {
                new KTabItemSummary(ThemedIconResolver.colorByName(FileIconType.AXTI_BACKUP_AXDATA, theme),
                        PathUtils.getDisplayName(Constants.backupUrl, app), Constants.backupUrl),
                new KTabItemSummary(ThemedIconResolver.colorByName(FileIconType.AXTI_RESTORE_AXDATA, theme),
                        PathUtils.getDisplayName(Constants.restoreUrl, app), Constants.restoreUrl),
                new KTabItemSummary(ThemedIconResolver.colorByName(FileIconType.AXTI_RESTORE_AXSYSTEMINFO, theme),
                        PathUtils.getDisplayName(Constants.infoUrl, app), Constants.infoUrl) };
        setItems(tiles);
        setIconTheme(theme);
        // Only a background context that provides lists has a fragment to notify; with any other
        // context the tiles are set without a callback.
        if (app.getBackgroundContext() instanceof ListProvider) {
            BrowserListener view = ((ListProvider) app.getBackgroundContext()).getCurrentFragment();
            if (view != null) {
                view.onLoadComplete(Constants.systemScheme, tiles.length, true);
            }
        }
        // Nothing is loaded later, so success is reported at once whatever force is.
        return true;
    }

    @Override
    public boolean isReadOnly() {
        // The tiles are built by the program, so nothing in this location can be added or changed.
        return true;
    }
}
