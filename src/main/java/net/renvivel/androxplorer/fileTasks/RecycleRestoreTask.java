/*
 * Moves items out of the recycle folder back to their original paths, then updates the in-memory
 * directory listings and caches so the browser shows the change. runInBackground first makes sure
 * the recycle folder exists and stores it as sourcePath. removeProcessedItems then walks the
 * queued entries and calls moveItem for each: a single file is renamed or copied, while a
 * directory tree is walked depth first with parallel stacks and the emptied source directories are
 * deleted bottom-up. Restored files reach their new parent's listing through registerRestoredFile,
 * and recycle entries leave theirs through removeItem; both publish integer codes that
 * onProgressUpdate turns into folder refreshes on the UI thread. Conflicts use the shared
 * overwrite mode, which goes back to ask after each decision unless applyOverwriteToAll is set.
 */
package net.renvivel.androxplorer.fileTasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Stack;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.FileItem;
import net.renvivel.androxplorer.fileops.ItemEntry;
import net.renvivel.androxplorer.icons.FileIconResolver;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorer.services.AXDirectoryCacheService;
import net.renvivel.androxplorer.services.AXMediaScanService;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.notification.NotificationItem;
import net.renvivel.androxplorerbase.b.ConflictAction;
import net.renvivel.androxplorerbase.task.TaskState;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

public class RecycleRestoreTask extends ProgressTask {

    /**
     * Parent directory that removeItem last removed an entry from; it is refreshed when the
     * errorReadOnly code arrives.
     */
    private String lastRefreshDir = "";
    /**
     * Parent directory of the last file registerRestoredFile saw; it is refreshed for the errorIo
     * and errorCancelled codes.
     */
    private String lastRestoreDir = "";
    /**
     * Listing that each successfully restored entry is removed from.
     */
    private FileManager dataList;

    public RecycleRestoreTask(AndroXplorerApp application, FileManager fileList) {
        super(application);
        this.dataList = fileList;
        progressType = ProgressType.PROGRESS_RESTORE_RECYCLE;
    }

    /**
     * Creates the item's original parent directory if it is missing and records it as
     * destinationPath, which finishTask and onRunFinished report to the listener. For example,
     * "/sdcard/docs/a.txt" yields "/sdcard/docs". Returns false when the path has no parent or
     * mkdirs fails.
     */
    private boolean ensureParentExists(ItemEntry item) {
        boolean success = false;
        String itemPath = item.getPath();
        File dir = new File(itemPath);
        File parent = dir.getParentFile();
        if (parent != null && (parent.exists() || parent.mkdirs())) {
            destinationPath = parent.getPath();
            success = true;
        }
        return success;
    }

    /**
     * Resets the counters, then restores each queued entry in order and stops at the first null
     * entry, so later entries stay untouched. Each entry that moves is dropped from dataList and
     * from its recycle listing, the errorNoSpace code is published to refresh the recycle views,
     * and a directory cache scan is queued for the restored location.
     */
    private void removeProcessedItems() {
        processedCount = 0;
        processedBytes = 0;
        for (FileEntry currentItem : (List<FileEntry>) listeners) {
            ItemEntry item = (ItemEntry) currentItem;
            if (item != null) {
                if (moveItem(item)) {
                    dataList.removeEntry(currentItem);
                    removeItem("", item.getRecyclePath());
                    publishProgress(new Integer[]{errorNoSpace});
                    File file = new File(item.getPath());
                    String refreshPath;
                    // A restored directory is scanned itself. A file gets its parent scanned, and
                    // its own path is used when it has no parent.
                    if (file.isDirectory()) {
                        refreshPath = file.getPath();
                    } else {
                        refreshPath = file.getParent();
                        if (refreshPath == null)
                            refreshPath = file.getPath();
                    }
                    AXDirectoryCacheService.queueScan(application.getBackgroundContext(), true, refreshPath, "", 3);
                }
            } else {
                break;
            }
        }
    }

