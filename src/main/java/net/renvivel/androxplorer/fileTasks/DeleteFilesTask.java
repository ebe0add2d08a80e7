/*
 * Deletes the selected entries and then prunes the recycle folder. executeDelete first points
 * sourcePath at the recycle folder, then counts the selection with computeTotals, deletes each
 * entry with deleteRecursively and finally clears leftovers in that folder. Progress goes out as
 * publishProgress codes, which updateUi turns into listener calls; refreshPath carries the folder
 * to refresh between the two sides. Failures collect as notification items that are flushed when
 * the task finishes. ensureCacheDirectory must run before the deletion steps, because until then
 * sourcePath holds the browsed directory set by the constructor.
 */
package net.renvivel.androxplorer.fileTasks;

import java.io.File;
import java.util.Stack;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.ItemEntry;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorer.services.AXDirectoryCacheService;
import net.renvivel.androxplorer.services.CacheEntry;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.notification.NotificationItem;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class DeleteFilesTask extends ProgressTask {
	
	private FileManager targetDirectory;
	private String refreshPath;
	
	public DeleteFilesTask( AndroXplorerApp application, FileManager fragment){
        super(application);
        progressType = ProgressType.PROGRESS_DELETE_RECYCLE;
		targetDirectory = fragment;
		// This is the browsed directory's path; ensureCacheDirectory later replaces it with the
		// recycle folder path.
		sourcePath = targetDirectory.getPath();
	}
	
	/**
	 * Returns the single non-marker entry only when the directory holds exactly two entries. Zero,
	 * one or more than two entries give null. ignoredFile[0] receives the marker file when it is
	 * one of the two, so the caller can tell a marker-plus-one directory from any other pair.
	 */
	private File findNonMediaChild(File parent, File[] ignoredFile) {
		File res = null;
		File[] files = parent.listFiles();
		if (files != null) {
			if (files.length == 1) return null;
			if (files.length > 2) return null;
			for ( File child: files) {
				if (child.getName().equals(Constants.rcFileName)) {
					ignoredFile[0] = child;
				} else {
					res = child;
				}				
			}
		}
		return res;
	}
	
	/*
	 * Removes loose files from the cache directory and every subdirectory
	 * that does not hold exactly the marker file and one other entry.
	 */
	private void deleteCacheContents() {
		File rootDirectory = new File(sourcePath);
		File[] files = rootDirectory.listFiles();
		if ( files != null ) {
			for ( File child: files) {
				// The folder's own .nomedia file is kept; everything else at the top level is
				// judged below.
				if (child.getName().equals(".nomedia")) {
					continue;
				}
				if  (child.isDirectory()) {
					File[] excludeFile = new File[1];
					File file = findNonMediaChild(child, excludeFile);
					// A subdirectory survives only when it holds exactly two entries and one of
					// them is the marker file; two ordinary files still give a null marker and get
					// removed.
					if ( file == null || excludeFile[0] == null) {
						// delete the whole subtree
						deleteRecursively(child.getPath());
					}
				} else {
					child.delete();
				}
			}
		}
	}

	/**
	 * The busy flag brackets the whole loop. Each deleted entry bumps processedCount, leaves the
	 * listing and publishes errorReadOnly, which makes updateUi refresh the recycle view.
	 */
	private void deleteSelectedEntries() {
		targetDirectory.setBusy(true);
		for (FileEntry item : listeners) {
			if (deleteRecursively(((ItemEntry)item).getName())) {
                processedCount++;
				targetDirectory.removeEntry(item);
				refreshPath = Constants.recycleScheme;
				publishProgress(new Integer[]{Integer.valueOf(errorReadOnly)});
			}
		}
		targetDirectory.setBusy(false);
	}

	/**
	 * A path that cannot be listed is treated as a plain file. A directory is walked iteratively:
	 * directories drives the traversal, and targets records each directory for removal. targets is
	 * popped last-in-first-out, so children go before their parents and root goes last. Only a
	 * directory that fails to delete makes the result false; a file that fails only adds a notice.
	 */
	private boolean deleteRecursively(String location) {
		boolean success;
		File root = new File(location);
		
		File[] files = root.listFiles();
		if (files == null) {
			// this should be a file, delete it directly
			if (!root.delete() && root.exists()) {
				addFailureNotice(
						application.getString(
								R.string.process_cant_delete_file, root.getPath()),
						root.getName());
				return false;
			}
			return true;
		}

		reportProgressThrottled();
		Stack<File> directories = new Stack<File>();
		Stack<File> targets = new Stack<File>();
		targets.push(root);

		success = true;
		for (File file : files) {
			if (file.isDirectory()) {
				directories.push(file);
				targets.push(file);
				reportProgressThrottled();
			} else {
				if (!file.delete()) {
					addFailureNotice(
							application.getString(
									R.string.process_cant_delete_file, file.getPath()),
							file.getName());
				} else {
					// An empty location makes removeEntry use the file's parent directory to find
					// an open listing.
					removeEntry("", file.getPath());
				}
			}
		}
		// Each directory popped here has already been pushed onto targets, so its files are
		// removed now and the directory itself in the final loop.
		while (!directories.isEmpty()) {
			files = directories.pop().listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						directories.push(file);
						targets.push(file);
						reportProgressThrottled();
					} else {
						if (!file.delete()) {
							addFailureNotice(
									application.getString(
											R.string.process_cant_delete_file,
											file.getPath()), file.getName());
						} else {
							removeEntry("", file.getPath());
						}							    		
					}
				}
			}
		}

		while (!targets.isEmpty()) {
			File dir = targets.pop();
			if (!dir.delete()) {
				addFailureNotice(
						application.getString(
								R.string.process_cant_delete_directory, dir.getPath()),
						dir.getName());
				success = false;
			}
		}
		return success;
	}
	
	@Override
	public void finishTask() {
		detachListeners();
		BrowserListener dirUpdate = getProgressListener();
		if (dirUpdate != null) {
			if (items.size() > 0) {
				notifyProgress();
			}
			dirUpdate.onLoadComplete(getDestinationPath(), processedCount, true);
			if (processedCount > 0) {
				showToast(application.getResources().
						  getQuantityString(R.plurals.menu_pasted_items, processedCount, Integer.valueOf(processedCount)));
			}
		}
	}	
	  	

	@Override
	public void onPreExecute() {
		
	}
	
	/**
	 * Creates the recycle folder if needed and makes it the task's sourcePath.
	 * deleteCacheContents, the UI refreshes and the final scan all depend on that path. Returns
	 * false only when the folder is missing and cannot be created.
	 */
	public boolean ensureCacheDirectory() {
		String filePath = AXAlbumCacheService.resolveAlbumPath(Constants.recycleFolderName);
		File albumDir = new File(filePath);
		if (!albumDir.isDirectory()) {
			if (!albumDir.mkdirs()) {
				return false;
			}
		}
		sourcePath = filePath;
		return true;
	}

  /**
   * Fires at most once per task: the first call after more than 1000 elapsed units since markStart
   * publishes errorDenied, which updateUi maps to showLoading. Later calls return at once.
   */
  protected void reportProgressThrottled() {
    if (progressReported) {
      return;
    }

    long elapsed = getElapsedTime();
    if (elapsed > 1000) {
      publishProgress(new Integer[]{Integer.valueOf(errorDenied)});
      progressReported = true;

    }
  }


	/**
	 * The order of steps matters. The folder check sets sourcePath, and markStart sets the clock
	 * that the throttle measures against. A cancel seen during counting stops the task before
	 * anything is deleted. A timestamp of -1 on the browsed directory is set after the deletions.
	 */
	public Boolean executeDelete(Void... params) {
		boolean success = ensureCacheDirectory();
		if (!success) {
			return Boolean.valueOf(false);
		}
    markStart();
		computeTotals();

		if (isCancelRequested()) {
			return Boolean.valueOf(false);
		}
		deleteSelectedEntries();
		deleteCacheContents();
		
		if (targetDirectory != null) {
			targetDirectory.setTimestamp(-1);
		}

		return Boolean.valueOf(true);
}
	
	@Override
	public Object doInBackground(Object... params) {
		return executeDelete((Void[])params);
	}		

    /**
     * Flushes pending notices, reports completion against the recycle view and, when something was
     * deleted, shows the count and asks the home activity to refresh. A background scan of
     * sourcePath is queued whenever a listener exists, even if nothing was deleted.
     */
    public void onPostExecute(Boolean result) {
		detachListeners();
		BrowserListener dirUpdate = getProgressListener();
		if (dirUpdate != null) {
			if (items.size() > 0) {
				notifyProgress();
			}
			dirUpdate.onLoadComplete(Constants.recycleScheme, processedCount, result.booleanValue());
			if (processedCount > 0) {
				showToast(application.getResources().
								getQuantityString(R.plurals.menu_deleted_items, processedCount, Integer.valueOf(processedCount)));
				AndroXplorerHomeActivity mainactivity = (AndroXplorerHomeActivity)application.getBackgroundContext();
				if (mainactivity != null) {
					mainactivity.updateFileList(Constants.recycleScheme, processedCount, true);
				}	
			}
			AXDirectoryCacheService.queueScan(application.getBackgroundContext(), true, sourcePath, "", 3);
		}
	}
    
    @Override
    public void onPostExecute(Object result) {
        onPostExecute((Boolean)result);
    }
	
	/**
	 * Drops registry state for a deleted file. Archive-type or axkf files lose the registry entry
	 * keyed by the CRC64 of their own path. Then the listing open on the parent directory, found
	 * by the CRC64 of that path, loses the file. refreshPath is set to the parent, and
	 * errorReadOnly is published so updateUi refreshes that folder. A file with no parent changes
	 * nothing further.
	 */
	public void removeEntry(String location, String filePath) {
		int zipType = MimeTypeHelper.archiveType(filePath, "");
		long key;
		if (zipType > 0 || MimeTypeHelper.isAxkfFile(filePath)) {
    		key = Crc64.computeCrc64(filePath);
    		DirectoryRegistry.remove(key);
		}
		if (location.length() == 0) {
			File parentFile;
			parentFile = new File(filePath).getParentFile();
			if (parentFile == null) {
				return;
			}
			location = parentFile.getPath();
		}
		key = Crc64.computeCrc64(location);
		FileManager fragment = DirectoryRegistry.lookup(key);
		if (fragment != null) {
			fragment.removePath(filePath);
			refreshPath = location;
			key = Crc64.computeCrc64(filePath);
			DirectoryRegistry.remove(key);
    		publishProgress(new Integer[]{Integer.valueOf(errorReadOnly)});
		}
	}
	
	/**
	 * Expects at least one value, because values[0] is read without a check. errorNone,
	 * errorDenied and errorNoSpace each trigger a single listener call and stop. Any other code
	 * forwards the whole array as load progress, and errorReadOnly also refreshes the folder last
	 * stored in refreshPath.
	 */
	public void updateUi(Integer... values) {
		BrowserListener dirUpdate = getProgressListener();
		if (dirUpdate != null) {
			int valsize = values.length;
			int[] msgResults = new int[valsize];
			for (int i = 0; i < valsize; i++) {
				msgResults[i] = values[i];
			}
			if (msgResults[0] == errorNone) {
        		dirUpdate.onItemAdded(sourcePath);
        		return;
			}
			if (msgResults[0] == errorDenied) {
        		dirUpdate.showLoading(sourcePath);
        		return;
			}
			if (msgResults[0] == errorNoSpace) {
				dirUpdate.refreshFolder(sourcePath);
        		return;
			}
			dirUpdate.onLoadProgress(sourcePath, msgResults);
			for (int i = 0; i < valsize; i++) {
				msgResults[i] = values[i];
			}
			if (msgResults[0] == errorReadOnly) {
				dirUpdate.refreshFolder(refreshPath);
			}
		}
	}	
    
    /**
     * User info is stripped from SMB paths before the text is stored. Items are shown only when
     * finishTask or onPostExecute calls notifyProgress.
     */
    protected void addFailureNotice(String title, String message) {
    	if (FileUtils.isSmbPath(title)) {
    		title = FileUtils.removeUserInfo(title);
    	}
    	if (FileUtils.isSmbPath(message)) {
    		message = FileUtils.removeUserInfo(message);
    	}
    	long when = TimeUtils.now();
    	NotificationItem item = new NotificationItem(R.drawable.ic_action_attention, title, message, when);
    	items.add(item);        
    }

    @Override
    public void onProgressUpdate(Object... values) {
    	updateUi( (Integer[])values);
	}

    @Override
    public void tickProgress() {
      reportProgressThrottled();
    }
    
    /**
     * Counts every file and directory under the selection and sums file sizes. Cached directories
     * are counted in one step. Example: a selected directory cached with fileCount 5 and totalSize
     * 2048 adds 6 to totalCount (its files plus itself) and 2048 to totalSize, and is not walked.
     * A cancel returns the partial count.
     */
    @Override
    protected int computeTotals() {
      File dir;
      File[] subdirs;
      totalCount = 0;
      totalSize = 0;
      scannedCount = 0;
      
      // iterative depth-first traversal
      Stack<File> directories = new Stack<File>();
      directories.clear();

      for (FileEntry item : listeners) {
        if (isCancelRequested()) {
          return totalCount;
        }
        tickProgress();

        String filePath = ((ItemEntry)item).getName();
        // A last-modified value of -1 is passed for top-level entries; nested directories pass
        // their real lastModified, so a cached entry for a changed directory can be rejected
        // there.
        CacheEntry entry = lookupItem(filePath, -1);
        if (entry != null) {
          totalCount += entry.fileCount;
          totalCount++;
          totalSize += entry.totalSize;
          scannedCount++;

          // For delete, move and su-delete types, the cached totals are dropped once read, since
          // those paths will no longer hold the same content.
          if ((progressType == ProgressType.PROGRESS_DELETE) ||
              (progressType == ProgressType.PROGRESS_MOVE) ||
              (progressType == ProgressType.PROGRESS_SU_DELETE)) {
            forgetItem(filePath);
          }
          
          continue;
        }
        
        directories.push(new File(filePath) );
        scannedCount++;
        totalCount++;
      }
      
      while (!directories.isEmpty()) {
        if (isCancelRequested()) {
          return totalCount;
        }
        tickProgress();

        dir = directories.pop();
        subdirs = dir.listFiles();
        if ( subdirs != null) {
          for (File subdir: subdirs) {
            if (subdir.isDirectory()) {
              long lastModified = subdir.lastModified();
              String filePath = subdir.getPath();
              CacheEntry entry = lookupItem(filePath, lastModified);
              if (entry != null) {
                totalCount += entry.fileCount;
                totalCount++;
                totalSize += entry.totalSize;
                scannedCount++;

                if ((progressType == ProgressType.PROGRESS_DELETE) ||
                    (progressType == ProgressType.PROGRESS_MOVE) ||
                    (progressType == ProgressType.PROGRESS_SU_DELETE)) {
                  forgetItem(filePath);
                }

                continue;
              }

              directories.push(subdir);
              scannedCount++;
              totalCount++;
              continue;
            }
            
            // Files are counted at the level of their parent listing and are never pushed, so only
            // directories are walked.
            totalCount++;
            totalSize += subdir.length();
          }
        }
      }
      return totalCount;
    }
}
