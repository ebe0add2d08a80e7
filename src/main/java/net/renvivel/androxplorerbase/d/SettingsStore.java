package net.renvivel.androxplorerbase.d;

import net.renvivel.androxplorerbase.b.ConflictAction;
import net.renvivel.androxplorerbase.task.TaskState;

/**
 * getSortMode and isSortDescending have the same types as FileComparator's two constructor
 * arguments.
 */
public interface SettingsStore {
    void resetSettings();

    int getIconSize();

    String getSortOrder();

    String getLastPath();

    String getStartPath();

    String getHomePath();

    boolean isShowHidden();

    boolean isShowSystem();

    void setLastPath(String path);

    void setDefaultAction(ConflictAction action, boolean persist);

    TaskState getTaskState();

    void setShowHidden(boolean value);

    void save();

    String getCustomPath();

    String getExternalPath();

    String getSdPath();

    String getTempPath();

    int getSortMode();

    int getColumnCount();

    boolean isSortDescending();

    boolean isUseGrid();

    void flush();

    long getCacheTime();

    boolean isEnabled();
}
