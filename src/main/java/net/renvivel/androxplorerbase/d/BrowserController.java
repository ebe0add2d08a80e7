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
}