    /**
     * Copies when a rename is not possible. If the target exists, the user may be asked first. In
     * overwrite mode the copy happens unless source and target are the same path; in rename mode
     * the destination is rebuilt from PathUtils.resolveLocalPath; in any other mode nothing is
     * copied and -1 is returned.
     */
    private int transferFile(File sourceFile, File destinationFile) {
        int resultCode = 0;
        boolean performCopy = true;
        if (destinationFile.exists()) {
            requestOverwriteConfirm();
            performCopy = false;
            if (getOverwriteMode() == ConflictAction.AXFO_OVERWRITE) {
                if (!sourceFile.getPath().equals(destinationFile.getPath())) {
                    performCopy = true;
                } else {
                    performCopy = false;
                }
            }
            if (getOverwriteMode() == ConflictAction.AXFO_RENAME) {
                String path = PathUtils.resolveLocalPath(destinationFile.getPath());
                String nameFile = "";
                destinationFile = new File(path, nameFile);
                performCopy = true;
            }
        }
        // Without apply-to-all, the next conflict prompts again.
        if (!this.applyOverwriteToAll) {
            setOverwriteMode(ConflictAction.AXFO_ASK);
        }
        if (performCopy) {
            // copiedBytes and totalBytes track only the current file, while processedBytes keeps
            // growing across the whole task.
            copiedBytes = 0;
            totalBytes = sourceFile.length();
            resultCode = copyFileChannel(sourceFile, destinationFile);
        } else {
            resultCode = -1;
        }
        // copyFileChannel returns 0 on success, so only skipped conflicts and failed copies leave
        // processedCount and the listings unchanged.
        if (resultCode != -1) {
            processedCount++;
            registerRestoredFile(destinationFile);
        }
        return resultCode;
    }

    /**
     * Restores one recycle entry in three steps: gather directories, copy depth first, then delete
     * emptied source directories. Returns false on cancellation, when the parent cannot be
     * prepared, or when the target has no parent. Files that fail to move and directories that
     * cannot be deleted still leave the result true; the latter add a warning.
     */
    private boolean moveItem(ItemEntry dataItem) {
        boolean success = false;
        if (ensureParentExists(dataItem)) {
            String itemPath = dataItem.getPath();
            String sourceDir = dataItem.getRecyclePath();
            File sourceFile = new File(sourceDir);
            File destFile = new File(itemPath);

            // step 1: collect items in a stack
            Stack<File> directoriesStack = new Stack<>();
            // Runs parallel to directoriesStack: each source directory is paired with the
            // destination directory in which its copy is created.
            Stack<String> destinationDirs = new Stack<>();
            // Holds every directory for the cleanup pass in step 3. It starts with a File built
            // only from the item's name, which is a relative path.
            Stack<File> allDirectoriesStack = new Stack<>();
            directoriesStack.clear();
            destinationDirs.clear();
            allDirectoriesStack.clear();

            // Without a destination parent, nothing is moved and the method returns false.
            String destinationParent = destFile.getParent();
            if (destinationParent != null) {
                allDirectoriesStack.push(new File(dataItem.getName()));
                if (sourceFile.isDirectory()) {
                    this.setSourceFile(sourceFile);
                    directoriesStack.push(sourceFile);
                    destinationDirs.push(destinationParent);
                    allDirectoriesStack.push(sourceFile);
                } else {
                    // A plain file is moved at once, so the directory loop below does not run.
                    moveFile(sourceFile, destFile);
                }
                // step 2: parse the stack, depth first.
                while (!directoriesStack.isEmpty()) {
                    if (this.isCancelled()) {
                        return false;
                    }
                    reportProgress();

                    File currentDirectory = directoriesStack.pop();
                    String currentDestDir = destinationDirs.pop();
                    // Each popped directory is removed from the cleanup stack and pushed back only
                    // after its destination is ready. That places it above its parent, so step 3
                    // reaches children before parents. Directories that are skipped stay where
                    // they were.
                    File currentAllDir = currentDirectory;
                    allDirectoriesStack.remove(currentDirectory);
                    File parentDirFile = new File(currentDestDir, "");
                    // When PathUtils.isInside holds for the destination and this source directory,
                    // the directory is skipped with a warning and its contents are not moved.
                    if (PathUtils.isInside(parentDirFile, currentDirectory)) {

                        this.addWarning(this.application.getString(R.string.process_is_parent,
                                        currentDirectory.getPath()),
                                parentDirFile.getName());
                        continue;
                    }
                    // One-element array that prepareDirectory fills with the path it created, or
                    // with currentDestDir when it declines.
                    String[] newPathResult = new String[1];
                    // A declined directory, meaning an existing target with neither overwrite nor
                    // rename chosen, keeps its contents in the recycle folder.
                    if (prepareDirectory(currentDestDir, currentDirectory.getName(), newPathResult)) {
                        allDirectoriesStack.push(currentAllDir);
                        String newPath = newPathResult[0];
                        registerRestoredFile(new File(newPath, ""));
                        File[] subEntries = currentDirectory.listFiles();
                        if (subEntries != null) {
                            // The directory itself counts once, and only when its listing could be
                            // read.
                            processedCount++;
                            // iterate over all entries in the current
                            // directory of the source data items.
                            for (File subEntry : subEntries) {
                                if (this.isCancelled()) {
                                    // user cancelled the job exit loop.
                                    return false;
                                }

                                reportProgress();

                                if (subEntry != null && subEntry.exists()) {
                                    if (subEntry.isDirectory()) {
                                        this.setSourceFile(subEntry);
                                        // collect each directory in the stacks.
                                        directoriesStack.push(subEntry);
                                        destinationDirs.push(newPath);
                                        allDirectoriesStack.push(subEntry);
                                    } else {
                                        // Files go into the directory just created. The progress
                                        // label shows the destination name, not the source name.
                                        String nameFile = subEntry.getName();
                                        File newFile = new File(newPath, nameFile);
                                        this.setSourceFile(newFile);
                                        moveFile(subEntry, newFile);
                                    }
                                }
                            }
                        }
                    }
                }
                // step 3: pop the stack and delete the selection, bottom-up.
                File subParent;
                // Bottom-up cleanup: a directory is deleted only if it is empty after the loop.
                // Non-empty directories stay without a warning.
                while (!allDirectoriesStack.isEmpty()) {
                    subParent = allDirectoriesStack.pop();
                    File[] entries = subParent.listFiles();
                    // A folder left with only its recycle record has the record deleted and is
                    // then listed again.
                    if (entries != null && entries.length == 1
                            && Constants.rcFileName.equals(entries[0].getName())) {
                        // For example, a folder holding only Constants.rcFileName loses that file
                        // and is listed again, so it counts as empty.
                        entries[0].delete();
                        entries = subParent.listFiles();
                    }
                    if (entries == null || entries.length <= 0) {
                        this.setSourceFile(subParent);
                        if (!subParent.delete()) {
                            this.addWarning(
                                    this.application.getString(R.string.process_cant_delete_directory,
                                            subParent.getPath()), subParent.getName());
                        } else {
                            // A deleted directory is evicted from the cache and its registered
                            // listing is dropped, both keyed by the CRC64 of its path.
                            uncacheFile(subParent.getPath());
                            net.renvivel.androxplorer.fileops.DirectoryRegistry.unregister(Crc64
                                    .computeCrc64(subParent.getPath()));
                        }
                    } else {
                        continue;
                    }
                }
                success = true;
            }
        }
        return success;
    }

