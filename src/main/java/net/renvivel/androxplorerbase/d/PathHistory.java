package net.renvivel.androxplorerbase.d;

/**
 * The page's side of a listing: a location or a task reports the path it started, loaded,
 * changed or dropped.
 */
public interface PathHistory {
    void onPathSelected(String path);

    void onLoadComplete(String path, int count, boolean restore);

    void onLoadProgress(String path, int[] progress);

    void showLoading(String path);

    void onItemAdded(String path);

    void refreshFolder(String path);

    void onDataChanged(String path);

    void onItemDeleted(String path);
}
