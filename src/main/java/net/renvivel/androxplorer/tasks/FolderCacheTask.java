/*
 * Creates a folder named relative to the view's path, if it does not exist yet, and records it in
 * the directory cache as a background task. The target is first mapped to its local path. When the
 * result is a directory, the view is marked cached and gets a parent FileItem attached and stored
 * for the current panel. For non-SMB paths, the cache statistics for the view's path are then
 * updated in CacheRegistry, or a scan is queued when no entry exists. A true result makes the
 * current fragment refresh the view's path.
 */
package net.renvivel.androxplorer.tasks;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.fileops.FileItem;
import net.renvivel.androxplorer.icons.FileIconResolver;
import net.renvivel.androxplorer.services.AXDirectoryCacheService;
import net.renvivel.androxplorer.services.CacheEntry;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

public class FolderCacheTask extends BaseTask<String, Void, Boolean> {

    private FileManager view;

    public FolderCacheTask(AndroXplorerApp app, FileManager fview) {
        super(app);
        this.view = fview;
    }

    public Boolean scanFolder(String... args) {
        // args must hold at least one element; the first is taken relative to the view's path.
        String path = args[0];
        ExplorerFile file = new ExplorerFile(view.getPath(), path);

        String l_root = PathUtils.resolveLocalPath(file.getAbsolutePath());
        // SMB roots get a trailing separator before the comparison below.
        if (FileUtils.isSmbPath(l_root) && !l_root.endsWith(FileUtils.separator)) {
            l_root += FileUtils.separator;
        }

        // When the local path differs from the absolute path, ignoring case, the file is rebuilt
        // from the local path.
        if (l_root.compareToIgnoreCase(file.getAbsolutePath()) != 0) {
            file = new ExplorerFile(l_root, "");
        }

        Boolean retVal = false;

        // the new folder is created here; an existing one is taken as it is
        if (!file.exists()) {
            // The outcome is judged by the isDirectory check that follows, so a failed mkdir
            // yields false.
            file.mkdir();
        }

        if (file.isDirectory()) {
            // A cache mark of 1 keeps DirectoryListTask from forcing a reload on account of the
            // mark, which it does while the mark is 0.
            view.setCacheMark(1);

            // cache add parent folder
            FileItem fathercache = null;
            int themeColor = FileIconResolver.iconForEntry(file, app);

            // The parent record is built from the folder's own absolute path.
            ExplorerFile myFather = new ExplorerFile((file.getAbsolutePath()), "");
            fathercache = new FileItem(myFather, themeColor);

            final int pstate = app.getPanelState().getCurrentIndex();

            view.attachParent(fathercache, app, pstate);

            view.setTimestamp(-1L);

            view.storeParent(pstate, fathercache);

            // SMB paths return here, after the view is updated but before any cache registry
            // change.
            if (FileUtils.isSmbPath(view.getPath())) {
                return true;
            }

            // augment the existing cache stats
            long crc = Crc64.computeCrc64(view.getPath());

            CacheEntry ce = CacheRegistry.find(crc, -1L);
            if (ce != null) {
                ce.lastModified = view.getLastModified();
                ce.childCount = view.getItemCount();
                ce.localSize = view.getTotalSize();
                ++ce.scanCount;
                long flen = view.getPeakSize();
                // peakSize only ever grows; the other fields are overwritten with the view's
                // current values.
                if (flen > ce.peakSize) {
                    ce.peakSize = flen;
                }
                ce.queueAction(1, 0L);
                CacheRegistry.store(crc, ce);
            } else {
                AXDirectoryCacheService.queueScan(app.getBackgroundContext(), true, view.getPath(), "", 3);
            }

            // finally add the actual folder record to the global cache
            crc = Crc64.computeCrc64(fathercache.getPath());
            // ce may be null here when the scan was queued instead.
            CacheRegistry.addRecord(crc, 0L, fathercache.getCacheInfo(), 0, 0, 0L, ce);

            retVal = true;
        }

        return retVal;
    }

    @Override
    public Boolean doInBackground(String... params) {
        return scanFolder(params);
    }

    @Override
    public void onCancelled() {
    }

    public void showResult(Boolean result) {
        // Nothing is refreshed when the activity or its current fragment is missing.
        if (result) {
            AndroXplorerHomeActivity ctx = (AndroXplorerHomeActivity) app.getBackgroundContext();
            if (ctx == null) {
                return;
            }
            BrowserListener presenter = ctx.getCurrentFragment();
            if (presenter == null) {
                return;
            }
            presenter.refreshFolder(view.getPath());
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        showResult(result);
    }

    public void updateProgress(Void... progress) {

    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(Void... progress) {
        updateProgress(progress);
    }
}
