/*
 * Lists a directory into a FileManager view as a background task, with checkRefreshNeeded deciding
 * whether the directory must be reread or whether the cached entries only need re-sorting. A full
 * listing records whether the directory is writable and skips hidden entries unless they are
 * shown. When filtering is on, it also skips entries that fail the filter. It then builds
 * FileItems with icon color, mime type and open action and sorts them by the current panel's
 * settings. Progress values are Integer arrays: -1 starts the loading display, -2 updates the
 * title icon just before listing, and later arrays hold {entries seen, entries shown, total
 * entries}.
 */
package net.renvivel.androxplorer.tasks;

import java.util.Arrays;
import java.util.Vector;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.FileItem;
import net.renvivel.androxplorer.icons.FileIconResolver;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.c.FileComparator;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

public class DirectoryListTask extends BaseTask<Void, Integer, Integer> {

    private FileManager view;
    private String path;
    /**
     * Set either from a fresh listing or from the re-sorted cached entries; it stays null when
     * listing runs out of memory or returns no array.
     */
    private FileEntry[] items;
    private boolean sortReverse = false;
    private int sortKey = 0;
    private boolean filterEnabled;
    private boolean showHidden;
    /**
     * Stays true unless checkRefreshNeeded reused the cached entries; showResult passes it on to
     * the presenter, and only when it is true does it update the view's hidden flag and icon
     * color.
     */
    private boolean reloadNeeded = true;

    public DirectoryListTask(AndroXplorerApp app, boolean enableFilter, FileManager fview) {
        super(app);
        view = fview;
        filterEnabled = enableFilter;
        // The path is read here and may be replaced by onPreExecute or by the root fallback in
        // checkRefreshNeeded.
        path = view.getPath();
    }

