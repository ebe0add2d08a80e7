package net.renvivel.androxplorerbase.d;

import android.os.Bundle;

import net.renvivel.androxplorerbase.c.SelectedPath;

/**
 * Drives panel navigation. saveState and restoreState both use a Bundle; the three-argument
 * navigateTo adds a mode and a select flag.
 */
public interface BrowserController {
    FileManager getFileManager();

    void setMode(int value);

    void restoreState(Bundle state);

    void navigateTo(String path);

    void navigateTo(String path, int mode, boolean select);

    void applySettings(SettingsStore settings);

    String getCurrentPath();

    void saveState(Bundle outState);

    void setCurrentPath(String path);

    void refresh();

    void addPath(String path);

    String getCurrentTitle();

    void showMessage(String message);

    String getRootPath();

    FileManager getFileManagerAt(int index);

    void dismissPanel();

    String getDefaultPath();

    String getLabelAt(int index);

    int getStatusAt(int index);

    FileManager getActiveManager();

    Timestamped getTimestampSource();

    int getCount();

    String getSourceTitle();

    int getCurrentIndex();

    SelectedPath[] getSelectedPaths();

    void clearSelection();

    boolean isMultiSelect();

    void reset();
}