    /**
     * Uses renameTo when the target is absent. Otherwise it copies and then deletes the source, or
     * it falls back to copying when the rename fails. Only the copy path registers the file in its
     * destination listing, through transferFile. Returns false only when transferFile returns -1,
     * and the source is kept in that case.
     */
    private boolean moveFile(File sourceFile, File destinationFile) {
        boolean success = true;
        if (!destinationFile.exists() && sourceFile.renameTo(destinationFile)) {
            processedBytes += destinationFile.length();
            processedCount++;
        } else {
            int result = transferFile(sourceFile, destinationFile);
            if (result != -1) {
                sourceFile.delete();
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * The cache entry is keyed by the CRC64 of the path, the same key DirectoryRegistry uses.
     */
    private void uncacheFile(String crcPath) {
        CacheRegistry.evict(Crc64.computeCrc64(crcPath));
    }

    /**
     * Called when the task has finished
     */
    @Override
    public void finishTask() {
        // The finished flag is set before anything is reported. The listener, if any, gets the
        // destination path, the processed count and a true result. Queued warnings are shown only
        // when there are some.
        finished = true;
        detachListeners();

        BrowserListener listener = this.getProgressListener();
        if (listener != null) {
            if (items.size() > 0) {
                this.notifyProgress();
            }
            listener.onLoadComplete(getDestinationPath(), processedCount, true);
            if (processedCount > 0) {
                showToast(this.application.getResources().getQuantityString(R.plurals.menu_pasted_items, processedCount, Integer.valueOf(processedCount)));
            }
        }
    }

    /**
     * Runs before the background work starts.
     */
    @Override
    public void onPreExecute() {
        // Marks the start time that getElapsedTime uses in reportProgress.
        markStart();
        AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) this.application.getBackgroundContext();
        if (activity != null)
            activity.setActionsEnabled(true);
    }

    /**
     * Resolves the recycle folder under the album cache path, creates it if needed and stores it
     * as sourcePath, which the errorNoSpace refresh uses. Returns false when the folder is neither
     * a directory nor creatable.
     */
    public boolean ensureAlbumCacheDir() {
        boolean success = false;
        String recyclePath = AXAlbumCacheService.getCachePath(Constants.recycleFolderName);
        File recycleFolder = new File(recyclePath);
        if (recycleFolder.isDirectory() || recycleFolder.mkdirs()) {
            this.sourcePath = recyclePath;
            success = true;
        }
        return success;
    }

    /**
     * Asks the user how to handle an existing target when the overwrite mode
     * is set to ask. Always returns 0.
     *
     * @return
     */
    protected int requestOverwriteConfirm() {
        // In ask mode, publishes errorSkipped, which the UI thread handles with
        // TaskRegistry.cancelActiveTask. It then blocks the background thread in setStateAndWait.
        // Callers read the outcome from getOverwriteMode after it returns, never from the return
        // value.
        if (this.getOverwriteMode() == ConflictAction.AXFO_ASK) {
            {
                this.setState(TaskState.WAIT_OVERWRITE);
                this.publishProgress(new Integer[]{errorSkipped});
                this.setStateAndWait(TaskState.WAIT_OVERWRITE);

                int userOption = 0;
                return userOption;
            }
        }
        return 0;
    }

    /**
     * Copies in chunks of up to 65536 bytes with FileChannel.transferTo and checks for
     * cancellation after each chunk. For example, a 150000-byte file goes as 65536, 65536 and
     * 18928 bytes. An empty file skips the loop and leaves an empty target. Returns 0 on success;
     * it returns -1 on cancellation, with the partial target deleted, or on an I/O error, with a
     * warning added.
     */
    protected int copyFileChannel(File sourceFile, File destFile) {
        String fileName = sourceFile.getName();
        int result = 0;
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            long count = 0;
            long size = source.size();
            long maxBytes = 65536;

            if (size > maxBytes) {
                count = maxBytes;
            } else
                count = size;

            long bytesCopied = 0;

            while (bytesCopied < size) {
                // transferTo may move fewer bytes than asked, so the position advances by the
                // count it actually returns.
                long bytes = source.transferTo(bytesCopied, count, destination);
                bytesCopied += bytes;
                processedBytes += bytes;
                copiedBytes += bytes;

                if (this.isCancelled()) {
                    this.addWarning(this.application.getString(R.string.process_canceled),
                            fileName);
                    destFile.delete();
                    source.close();
                    destination.close();
                    return -1;
                }
                this.reportProgress();
            }
            source.close();
            destination.close();
        } catch (FileNotFoundException e) {
            this.addWarning(this.application.getString(R.string.process_file_not_found_exception),
                    fileName);
            result = -1;
        } catch (IOException e) {
            this.addWarning(this.application.getString(R.string.process_IO_exception), fileName);
            result = -1;
        } finally {
            FileUtils.closeQuietly(source);
            FileUtils.closeQuietly(destination);
        }
        return result;
    }

    /**
     * Moves the queued items out of the recycle folder.
     *
     * @param params The parameters of the task.
     * @return false if the recycle folder is not available, true otherwise.
     */
    public Boolean runInBackground(Void... params) {
        // The result is false only when the recycle folder is missing; per-item failures do not
        // change it.
        Boolean result = true;
        if (!ensureAlbumCacheDir())
            return false;
        removeProcessedItems();
        return result;
    }

    /**
     * Sets the two progress labels: the name, and the parent path or "" when there is no parent.
     */
    protected void setSourceFile(File f) {
        this.secondaryText = f.getName();
        String parentName = f.getParent();
        if (parentName == null)
            parentName = "";
        this.primaryText = parentName;
    }

    /**
     * Unless a stop was requested, a media scan is started. The listener then gets the result and
     * refreshes the recycle root. The home activity's recycle list is updated only when something
     * was processed.
     */
    public void onRunFinished(Boolean result) {
        detachListeners();
        if (!this.isStopRequested()) {
            {
                AXMediaScanService.requestScan(this.application.getBackgroundContext());
            }
        }
        BrowserListener listener = this.getProgressListener();
        if (listener != null) {
            if (items.size() > 0) {
                this.notifyProgress();
            }
            listener.onLoadComplete(getDestinationPath(), processedCount, result);
            // request list refresh in the browser.
            listener.refreshFolder(Constants.recycleRootPath);

            if (processedCount > 0) {
                showToast(this.application.getResources().getQuantityString(R.plurals.menu_restored_items, processedCount, Integer.valueOf(processedCount)));
                AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) this.application.getBackgroundContext();
                if (activity != null)
                    activity.updateFileList(Constants.recycleScheme, processedCount, true);
            }
        }
    }

