package net.renvivel.androxplorerbase.d;

import java.util.List;

/**
 * Read view of a listed directory. Position-based getters, swapItems and removeAt take list
 * indexes.
 */
public interface FileListState {
    int getCount();

    int getSortKeyAt(int index);

    int indexOfPath(String path);

    void swapItems(int index1, int index2);

    boolean containsAll(String[] names);

    void removeAt(int index);

    boolean isEmpty();

    int getFlagAt(int index);

    String getCurrentPath();

    String getLabel();

    String getPathAt(int index);

    boolean isSelectedAt(int index);

    String getTitle();

    boolean isDirectoryAt(int index);

    List getItems();

    boolean isRoot();

    boolean isActive();

    boolean hasSelection();

    boolean canGoBack();

    boolean canGoForward();

    boolean isDirty();

    boolean isLoaded();

    void clear();

    boolean isReady();

    boolean isRefreshing();

    boolean isChanged();

    boolean isSorted();
}
