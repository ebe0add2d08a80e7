/*
 * Panel navigation contract. Paths, handlers and item counts are looked up by panel index, and one
 * index is the current one. The default methods at the end forward older names to current members,
 * so they return the same results.
 */
package net.renvivel.androxplorerbase.d;

import android.os.Bundle;

/**
 * Drives panel navigation. saveState and restoreState both use a Bundle; loadPath opens a path in
 * the given panel.
 */
public interface BrowserController {
    FileManager getFileManager();

    void setCurrentIndex(int index);

    void restoreState(Bundle state);

    void setCurrentPath(String path);

    void loadPath(String path, int panel, boolean flag);

    void setPendingTask(SettingsStore task);

    String getCurrentPath();

    void saveState(Bundle outState);

    void setPath(String path);

    void initPanels();

    void setDashboardScheme(String scheme);

    String getDashboardScheme();

    FileManager getDashboardItem();

    void setLastNetworkPath(String path);

    String getActivePanelPath();

    FileManager getPanelHandler(int panel);

    void updateActiveLastLocalPath();

    String getActiveLastNetworkPath();

    String getPanelPath(int panel);

    int getPanelItemCount(int panel);

    FileManager getActivePanelHandler();

    Timestamped getCurrentEntry();

    int getPanelCount();

    String getActivePanelPathString();

    int getCurrentIndex();

    FileEntry[] getActivePanelItems();

    void refresh();

    boolean isActivePanelArchive();

    void reset();

    String getSearchPath();

    void setSearchPath(String query);

    // Older names that callers still use.

    default int getCurrentFolderId() {
        return getCurrentIndex();
    }

    /**
     * Number of selected entries in the panel's location; 0 when the panel has none.
     */
    default int getSelectedCount(int panel) {
        // A null handler for the panel gives 0 rather than a NullPointerException.
        FileManager manager = getPanelHandler(panel);
        return manager == null ? 0 : manager.getSelectionCount();
    }

    /**
     * Only forwards the query to setSearchPath.
     */
    default void pushPath(String query) {
        setSearchPath(query);
    }

    /**
     * getClipboard and getPendingTask both return getCurrentEntry, so they always give the same
     * result as it.
     */
    default Timestamped getClipboard() {
        return getCurrentEntry();
    }

    default Timestamped getPendingTask() {
        return getCurrentEntry();
    }

    default int getManagerCount() {
        return getPanelCount();
    }

    default FileManager getManager(int panel) {
        return getPanelHandler(panel);
    }
}