    /**
     * Strips user info from SMB paths in both strings before queueing the warning. A null title
     * drops the warning entirely. Queued items are shown by notifyProgress.
     */
    protected void addWarning(String primary, String secondary) {
        String finalTitle = primary;
        if (FileUtils.isSmbPath(primary)) {
            finalTitle = FileUtils.removeUserInfo(finalTitle);
        }
        String finalMsg = secondary;
        if (FileUtils.isSmbPath(secondary)) {
            finalMsg = FileUtils.removeUserInfo(finalMsg);
        }

        if (finalTitle != null) {
            long now = net.renvivel.androxplorerbase.util.TimeUtils.nowMillis();
            NotificationItem item = new NotificationItem(R.drawable.ic_action_attention, finalTitle, finalMsg, now);
            items.add(item);
        }
    }

    /**
     * Handles a published progress value.
     *
     * @param values
     */
    public void onProgressUpdate(Integer... values) {
        // Maps codes published from the background thread to UI actions. Only the first value is
        // read.
        int value = values[0];
        BrowserListener listener = this.getProgressListener();
        // Published once by reportProgress after the first second of work, to open the progress
        // manager.
        if (value == errorDenied) {
            AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) this.application.getBackgroundContext();
            if (activity != null) {
                activity.openProgressManager();
            }
        } else if (value == errorSkipped) {
            TaskRegistry.cancelActiveTask();
        } else if (value == errorCancelled) {
            if (listener != null) {
                // Navigate the list to the source of the restored file.
                listener.refreshFolder(lastRestoreDir);
            }
        } else if (value == errorNoSpace) {
            if (listener != null) {
                listener.refreshFolder(this.sourcePath);
                listener.refreshFolder(Constants.recycleScheme);
            }
        } else if (value == errorIo) {
            if (listener != null) {
                // Refresh the list on which a file has been restored.
                listener.refreshFolder(this.lastRestoreDir);
            }
        } else if (value == errorReadOnly) {
            if (listener != null)
                listener.refreshFolder(lastRefreshDir);
        }

    }

    /**
     * Prepares currentDestDir/fileName for a restored directory. With no conflict, or in overwrite
     * mode, the directory is created or reused. In rename mode the first free name is used, so an
     * existing "Photos" becomes "Photos1". Any other mode returns false with result[0] set to
     * currentDestDir.
     */
    protected boolean prepareDirectory(String currentDestDir, String fileName, String[] result) {
        boolean shouldCreate = true;
        if (targetExists(currentDestDir, fileName)) {
            if (getOverwriteMode() == ConflictAction.AXFO_OVERWRITE) {
                shouldCreate = true;
            } else if (getOverwriteMode() == ConflictAction.AXFO_RENAME) {
                // resolve the file name
                shouldCreate = true;
                String newName = uniqueName(currentDestDir, fileName);
                fileName = PathUtils.resolveLocalPath(newName);

            } else {
                shouldCreate = false;
            }
        }
        if (!this.applyOverwriteToAll) {
            setOverwriteMode(ConflictAction.AXFO_ASK);
        }
        File file = new File(currentDestDir, fileName);
        if (shouldCreate) {
            // The mkdir result is not checked, so an existing directory is reused in overwrite
            // mode.
            file.mkdir();
            result[0] = file.getPath();
        } else {
            result[0] = currentDestDir;
        }
        return shouldCreate;
    }

    /**
     * Fires only once: after 1000 ms the aborted flag stops any further errorDenied codes.
     */
    protected void reportProgress() {
        if (getElapsedTime() > 1000 && !this.aborted) {
            publishProgress(new Integer[]{errorDenied});
            this.aborted = true;
        }
    }

    /**
     * Besides testing for the target, it prompts the user when the target exists.
     */
    protected boolean targetExists(String destDir, String fileName) {
        File file = new File(destDir, fileName);
        boolean exists = file.exists();
        if (exists)
            requestOverwriteConfirm();
        return exists;
    }

    /**
     * Appends 1, 2 and so on to the whole name, extension included. For example, "a.txt" becomes
     * "a.txt1", then "a.txt2".
     */
    protected String uniqueName(String destDir, String fileName) {
        File file = new File(destDir, fileName);
        int index = 1;
        String newName = fileName;
        while (file.exists()) {
            newName = fileName + Integer.toString(index);
            file = new File(destDir, newName);
            ++index;
        }
        return newName;
    }

    /**
     * Adds an existing file to the listing registered under the CRC64 of its parent path, and
     * publishes errorIo only when such a listing exists. lastRestoreDir is set even when it does
     * not. Non-directory media files on non-SMB paths are queued for a media scan.
     */
    protected void registerRestoredFile(File file) {
        boolean success = false;
        String crcPath = "";
        int color;

        if (file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                crcPath = parent.getPath();
            }
            lastRestoreDir = crcPath;
            FileManager dataList = DirectoryRegistry.lookup(net.renvivel.androxplorerbase.util.Crc64.computeCrc64(crcPath));
            if (dataList != null) {
                int iconType = FileIconResolver.iconForFile(file, application);
                color = ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT,
                        this.application.getPanelStateProvider().getIconColor());
                FileItem item = new FileItem(file, iconType);
                if (!file.isDirectory()) {
                    String mimeType = MimeTypeHelper.getMimeType(file.getPath());
                    item.setMimeType(mimeType);
                    FileUtils.updateFileAction(item, mimeType, this.application.getBackgroundContext());
                    if (!FileUtils.isSmbPath(file.getPath()) && MimeTypeHelper
                            .isMediaMimeType(mimeType)) {
                        AXMediaScanService.enqueueFile(file, mimeType);
                    }
                }
                // The icon type is compared with the default themed colour value; when they
                // differ, the item is marked as having a custom icon.
                if (iconType != color) {
                    item.setCustomIcon(true);
                }
                dataList.addItem(item, true);
                success = true;
            }
        }
        if (success) {
            publishProgress(new Integer[]{errorIo});
        }
    }

    /**
     * Removes itemPath from the listing for dir, or from its parent's listing when dir is empty.
     * Archive paths and paths accepted by MimeTypeHelper.isAxkfFile also lose their own registered
     * listing. When a listing is found, lastRefreshDir is set and errorReadOnly is published.
     */
    public void removeItem(String dir, String itemPath) {
        String crcPath;
        if (MimeTypeHelper.archiveType(itemPath, "") > 0
                || MimeTypeHelper.isAxkfFile(itemPath)) {
            crcPath = itemPath;
            net.renvivel.androxplorer.fileops.DirectoryRegistry.unregister(Crc64.computeCrc64(crcPath));
        }
        if (dir.length() != 0) {
            crcPath = dir;
        } else {
            File file = new File(itemPath);
            File parentFile = file.getParentFile();
            if (parentFile == null)
                return;
            crcPath = parentFile.getPath();
        }

        FileManager fileList = net.renvivel.androxplorer.fileops.DirectoryRegistry.lookup(net.renvivel.androxplorerbase.util.Crc64.computeCrc64(crcPath));
        if (fileList != null) {
            fileList.removePath(itemPath);
            this.lastRefreshDir = crcPath;
            crcPath = itemPath;
            net.renvivel.androxplorer.fileops.DirectoryRegistry.unregister(Crc64.computeCrc64(crcPath));
            this.publishProgress(new Integer[]{errorReadOnly});
        }
    }

    @Override
    public void tickProgress() {
    }

    /**
     * These bridges let the generic task base call the typed methods by casting the arrays.
     */
    @Override
    public void onProgressUpdate(Object... values) {
        onProgressUpdate((Integer[]) values);
    }

    @Override
    public Object doInBackground(java.lang.Object... params) {
        return runInBackground((Void[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        onRunFinished((Boolean) result);
    }
}
