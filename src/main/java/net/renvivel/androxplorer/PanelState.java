/*
 * Keeps the state of three file-browser panels (current path, last local path, last network path),
 * plus the active panel index, a current title, a dashboard scheme, a pending entry and a search
 * query, and turns a path into a loaded FileManager. Handlers are looked up in DirectoryRegistry
 * by the CRC-64 of a path. The open methods create a handler when none is registered, store the
 * handler's own path as the panel's path and then call startLoading on it. The active-panel
 * methods forward to the per-panel ones with activePanel. saveState and restoreState round-trip
 * the three path arrays through a Bundle under matching keys.
 */
package net.renvivel.androxplorer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import net.renvivel.androxplorer.fileTasks.ItemIdentity;
import net.renvivel.androxplorer.fileops.ArchiveLocation;
import net.renvivel.androxplorer.fileops.BookmarkItem;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.FolderActions;
import net.renvivel.androxplorer.fileops.HomeLocation;
import net.renvivel.androxplorer.fileops.HomeSource;
import net.renvivel.androxplorer.fileops.NetworkLocation;
import net.renvivel.androxplorer.fileops.RecycleLocation;
import net.renvivel.androxplorer.fileops.SearchItem;
import net.renvivel.androxplorer.fileops.ShareSource;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.BrowserController;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.d.Timestamped;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.ui.ToastHelper;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

public class PanelState implements BrowserController {
    /**
     * Static, so every PanelState shares this one monitor; setPanelPath and updateLastLocalPath
     * write the panel arrays while holding it.
     */
    public static Object[] EMPTY_LOCK = new Object[0];
    /**
     * Sizes all three path arrays and bounds the save, refresh and reset loops.
     */
    public final int panelCount = 3;
    public Timestamped panelHostState = null;
    /**
     * Not range-checked here; a value outside 0 to 2 makes the active-panel methods throw
     * ArrayIndexOutOfBoundsException when they index the arrays.
     */
    private int activePanel = 0;
    private String currentSubtitle;
    /**
     * getFileManager hashes this to find a handler; an empty value means no handler.
     */
    private String currentTitle;
    /**
     * The search query waiting for the search location; "" when none.
     */
    private String searchPath = "";
    private AndroXplorerApp app;
    private String[] lastLocalPaths;
    private String[] lastNetworkPaths;
    private String[] panelPaths;

    public PanelState(AndroXplorerApp app) {
        panelPaths = new String[panelCount];
        lastLocalPaths = new String[panelCount];
        lastNetworkPaths = new String[panelCount];
        currentTitle = "";
        // The dashboard starts on the home scheme, the value the home activity treats as its start.
        currentSubtitle = Constants.homeScheme;
        // The arrays are allocated above before initPanels fills them, and app must be assigned
        // before that call because initPanels reads app's application context.
        this.app = app;
        initPanels();
    }

    @Override
    public FileManager getFileManager() {
        // An empty title returns null without a registry lookup; otherwise the handler is looked
        // up by the title's CRC-64.
        return currentTitle.length() == 0 ? null : DirectoryRegistry.get(Crc64.computeCrc64(currentTitle));
    }

    @Override
    public void setCurrentIndex(int index) {
        activePanel = index;
    }

