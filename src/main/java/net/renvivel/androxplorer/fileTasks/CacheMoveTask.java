/*
 * Removes the selected entries held in the inherited listeners list, either by moving each into
 * its own new folder under the recycle cache path or by deleting it permanently. doInBackground
 * first checks that the source folder still exists, then moves when the recycle bin is enabled,
 * the source is not an SMB path and is not the recycle folder itself, and deletes otherwise. Each
 * removed path goes through updateDestination, which drops it from the cached directory listing
 * and publishes a code that onProgressUpdate turns into a listener call. Afterwards the folder
 * caches are updated, and onPostExecute or finishTask reports the count, shows a toast and queues
 * a rescan.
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
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.file.FileInfoStore;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.ShareSource;
import net.renvivel.androxplorer.media.MediaScanHelper;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorer.services.AXDirectoryCacheService;
import net.renvivel.androxplorer.services.CacheEntry;
import net.renvivel.androxplorer.services.CacheHolder;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorer.services.MediaCacheSession;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.notification.NotificationItem;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class CacheMoveTask extends ProgressTask {
	/**
	 * Browsed source of the entries. Its path becomes sourcePath. A ShareSource target skips the
	 * folder-existence check and, after the move or delete, has each entry removed from it with
	 * removeEntry.
	 */
	public FileManager target;
	/**
	 * Folder whose listing updateDestination changed last; onProgressUpdate refreshes it when the
	 * errorNoSpace code arrives.
	 */
	private String lastDir = "";

	public CacheMoveTask(AndroXplorerApp application, FileManager target) {
		super(application);
		// Reported as a delete even when the entries only go to the recycle folder.
		progressType = ProgressType.PROGRESS_DELETE;
		this.target = target;
		// May later be replaced by a root location in checkCacheDirectory if the folder has
		// vanished.
		sourcePath = this.target.getPath();
	}

	@Override
	public void onCancelled() {
	}

	/**
	 * Shared end step of finishTask and onPostExecute. The stop flag is set by updateDestination
	 * whenever a removed path lay in a media folder, and in that case the media mount broadcast is
	 * sent.
	 */
	private void finishOperation() {
		detachListeners();
		AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) application
				.getBackgroundContext();
		if (activity != null) {
			activity.updateFileList(Constants.homeScheme, -1, true);
		}
		if (isStopRequested()) {
			MediaScanHelper.sendMountBroadcast(application
					.getBackgroundContext());
		}
	}

	// Writes the info file that remembers where a recycled entry came from
	private File createCacheFile(String dest, FileEntry entry) {
		// The info file sits beside the moved entry inside its per-entry folder, not inside the
		// entry itself.
		File rcFile = new File(dest, Constants.rcFileName);
		FileInfoStore fileInfo = new FileInfoStore(rcFile.getPath());
		fileInfo.active = false;
		fileInfo.created = TimeUtils.currentTime();
		// The modified field holds a size here: the cached total for a directory (0 when it has no
		// cache entry), the file length otherwise. The label keeps the original path.
		if (entry.isDirectory()) {
			CacheEntry dirEntry = lookupItem(entry.getPath(), -1L);
			if (dirEntry != null) {
				fileInfo.modified = dirEntry.totalSize;
			} else {
				fileInfo.modified = 0;
			}
		} else {
			fileInfo.modified = entry.getSize();
		}
		fileInfo.label = entry.getPath();
		try {
			fileInfo.save();
		} catch (IOException e) {
			addNotification(application.getString(R.string.process_IO_exception),
					entry.getName());
		}
		return rcFile;
	}

	/**
	 * Returns true only when the file existed and its delete succeeded; a missing file or a failed
	 * delete gives false, so the caller skips counting it. On success the file's CRC64 key is also
	 * evicted from the image or video cache session that matches its MIME type.
	 */
	private boolean setOverwriteMode(ExplorerFile testFile) {
		if (testFile.exists()) {
			if (testFile.delete()) {
				// Shows the deleted file's name as the progress detail line.
				secondaryText = testFile.getName();
				String mime = MimeTypeHelper.getMimeType(testFile.getPath());

				boolean isImage = mime.contains("image");
				boolean isVideo = mime.contains("video");

				if (isImage) {
					long fhash = Crc64.computeCrc64(testFile.getPath());
					MediaCacheSession m = CacheHolder.getImageSession();
					if (m != null) {
						m.remove(fhash);
					}
				}
				if (isVideo) {
					long fhash = Crc64.computeCrc64(testFile.getPath());
					MediaCacheSession m = CacheHolder.getVideoSession();
					if (m != null) {
						m.remove(fhash);
					}
				}
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	// Moves every entry into its own folder inside the recycle folder
	private boolean moveItems() {
		reportProgress();
		// The inherited listeners list holds the selected entries.
		for (final FileEntry entry : (List<FileEntry>) listeners) {

			// A per-entry folder that cannot be created stops the loop with false, so the entries
			// after it are not moved.
			File destinationRoot = createTempDir(entry);
			if (destinationRoot == null) {
				addNotification(application.getString(R.string.process_IO_exception),
						entry.getName());
				return false;
			}
			File sourceFile = new File(entry.getPath());
			File destinationFile = new File(destinationRoot.getPath(),
					entry.getName());

			// Refuses to move a folder into itself, as when the recycle folder lies inside the
			// entry being removed. The empty per-entry folder is deleted and the entry is skipped
			// with a notification.
			if (FileUtils.isInside(destinationFile, sourceFile)) {
				String message = application.getString(
						R.string.process_is_parent, sourceFile.getPath());
				addNotification(message, destinationFile.getName());
				destinationRoot.delete();
				continue;
			}

			// The removal is recorded and the info file written only when the move reports
			// success.
			if (entry.isDirectory()) {
				if (moveDirectory(sourceFile, destinationFile)) {
					updateDestination(sourcePath, sourceFile.getPath());
					createCacheFile(destinationRoot.getPath(), entry);
				}
			} else {
				if (moveFile(sourceFile, destinationFile)) {
					updateDestination(sourcePath, sourceFile.getPath());
					createCacheFile(destinationRoot.getPath(), entry);
				}
			}
		}
		return true;
	}

	/**
	 * Permanent delete. Top-level files are deleted at once through checkEntry. Folders are walked
	 * with q as the work stack while s keeps every folder seen, so files go during the walk and
	 * folders afterwards in reverse push order. Cancellation returns false before the next entry
	 * or folder.
	 */
	private boolean deleteItems() {
		ExplorerFile actual;
		ExplorerFile[] fileList;
		reportProgress();
		Stack<ExplorerFile> q = new Stack<ExplorerFile>();
		Stack<ExplorerFile> s = new Stack<ExplorerFile>();
		s.clear();
		q.clear();
		for (final FileEntry data : (List<FileEntry>) listeners) {
			if (data == null) {
				continue;
			}
			if (isCancelRequested()) {
				return false;
			}
			if (data.isDirectory()) {
				ExplorerFile entry = new ExplorerFile(data.getPath());
				q.push(entry);
				s.push(entry);
				// Folders count toward processedCount when they are found, not when they are
				// removed.
				processedCount++;
				reportProgress();
			} else {
				reportProgress();
				// A file that is missing or cannot be deleted is skipped without counting and
				// without a notification.
				if (!checkEntry(data.getPath())) {
					continue;
				}
				updateDestination(sourcePath, data.getPath());
				processedCount++;
				processedBytes += data.getSize();
			}
		}

		while (!q.isEmpty()) {
			if (isCancelRequested()) {
				return false;
			}
			reportProgress();
			actual = q.pop();
			// An unlistable folder gives null and is treated as empty; it is still attempted in
			// the removal pass below.
			fileList = actual.listFiles();
			if (fileList != null) {
				for (ExplorerFile file : fileList) {
					if ((file == null) || !file.exists()) {
						continue;
					}
					if (file.isDirectory()) {
						q.push(file);
						s.push(file);
						processedCount++;
					} else {
						if (!checkEntry(file.getPath())) {
							continue;
						}
						processedCount++;
						processedBytes += file.length2();
						updateDestination(sourcePath, file.getPath());
					}
				}
			}
		}
		// directories are removed last, deepest first
		while (!s.empty()) {
			actual = s.pop();
			if (actual == null)
				continue;
			if (!actual.exists())
				continue;
			String dirPath = actual.getPath();
			// Read before the delete, because the check is needed after the folder is gone.
			boolean isSmbFile = actual.isSmb();
			if (!actual.delete()) {
				String message = application.getString(
						R.string.process_cant_delete_directory,
						actual.getPath());
				addNotification(message, actual.getName());
			} else {
				// An empty path makes updateDestination use the folder's parent as the listing to
				// update.
				updateDestination("", dirPath);
				long dirHash = Crc64.computeCrc64(dirPath);
				DirectoryRegistry.invalidate(dirHash);
				// Local index entries, keyed by the CRC64 of the path, are dropped only for
				// non-SMB folders.
				if (!(isSmbFile)) {
					removeFromIndex(actual.getPath());
				}
			}
		}
		return true;
	}

	/**
	 * Returns false when the source folder no longer exists. In that case sourcePath moves to its
	 * root location, the panel is pointed there and refreshed, and errorNone is published so the
	 * listener's onItemAdded runs. ShareSource targets always pass.
	 */
	private boolean checkCacheDirectory() {
		boolean ris = true;
		if (!(target instanceof ShareSource)) {
			startTime = TimeUtils.currentTime();
			ExplorerFile sourceDir = new ExplorerFile(sourcePath, "");
			if (!sourceDir.exists()) {
				sourcePath = PathUtils.findRootLocation(sourcePath);
				application.getPanelState().setCurrentPath(sourcePath);
				application.getPanelState().refresh();
				publishUpdate(new Integer[] { Integer.valueOf(errorNone) });
				ris = false;
			}
		}
		return ris;
	}

	/**
	 * Builds recyclePath/<current time>_<crc64 hex of the entry path>, creating the recycle root
	 * and a nomedia marker in it first if needed. Returns null if the root cannot be made or if
	 * mkdir fails. mkdir also fails when the name is already taken, so two entries never share one
	 * folder.
	 */
	private File createTempDir(FileEntry entry) {
		String recyclePath = AXAlbumCacheService
				.getCachePath(Constants.recycleFolderName);
		File baseDir = new File(recyclePath);
		if (baseDir.isDirectory() || baseDir.mkdirs()) {
			final File noMediaFile = new File(recyclePath,
					Constants.nomediaFileName);
			if (!noMediaFile.exists()) {
				try {
					// A failed marker creation is ignored; the move still goes ahead.
					noMediaFile.createNewFile();
				} catch (IOException e) {}
			}
			String destdir = recyclePath + FileUtils.separator
					+ TimeUtils.currentTime() + "_" + Crc64.crc64Hex(entry.getPath());

			File newdir = new File(destdir);
			if (newdir.mkdir()) {
				return newdir;
			}
		}
		return null;
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private boolean moveDirectory(File sourceDir, File destDir) {
		if (sourceDir.renameTo(destDir)) {
			updateDestination(sourcePath, sourceDir.getPath());
			processedCount++;
			return true;
		} else {
			// rename failed: copy file by file, then remove the emptied folders
			File[] actFiles = sourceDir.listFiles();
			if (actFiles != null) {
				// The mkdirs result is ignored; a missing destination shows up later as copy
				// failures.
				destDir.mkdirs();
				Stack<File> q = new Stack<File>();
				Stack<File> s = new Stack<File>();
				// sp moves in step with q: each push onto q pairs with the destination parent
				// folder for that item, so popping both together tells where the item is
				// recreated.
				Stack<String> sp = new Stack<String>();
				s.clear();
				q.clear();
				// The source root goes in first so that it is the last folder removed.
				s.push(sourceDir);
				// The first level is handled here. Files are copied and then deleted at once;
				// subfolders are queued for the walk below.
				for (File actFile : actFiles) {
					if (actFile.isDirectory()) {
						q.push(actFile);
						s.push(actFile);
						sp.push(destDir.getPath());
					} else {
						File result = new File(destDir.getPath(),
								actFile.getName());
						if (copyFileChecked(actFile, result)) {
							if (actFile.delete()) {
								processedCount++;
								updateDestination(sourcePath,
										actFile.getPath());
							} else {
								String message = application.getString(
										R.string.process_cant_delete_file,
										sourceDir.getPath());
								addNotification(message, sourceDir.getName());
							}
						}
					}
				}
				while (!q.isEmpty()) {
					File actDir = q.pop();
					String actPath = sp.pop();
					// q holds both folders and files. A popped folder gets its mirror created and
					// its children pushed with the mirror path; a popped file is copied and
					// deleted.
					if (actDir.isDirectory()) {
						File childDest = new File(actPath, actDir.getName());
						childDest.mkdirs();
						File[] children = actDir.listFiles();
						if (children != null) {
							for (File child : children) {
								q.push(child);
								if (child.isDirectory()) {
									s.push(child);
								}
								sp.push(childDest.getPath());
							}
						}
					} else {
						File destination = new File(actPath, actDir.getName());
						if (copyFileChecked(actDir, destination)) {
							// If the source delete fails, the copy stays at the destination and
							// the file is not counted.
							if (!actDir.delete()) {
								String message = application.getString(
										R.string.process_cant_delete_file,
										sourceDir.getPath());
								addNotification(message, sourceDir.getName());
								continue;
							}
							updateDestination(sourcePath, actDir.getPath());
							processedCount++;
						}
					}
				}
				// s is popped deepest first, so children are checked before parents. A folder that
				// still holds anything, such as a file that failed to copy or delete, is left in
				// place.
				while (!s.isEmpty()) {
					File aDir = s.pop();
					String[] names = aDir.list();
					if ((names != null) && (names.length > 0)) {
						continue;
					}
					if (!aDir.delete()) {
						String message = application.getString(
								R.string.process_cant_delete_directory,
								aDir.getPath());
						addNotification(message, aDir.getName());
					} else {
						updateDestination(sourcePath, aDir.getPath());
					}
					// Counted whether or not the delete succeeded.
					processedCount++;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns copyFile's -1 into false. A null source adds a notification and fails without copying.
	 */
	private boolean copyFileChecked(File source, File dest) {
		int result;
		if (source != null) {
			result = copyFile(source, dest);
			if (result != -1) {
				return true;
			} else {
				return false;
			}
		} else {
			String message = application
					.getString(R.string.source_file_unknown_error);
			addNotification(message, "");
			return false;
		}
	}

	private boolean moveFile(File sourceFile, File destFile) {
		// File.length() is also 0 for a file that does not exist. An empty file is recreated at
		// the destination instead of copied, reports success whatever happens, and is not counted.
		if (sourceFile.length() == 0) {
			try {
				destFile.createNewFile();
				sourceFile.delete();
			} catch (IOException e) {
			}
			return true;
		}
		if (sourceFile.renameTo(destFile)) {
			processedCount++;
			// After a rename the byte count is read from the destination, since the source path is
			// gone.
			processedBytes += destFile.length();
			return true;
		} else {
			if (copyFileChecked(sourceFile, destFile)) {
				if (sourceFile.delete()) {
					processedCount++;
					processedBytes += sourceFile.length();
					return true;
				}
			}
		}
		// Reached when both the rename and the copy-and-delete fallback fail.
		String message = application.getString(
				R.string.process_cant_delete_file, sourceFile.getPath());
		addNotification(message, sourceFile.getName());
		return false;
	}

	/**
	 * True only when the file existed and was deleted; see setOverwriteMode.
	 */
	private boolean checkEntry(String actPath) {
		ExplorerFile actFile = new ExplorerFile(actPath);
		if (!setOverwriteMode(actFile)) {
			return false;
		}
		return true;
	}

	private void removeFromIndex(String path) {
		long hash = Crc64.computeCrc64(path);
		CacheRegistry.remove(hash);
	}

	@Override
	public void finishTask() {
		finished = true;
		finishOperation();
		BrowserListener browserListener = getProgressListener();
		if (browserListener != null) {
			// Queued notifications are flushed only if there are any.
			if (items.size() > 0) {
				notifyProgress();
			}
			browserListener.onLoadComplete(sourcePath, processedCount, true);
			if (processedCount > 0) {
				showToast(application.getResources().getQuantityString(
						R.plurals.menu_deleted_items, processedCount,
						processedCount));
			}
			// SMB sources get no directory-cache rescan.
			if (!FileUtils.isSmbPath(sourcePath)) {
				AXDirectoryCacheService
						.queueScan(application.getBackgroundContext(), true,
								sourcePath, "", 3);
			}
		}
	}

	/**
	 * Publishes no numeric progress. The first call after getElapsedTime passes 1000 publishes
	 * errorDenied once, which shows the loading indicator, and sets skipErrors so later calls do
	 * nothing. For example, calls at 400 and 900 do nothing, a call at 1200 publishes, and every
	 * call after that is silent.
	 */
	protected void reportProgress() {
		if (!skipErrors) {
			if (getElapsedTime() > 1000) {
				publishUpdate(new Integer[] { Integer.valueOf(errorDenied) });
				skipErrors = true;
			}
		}
	}

	@SuppressWarnings({ "ResultOfMethodCallIgnored", "resource" })
	protected int copyFile(File fromFile, File toFile) {
		String string_file_name = fromFile.getName();
		FileChannel fromChannel = null;
		FileChannel toChannel = null;
		try {
			final long MAX_BUFFER_SIZE = 65536L;
			fromChannel = new FileInputStream(fromFile).getChannel();
			toChannel = new FileOutputStream(toFile).getChannel();
			long size = fromChannel.size();
			long CHUNK_SIZE = (size > MAX_BUFFER_SIZE) ? MAX_BUFFER_SIZE
					: size;
			long position = 0;
			while (position < size) {
				long copiedSize = fromChannel.transferTo(position,
						CHUNK_SIZE, toChannel);
				processedBytes += copiedSize;
				copiedBytes += copiedSize;
				// Cancelling removes the partly written destination so that no truncated copy
				// remains.
				if (isCancelRequested()) {
					String message = application
							.getString(R.string.process_canceled);
					addNotification(message, string_file_name);
					toFile.delete();
					fromChannel.close();
					toChannel.close();
					return -1;
				}
				reportProgress();
				// The position advances by the bytes actually transferred, because transferTo may
				// move fewer than requested.
				position += copiedSize;
			}
			fromChannel.close();
			toChannel.close();
			return 0;
		} catch (FileNotFoundException e) {
			String message = application
					.getString(R.string.process_file_not_found_exception);
			addNotification(message, string_file_name);
			return -1;
		} catch (IOException f) {
			String message = application
					.getString(R.string.process_IO_exception);
			addNotification(message, string_file_name);
			return -1;
		} finally {
			// Runs on every path, including after the explicit closes above.
			FileUtils.closeQuietly(fromChannel);
			FileUtils.closeQuietly(toChannel);
		}
	}

	public Boolean doInBackground(Void... params) {
		if (!checkCacheDirectory()) {
			return false;
		}
		markStart();
		computeTotals();
		if (isCancelRequested()) {
			return false;
		}
		String tempDir = AXAlbumCacheService
				.getCachePath(Constants.recycleFolderName);
		// Example: with the recycle bin on and a local source, entries are moved; with an smb
		// source, or when browsing the recycle folder itself, they are deleted permanently.
		if (this.application.getPanelStateProvider().isRecycleBinEnabled()
				&& !FileUtils.isSmbPath(sourcePath)
				&& !sourcePath.equals(tempDir)) {
			moveItems();
		} else {
			deleteItems();
		}
		TimeUtils.currentTime();
		if ((target != null) && !(target instanceof ShareSource)) {
			target.setTimestamp(-1L);
			long actHash = Crc64.computeCrc64(sourcePath);
			long targetSize = target.getTotalSize();
			long itemCache = target.getItemCount();
			// When the target reports no items and is not on SMB, its cached entry gets the
			// target's total size and zero children.
			if ((itemCache == 0)
					&& !FileUtils.isSmbPath(sourcePath)) {
				CacheEntry newEntry = CacheRegistry.get(actHash, -1L);
				if (newEntry != null) {
					newEntry.totalSize = targetSize;
					newEntry.childCount = 0;
					CacheRegistry.put(actHash, newEntry);
				}
			}
			ExplorerFile dir = new ExplorerFile(sourcePath, "");
			dir = dir.getParentFile();
			if (dir != null) {
				String parentDir = dir.getPath();
				if (parentDir != null) {
					long pHash = Crc64.computeCrc64(parentDir);
					FileManager fsManager = DirectoryRegistry.find(pHash);
					// If the parent folder has no registered manager, the method returns here and
					// skips the panel refresh below.
					if (fsManager == null) {
						return true;
					}
					fsManager.setTimestamp(-1L);
				}
			}
		} else if ((target != null) && (target instanceof ShareSource)) {
			// For a ShareSource target, each processed entry is also removed from the target's own
			// list.
			for (final FileEntry data : (List<FileEntry>) listeners) {
				target.removeEntry(data);
			}
		}
		this.application.getPanelState().refresh();
		return true;
	}

	public void onPostExecute(Boolean result) {
		finishOperation();
		BrowserListener browserListener = getProgressListener();
		if (browserListener != null) {
			if (items.size() > 0) {
				notifyProgress();
			}
			// Passes the real background result, unlike finishTask.
			browserListener.onLoadComplete(sourcePath, processedCount, result.booleanValue());
			if (processedCount > 0) {
				String message = this.application.getResources()
						.getQuantityString(R.plurals.menu_deleted_items,
								processedCount, processedCount);
				showToast(message);
			}
			if (!FileUtils.isSmbPath(sourcePath)) {
				AXDirectoryCacheService.queueScan(
						this.application.getBackgroundContext(), true,
						sourcePath, "", 3);
			}
		}
	}

	/**
	 * Removes user info from SMB paths in both texts before queuing them. The queued items are
	 * shown later through notifyProgress.
	 */
	protected void addNotification(String message, String secondary) {
		if (FileUtils.isSmbPath(message)) {
			message = FileUtils.removeUserInfo(message);
		}
		if (FileUtils.isSmbPath(secondary)) {
			secondary = FileUtils.removeUserInfo(secondary);
		}
		long notificationTime = TimeUtils.currentTime();
		NotificationItem notification = new NotificationItem(
				R.drawable.ic_action_attention, message, secondary,
				notificationTime);
		items.add(notification);
	}

	/**
	 * Dispatches on the first value: errorNone calls onItemAdded, errorDenied calls showLoading,
	 * errorNoSpace refreshes lastDir, and any other code goes on as load progress.
	 */
	public void onProgressUpdate(Integer... progress) {
		BrowserListener browserListener = getProgressListener();
		if (browserListener != null) {
			int[] values = new int[progress.length];
			for (int i = 0, ien = progress.length; i < ien; i++) {
				values[i] = progress[i];
			}
			if (values[0] == errorNone) {
				browserListener.onItemAdded(sourcePath);
				return;
			} else if (values[0] == errorDenied) {
				browserListener.showLoading(sourcePath);
				return;
			} else if (values[0] == errorNoSpace) {
				browserListener.refreshFolder(lastDir);
				return;
			} else {
				browserListener.onLoadProgress(sourcePath, values);
			}
		}
	}
	
	/**
	 * Records one removed path. A path in a media folder sets the stop flag that makes
	 * finishOperation send the mount broadcast, and a media file name has its CRC64 key
	 * invalidated. The manager listing the containing folder then drops the name and publishes
	 * errorNoSpace. The containing folder is path, or the file's parent when path is empty.
	 */
	protected void updateDestination(String path, String filename) {
		String mountPoint;

		if (MimeTypeHelper.isMediaFolder(path)) {
			if (!isStopRequested()) {
				setStopRequested(true);
			}
		}

		if (MimeTypeHelper.getMediaType(filename, "") > 0
				|| MimeTypeHelper.isMediaFile(filename)) {
			long key = Crc64.computeCrc64(filename);
			DirectoryRegistry.invalidate(key);
		}

		if (path.length() == 0) {
			ExplorerFile file = new ExplorerFile(filename);
			file = file.getParentFile();
			if (file == null) {
				// A path with no parent has no listing to update.
				return;
			}
			mountPoint = file.getPath();
		} else {
			mountPoint = path;
		}

		lastDir = mountPoint;
		long key = Crc64.computeCrc64(mountPoint);
		FileManager fsManager = DirectoryRegistry.find(key);
		if (fsManager != null) {
			fsManager.removePath(filename);
			key = Crc64.computeCrc64(filename);
			DirectoryRegistry.invalidate(key);
			// Published only when a manager for that folder is registered, so the refresh targets
			// a listing that exists.
			publishUpdate(new Integer[] { Integer.valueOf(errorNoSpace) });
		}
	}

	@Override
	public Object doInBackground(Object... arg0) {
		return this.doInBackground((Void[]) arg0);
	}

	@Override
	public void onPostExecute(Object result) {
		this.onPostExecute((Boolean) result);
	}

	@Override
	public void tickProgress() {
		// Lets the base class trigger the same one-time loading signal.
		reportProgress();
	}

	@Override
	public void onProgressUpdate(Object... progress) {
		this.onProgressUpdate((Integer[]) progress);
	}
}
