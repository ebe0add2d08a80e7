/*
 * Renames the file selected in a file list on a background thread and patches the list in place.
 * The selection index is fixed when the task is built, and performRename renames the entry at that
 * index and builds a fresh list item for the new path. It also moves directory cache data to the
 * new key and queues media scans. Then onPostExecute asks the current browser fragment to reload
 * the list's folder when the rename returned true.
 */
package net.renvivel.androxplorer.tasks;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.FileItem;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.icons.FileIconResolver;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.media.MediaScanHelper;
import net.renvivel.androxplorer.services.AXMediaScanService;
import net.renvivel.androxplorer.services.CacheHolder;
import net.renvivel.androxplorer.services.MediaCacheSession;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

public class RenameTask extends BaseTask<String, Void, Boolean>
{
    private int position;
    private FileManager fileList;
    
    public RenameTask(final AndroXplorerApp app, final FileManager fileList) {
        super(app);
        this.fileList = fileList;
        // Captured once here, so later selection changes do not alter which entry is renamed and
        // replaced.
        this.position = fileList.getSelectedIndex();
    }
    
    /**
     * params[0] is the new name, placed in the list's current folder. Returns false when the entry
     * is gone or the name equals the old one exactly, so a change only in case still renames. Once
     * the names differ it returns true, whether or not the renamed file exists afterwards.
     */
    public Boolean performRename(final String... params) {
        final String value = params[0];
        final FileEntry file = this.fileList.getEntry(this.position);
        if (file == null) {
            return false;
        }
        final ExplorerFile ff = new ExplorerFile(file.getPath());
        if (ff.isDirectory()) {
            // The registry entry keyed by the CRC-64 of the old path is dropped before the rename,
            // since the directory will no longer be at that path.
            DirectoryRegistry.remove(Crc64.computeCrc64(file.getPath()));
        }
        if (value.compareTo(file.getName()) != 0) {
            ExplorerFile tmpfle = new ExplorerFile(this.fileList.getPath(), value);
            final String newName = PathUtils.resolveLocalPath(tmpfle.getPath());
            // If resolving the joined path gives anything other than the same path ignoring case,
            // the resolved path becomes the rename target.
            if (newName.compareToIgnoreCase(tmpfle.getPath()) != 0) {
                tmpfle = new ExplorerFile(newName, "");
            }
            ff.rename(tmpfle);
            if (tmpfle.exists()) {
                final int iconId = FileIconResolver.iconForEntry(tmpfle, this.app);
                final int defaultIconId = ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT, this.app.getPanelStateProvider().getThemeName());
                final FileItem fs = new FileItem(tmpfle, iconId);
                // Only icons that differ from the theme's default icon are flagged as custom.
                if (iconId != defaultIconId) {
                    fs.setCustomIcon(true);
                }
                final String mimeType = MimeTypeHelper.getMimeType(tmpfle.getPath());
                fs.setMimeType(mimeType);
                FileUtils.updateFileAction(fs, mimeType, app.getBackgroundContext());
                // When a directory stays a directory, any media cache entry stored under the old
                // id with the old modification time is moved to the CRC-64 of the new path. The
                // item also keeps the old entry's MIME type instead of the one looked up from the
                // new name.
                if (file.isDirectory() && fs.isDirectory()) {
                    final long newCacheKey = Crc64.computeCrc64(fs.getPath());
                    final MediaCacheSession session = CacheHolder.getSession();
                    if (session != null &&
                            session.hasEntry(file.getId(), file.getLastModified())) {
                        session.updateEntry(file.getId(), newCacheKey, fs.getLastModified());
                    }
                    fs.setCrc(newCacheKey);
                    fs.setMimeType(file.getMimeType());
                }
                // The new item replaces the old one at the same index instead of the whole list
                // being reloaded.
                this.fileList.replaceEntry(this.position, fs);
                this.fileList.setTimestamp(-1L);
                if (MimeTypeHelper.isMediaFile(tmpfle.getPath())) {
                    // Only media files that exist and are not on SMB are queued, but a scan is
                    // requested for every renamed media file.
                    if (tmpfle.exists() && !tmpfle.isSmb()) {
                        AXMediaScanService.enqueueEntry(tmpfle, mimeType);
                    }
                    AXMediaScanService.requestScan(app.getBackgroundContext());
                }
            }
            MediaScanHelper.sendMountBroadcast(this.app.getBackgroundContext());
            return true;
        }
        return false;
    }
    
    @Override
    public Boolean doInBackground(final String... params) {
        return performRename(params);
    }
    
    public void ignoreProgress(final Void... values) {
    }
    
    public void refreshOnSuccess(final Boolean success) {
        if (success) {
            final AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity)this.app.getBackgroundContext();
            if (activity != null) {
                final BrowserListener browser = activity.getCurrentFragment();
                if (browser != null) {
                    browser.refreshFolder(this.fileList.getPath());
                }
            }
        }
    }
    
    @Override
    public void onPostExecute(final Boolean result) {
        refreshOnSuccess(result);
    }
    
    @Override
    public void onCancelled() {
    }
    
    @Override
    public void onPreExecute() {
    }
    
    @Override
    public void onProgressUpdate(final Void... values) {
        ignoreProgress(values);
    }
}