    public void setPanelPath(int panel, String path) {
        synchronized (EMPTY_LOCK) {
            panelPaths[panel] = path;
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        // A Bundle without dMaxPanels yields 0, so the loop is skipped and the paths set by
        // initPanels stay. A missing string key yields null for that slot.
        int maxPanels = bundle.getInt("dMaxPanels");
        for (int i = 0; i < maxPanels; i++) {
            panelPaths[i] = bundle.getString("dPath" + i);
            lastLocalPaths[i] = bundle.getString("dLastLocalPath" + i);
            lastNetworkPaths[i] = bundle.getString("dLastNetworkPath" + i);
        }
    }

    @Override
    public void setCurrentPath(String title) {
        currentTitle = title;
    }

    /**
     * Exact scheme matches are tried in order, then the smb prefix, and any other string is opened
     * as a local path; for example, loadPath(Constants.appsScheme, 1, f) ends in openAppsPanel(1).
     * Only the local case and the Wi-Fi-on network cases pass flag on.
     */
    @Override
    public void loadPath(String path, int panel, boolean flag) {
        if (path.equals(Constants.systemScheme)) {
            openWifiPanel(panel);
        } else if (path.equals(Constants.recycleScheme)) {
            openNetworkPanel(panel);
        } else if (path.equals(Constants.homeScheme)) {
            openDirectoryPanel(panel);
        } else if (path.equals(Constants.searchScheme)) {
            openDocumentsPanel(panel);
        } else if (path.equals(Constants.shortcutScheme)) {
            openFavoritesPanel(panel);
        } else if (path.equals(Constants.appsScheme)) {
            openAppsPanel(panel);
        } else if (path.equals(Constants.networkScheme)) {
            // Nothing happens when no background context is set, and the panel keeps its old path.
            AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) app.getBackgroundContext();
            if (activity != null) {
                WifiManager systemService = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                String targetPath;
                // With Wi-Fi off or no WifiManager, the user gets a toast and the panel falls back
                // to serverScheme; otherwise it resumes the panel's last network path.
                if (systemService == null || !systemService.isWifiEnabled()) {
                    String string = activity.getString(R.string.network_wifi_not_found);
                    ToastHelper.getInstance(activity).show(string, 0);
                    targetPath = Constants.serverScheme;
                } else {
                    targetPath = getPanelLastNetworkPath(panel);
                }
                // Stored first so the panel holds the target, even though the open call below
                // replaces it with the handler's own path.
                setPanelPath(panel, targetPath);
                // This is a value comparison. It matches the constant assigned above, the default
                // that initPanels stores and any equal string.
                if (Constants.serverScheme.equals(targetPath)) {
                    openHomePanel(panel);
                } else {
                    openNetworkPath(targetPath, panel, flag);
                }
            }
        } else if (path.equals(Constants.serverScheme)) {
            openHomePanel(panel);
        } else if (path.startsWith(Constants.smbScheme)) {
            AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) app.getBackgroundContext();
            if (activity != null) {
                WifiManager systemService = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                // With Wi-Fi off, the smb path is kept in the panel without loading anything, and
                // the activity is asked to refresh its workspace.
                if (systemService != null && systemService.isWifiEnabled()) {
                    openNetworkPath(path, panel, flag);
                } else {
                    String string = activity.getString(R.string.network_wifi_not_found);
                    ToastHelper.getInstance(activity).show(string, 0);
                    setPanelPath(panel, path);
                    activity.updateWorkspace(true);
                }
            }
        } else {
            openLocalPath(path, panel, flag);
        }
    }

    @Override
    public void setPendingTask(SettingsStore settings) {
        if (settings == null) {
            panelHostState = null;
        } else {
            // A null argument clears the pending entry; otherwise the settings are wrapped in an
            // ItemIdentity that getCurrentEntry hands back.
            panelHostState = new ItemIdentity(settings);
        }
    }

    public void openHandler(FileManager handler, boolean flag) {
        handler.startLoading(app, flag);
    }

    @Override
    public String getCurrentPath() {
        return currentTitle;
    }

    public String getPanelLastLocalPath(int panel) {
        return lastLocalPaths[panel];
    }

    @Override
    public void saveState(Bundle bundle) {
        // Writes dMaxPanels, then dPathN, dLastLocalPathN and dLastNetworkPathN for each panel N
        // from 0 to 2. restoreState reads these same names, so the two must stay in step.
        bundle.putInt("dMaxPanels", panelCount);
        for (int i = 0; i < panelCount; i++) {
            bundle.putString("dPath" + i, panelPaths[i]);
            bundle.putString("dLastLocalPath" + i, lastLocalPaths[i]);
            bundle.putString("dLastNetworkPath" + i, lastNetworkPaths[i]);
        }
    }

    @Override
    public void setPath(String path) {
        setPanelPath(activePanel, path);
    }

    /**
     * Reuses the handler registered for the path or wraps the path in a new RecycleLocation. It
     * always starts loading with false, whatever flag is passed.
     */
    public void openNetworkPath(String path, int panel, boolean flag) {
        FileManager c = DirectoryRegistry.get(Crc64.computeCrc64(path));
        if (c == null) c = new RecycleLocation(path);
        panelPaths[panel] = c.getPath();
        openHandler(c, false);
    }

    @Override
    public void initPanels() {
        File externalStorage = Environment.getExternalStorageDirectory();
        // Starts at external storage when it is mounted (read-only or writable), otherwise at the
        // root separator.
        String startPath = FileUtils.getExternalStorageStatus() > -1 ? externalStorage.getAbsolutePath() : FileUtils.separator;
        // Example: on a tablet all three panels start at the same start path. On a phone, panel 0
        // is then switched to the home scheme below.
        for (int i = 0; i < panelCount; i++) {
            panelPaths[i] = startPath;
            lastLocalPaths[i] = startPath;
            // Every last network path starts as serverScheme, which loadPath's network branch
            // opens with openHomePanel.
            lastNetworkPaths[i] = Constants.serverScheme;
        }
        if (!DeviceUtils.isTablet(app.getApplicationContext())) {
            panelPaths[0] = Constants.homeScheme;
        }
        // The title follows the home scheme too, so getFileManager looks up that scheme's handler
        // at start.
        currentTitle = Constants.homeScheme;
    }

    @Override
    public void setDashboardScheme(String subtitle) {
        currentSubtitle = subtitle;
    }

    public void openLocalPath(String path, int panel, boolean flag) {
        // Only non-smb paths are replaced by FileUtils.findExistingParent before the lookup, so
        // the handler is keyed by the adjusted path.
        if (!FileUtils.isSmbPath(path)) {
            path = FileUtils.findExistingParent(path);
        }
        FileManager c = DirectoryRegistry.get(Crc64.computeCrc64(path));
        // A missing or stale handler is replaced by a fresh FolderActions marked not stale. This
        // is the only open method that forwards flag to startLoading.
        if (c == null || c.isStale()) {
            c = new FolderActions(path);
            c.setStale(false);
        }
        panelPaths[panel] = c.getPath();
        openHandler(c, flag);
    }

    public void updateLastLocalPath(int panel) {
        // Skipped while the panel shows a ShareSource, which openDocumentsPanel creates for the
        // search scheme, and when the panel path is null or empty, so none of these ever becomes
        // the remembered local path.
        if (getPanelHandler(panel) instanceof ShareSource) return;
        if (getPanelPath(panel) == null || getPanelPath(panel).length() == 0) return;
        synchronized (EMPTY_LOCK) {
            lastLocalPaths[panel] = getPanelPath(panel);
        }
    }

    @Override
    public String getDashboardScheme() {
        return currentSubtitle;
    }

    /**
     * The location registered for the dashboard's scheme, or null when there is none yet.
     */
    @Override
    public FileManager getDashboardItem() {
        return DirectoryRegistry.get(Crc64.computeCrc64(currentSubtitle));
    }

    public String getPanelLastNetworkPath(int panel) {
        return lastNetworkPaths[panel];
    }

    @Override
    public void setLastNetworkPath(String path) {
        // Affects only the active panel's entry.
        lastNetworkPaths[activePanel] = path;
    }

    @Override
    public String getActivePanelPath() {
        // Returns the active panel's last local path, not its current path;
        // getActivePanelPathString gives the current one.
        return getPanelLastLocalPath(activePanel);
    }

    public boolean isPanelArchive(int panel) {
        return getPanelHandler(panel) instanceof ArchiveLocation;
    }

    @Override
    public FileManager getPanelHandler(int panel) {
        // Null when no handler is registered under the panel path's CRC-64; getPanelItemCount and
        // getPanelItems turn that into 0 and null.
        return DirectoryRegistry.get(Crc64.computeCrc64(panelPaths[panel]));
    }

    @Override
    public void updateActiveLastLocalPath() {
        updateLastLocalPath(activePanel);
    }

    @Override
    public String getActiveLastNetworkPath() {
        return getPanelLastNetworkPath(activePanel);
    }

    @Override
    public String getPanelPath(int panel) {
        return panelPaths[panel];
    }

    @Override
    public int getPanelItemCount(int panel) {
        FileManager c = getPanelHandler(panel);
        return c == null ? 0 : c.getItemCount();
    }

    @Override
    public FileManager getActivePanelHandler() {
        return DirectoryRegistry.get(Crc64.computeCrc64(panelPaths[activePanel]));
    }

    @Override
    public Timestamped getCurrentEntry() {
        return panelHostState;
    }

    /**
     * This and the other scheme panels below share one pattern: reuse the handler registered for
     * the scheme or create that panel's own type, record its path, then start loading with false.
     */
    public void openWifiPanel(int panel) {
        FileManager c = DirectoryRegistry.get(Crc64.computeCrc64(Constants.systemScheme));
        if (c == null) c = new SearchItem();
        panelPaths[panel] = c.getPath();
        openHandler(c, false);
    }

    @Override
    public int getPanelCount() {
        return panelCount;
    }

    public void openNetworkPanel(int panel) {
        FileManager c = DirectoryRegistry.get(Crc64.computeCrc64(Constants.recycleScheme));
        if (c == null) c = new HomeSource();
        panelPaths[panel] = c.getPath();
        openHandler(c, false);
    }

    @Override
    public String getActivePanelPathString() {
        return panelPaths[activePanel];
    }

    public void openDirectoryPanel(int panel) {
        FileManager c = DirectoryRegistry.get(Crc64.computeCrc64(Constants.homeScheme));
        if (c == null) c = new BookmarkItem();
        panelPaths[panel] = c.getPath();
        openHandler(c, false);
    }

    @Override
    public int getCurrentIndex() {
        return activePanel;
    }

    public void openHomePanel(int panel) {
        FileManager c = DirectoryRegistry.get(Crc64.computeCrc64(Constants.serverScheme));
        if (c == null) c = new NetworkLocation();
        panelPaths[panel] = c.getPath();
        openHandler(c, false);
    }

    public void openAppsPanel(int panel) {
        FileManager c = DirectoryRegistry.get(Crc64.computeCrc64(Constants.appsScheme));
        if (c == null) c = new HomeLocation();
        panelPaths[panel] = c.getPath();
        openHandler(c, false);
    }

    @Override
    public FileEntry[] getActivePanelItems() {
        return getPanelItems(activePanel);
    }

    @Override
    public void refresh() {
        // Each panel's path is replaced by PathUtils.findRootLocation of itself; handlers are not
        // reloaded here.
        for (int i = 0; i < panelCount; i++) {
            refreshPanelTitle(i);
        }
    }

    public void openFavoritesPanel(int panel) {
        FileManager c = DirectoryRegistry.get(Crc64.computeCrc64(Constants.shortcutScheme));
        if (c == null) c = new ArchiveLocation();
        panelPaths[panel] = c.getPath();
        openHandler(c, false);
    }

    public void openDocumentsPanel(int panel) {
        FileManager c = DirectoryRegistry.get(Crc64.computeCrc64(Constants.searchScheme));
        if (c == null) c = new ShareSource();
        panelPaths[panel] = c.getPath();
        openHandler(c, false);
    }

    @Override
    public boolean isActivePanelArchive() {
        return isPanelArchive(activePanel);
    }

    @Override
    public void reset() {
        for (int i = 0; i < panelCount; i++) {
            reloadPanel(i);
        }
    }

    public FileEntry[] getPanelItems(int panel) {
        FileManager c = getPanelHandler(panel);
        // Returns null, not an empty array, when the panel has no registered handler.
        return c == null ? null : c.getEntries();
    }

    public void refreshPanelTitle(int panel) {
        setPanelPath(panel, PathUtils.findRootLocation(getPanelPath(panel)));
    }

    public void reloadPanel(int panel) {
        String path = getPanelPath(panel);
        // Dropping the registry entry makes the next open build a fresh handler, since
        // openLocalPath creates a FolderActions when the lookup returns null.
        DirectoryRegistry.remove(Crc64.computeCrc64(path));
        // An smb panel is moved to serverScheme; other panels keep their path.
        if (PathUtils.isSmbPath(path)) {
            setPanelPath(panel, Constants.serverScheme);
        }
    }

    @Override
    public String getSearchPath() {
        return searchPath;
    }

    @Override
    public void setSearchPath(String query) {
        searchPath = query;
    }
}