    public Integer listDirectory(Void... params) {

        if (!checkRefreshNeeded()) {
            // When no reread is needed, the view's count is returned and items already holds the
            // cached entries re-sorted by checkRefreshNeeded.
            return view.getItemCount();
        }

        publishProgress(new Integer[]{-1, 0, 0});
        int count = 0;
        int dircount = 0;
        int filecount = 0;
        ExplorerFile[] dirContents;
        try {
            // load up all the file and folder records.
            ExplorerFile dir = new ExplorerFile(path, "");

            if (dir.isRootPath()) {
                // we may be dealing with a root path which can be weird.
                // so we probe by creating a file here to test whether
                // we are read only or not.
                ExplorerFile f = new ExplorerFile(path, ".probe");

                // An existing .probe file counts as writable only if it can be deleted, so this
                // test removes it.
                if (f.exists()) {
                    if (f.delete() == false) {
                        view.setReadOnly(true);
                    } else {
                        view.setReadOnly(false);
                    }
                } else {
                    if (f.createNewFile() == true) {
                        f.delete();
                        view.setReadOnly(false);
                    } else {
                        view.setReadOnly(true);
                    }
                }

            } else {
                if (dir.canWrite()) {
                    view.setReadOnly(false);
                } else {
                    view.setReadOnly(true);
                }
            }

            publishProgress(new Integer[]{-2, 0, 0});
            dirContents = dir.listFiles();
        } catch (OutOfMemoryError ex) {
            // Running out of memory while probing or listing shows a toast and returns 0, leaving
            // items unset.
            showToast(app.getString(R.string.error_out_of_memory));
            return 0;
        }

        if (isCancelled()) {
            return 0;
        }

        if (dirContents != null) {
            // dircount is the total number of entries, files and folders alike, and is sent as the
            // third progress value.
            dircount = dirContents.length;

            Vector<FileEntry> visibleThings = new Vector<FileEntry>();
            for (ExplorerFile currentFile : dirContents) {
                filecount++;

                if (isCancelled()) {
                    // Cancellation inside the loop returns null, unlike the 0 returned by the
                    // earlier check.
                    return null;
                }

                // skip over files and folders that don't match our filter.
                FileItem display = null;

                if ((showHidden || !currentFile.isHidden()) && (!filterEnabled || currentFile.matchesFilter())) {
                    ++count;
                    // For example, the 5th entry seen, 3rd shown, in a directory of 12 entries
                    // publishes {5, 3, 12}.
                    publishProgress(new Integer[]{filecount, count, dircount});

                    int themeColor = FileIconResolver.iconForEntry(currentFile, app);
                    int defTheme = ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT, app.getPanelStateProvider().getIconColor());
                    display = new FileItem(currentFile, themeColor);

                    // Nameless entries are dropped after count was already raised, so the shown
                    // count can exceed the final item count.
                    if (display.getName() == null || display.getName().length() == 0) {
                        continue;
                    }

                    // An icon color other than the default theme color marks the entry as having a
                    // custom icon.
                    if (themeColor != defTheme) {
                        display.setCustomIcon(true);
                    }

                    if (FileUtils.isSameAsExternalRoot(currentFile.getAbsolutePath())) {
                        display.setDisplayName(app.getString(R.string.sdcard));
                    }

                    String mime = MimeTypeHelper.getMimeType(currentFile.getAbsolutePath());
                    display.setMimeType(mime);
                    FileUtils.updateFileAction(display, mime, app.getBackgroundContext());
                    visibleThings.add(display);
                }
            }

            FileEntry[] combined = new FileEntry[visibleThings.size()];
            visibleThings.toArray(combined);
            Arrays.sort(combined, new FileComparator(sortKey, sortReverse));
            items = combined;
            view.setTimestamp(-1L);
            return items.length;
        }
        return 0;
    }

    @Override
    public Integer doInBackground(Void... params) {
        return listDirectory(params);
    }

    @Override
    public void onCancelled() {
        view.setLoading(false);
        BrowserListener presenter = getFileListView();
        if (presenter != null) {
            presenter.onItemDeleted(path);
        }
    }

    public void showResult(Integer result) {
        view.setLoading(false);
        view.setItems(items);
        BrowserListener presenter = getFileListView();
        if (presenter != null) {
            // Storing the settings the list was built with lets the next checkRefreshNeeded detect
            // when they change.
            if (reloadNeeded) {
                view.setShowHidden(app.getPanelStateProvider().isShowHidden());
                view.setIconTheme(app.getPanelStateProvider().getIconColor());
            }
            presenter.onLoadComplete(path, result, reloadNeeded);
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        showResult(result);
    }

    public void updateProgress(Integer... progress) {
        BrowserListener presenter = getFileListView();
        if (presenter != null && progress != null) {
            // Codes -1 and -2 trigger their extra action, and every array, codes included, is
            // still forwarded to onLoadProgress.
            if (progress[0] == -1) {
                presenter.showLoading(path);
            } else if (progress[0] == -2) {
                AndroXplorerHomeActivity ctx = (AndroXplorerHomeActivity) app.getBackgroundContext();
                if (ctx != null) {
                    ctx.updateTitleIcon(app.getPanelState().getCurrentIndex());
                }
            }
            int len = progress.length;
            int[] progValues = new int[len];
            for (int i = 0; i < len; ++i) {
                progValues[i] = progress[i];
            }
            presenter.onLoadProgress(path, progValues);
        }
    }

    @Override
    public void onPreExecute() {
        view.setLoading(true);
        // Only an empty view shows the loading display up front, after refreshing path from the
        // view.
        if (view.getItemCount() == 0) {
            BrowserListener presenter = getFileListView();
            if (presenter != null) {
                path = view.getPath();
                presenter.showLoading(path);
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    public boolean checkRefreshNeeded() {

        // The settings are read first so that the cached-entries branch sorts with the current
        // values.
        showHidden = app.getPanelStateProvider().isShowHidden();
        final int pstate = app.getPanelState().getCurrentIndex();
        sortKey = app.getPanelStateProvider().getSortMode(pstate);
        sortReverse = app.getPanelStateProvider().isSortReversed(pstate);

        ExplorerFile dir = new ExplorerFile(path, "");
        if (!dir.exists()) {
            // the requested path is gone: fall back to a root location
            path = PathUtils.findRootLocation(path);

            // The view is re-keyed by the CRC-64 of the fallback path and registered again, and
            // the panel state follows the new path before a full reload.
            view.setPathId(Crc64.computeCrc64(path));
            view.setCurrentPath(path);
            DirectoryRegistry.register(view);
            app.getPanelState().setPath(path);
            app.getPanelState().updateActiveLastLocalPath();
            return true;
        } else {
            // A cache mark of 0, an empty view or an unknown (zero) modification time on either
            // side forces a reload.
            if (view.getCacheMark() == 0) {
                return true;
            }

            final int count = view.getItemCount();
            if (count == 0) {
                return true;
            }

            long dirmod = dir.lastModified();
            long fvmod = view.getLastModified();
            if (dirmod == 0 || fvmod == 0) {
                return true;
            }

            // Any difference between the directory's and the view's modification times forces a
            // reload.
            if (dirmod != fvmod) {
                return true;
            }

            if (view.isShowHidden() == app.getPanelStateProvider().isShowHidden() && view.getIconTheme().equals(app.getPanelStateProvider().getIconColor())) {
                // the cached items are still current, only re-sort them
                if (count > 0) {
                    items = view.getEntries();
                    FileComparator fc = new FileComparator(sortKey, sortReverse);
                    Arrays.sort(items, fc);
                }
                // Cached entries are reused only when the hidden flag and icon color also match;
                // false then skips the listing.
                reloadNeeded = false;
            } else {
                return true;
            }
        }

        return false;
    }
}
