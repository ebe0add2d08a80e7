/*
 * Each panel keeps its own sort and view settings, read and toggled by panel index. Theme,
 * navigation, search and storage settings are global. The defaults at the end map older names onto
 * current getters, several of them onto the same one.
 */
package net.renvivel.androxplorerbase.d;

import java.util.List;

/**
 * The file-list settings (AppPreferences): per-panel sort and view style, theme and paths. The
 * int arguments are panel indexes.
 */
public interface FileListState {
    int getItemActionIcon();

    int getSortMode(int panel);

    int getThemeId(String theme);

    void setSortField(int order, int panel);

    boolean isReady(String[] paths);

    void toggleViewMode(int panel);

    boolean isPreviewEnabled();

    int getViewMode(int panel);

    String getBackupDir();

    String getStoragePath();

    String getSortLabel(int panel);

    boolean isSortAscending(int panel);

    String getIconColor();

    boolean toggleSortOrder(int panel);

    List getIconColors();

    boolean isNavigationEnabled();

    boolean isDarkTheme();

    boolean isAnimationHidden();

    boolean isGridEnabled();

    boolean isRecycleBinEnabled();

    boolean isShowHidden();

    boolean isUseRegex();

    void toggleNavigation();

    boolean isMatchCase();

    boolean isClearSearchHistory();

    boolean isNavigationShown();

    boolean isPanelVisible();

    boolean isLightTheme();

    boolean isAnimationEnabled();

    boolean isSortReversed(int panel);

    // Older names that callers still use.

    default boolean useFadeTransitions() {
        return isAnimationEnabled();
    }

    /**
     * Returns the view mode value itself as the column count.
     */
    default int getColumnCount(int panel) {
        return getViewMode(panel);
    }

    /**
     * The theme name is whatever getIconColor returns.
     */
    default String getThemeName() {
        return getIconColor();
    }

    default int getThemeResource(String theme) {
        return getThemeId(theme);
    }

    /**
     * isSearchHistoryDisabled and shouldClearSearchHistory both return isClearSearchHistory, so
     * they always agree.
     */
    default boolean isSearchHistoryDisabled() {
        return isClearSearchHistory();
    }

    default boolean shouldClearSearchHistory() {
        return isClearSearchHistory();
    }

    /**
     * getOptionalStorageCard and getSdPath both return getStoragePath.
     */
    default String getOptionalStorageCard() {
        return getStoragePath();
    }

    default String getSdPath() {
        return getStoragePath();
    }
}
