/*
 * Moves the selected entries into the destination directory, preferring an in-place rename and
 * falling back to copy then delete. Files whose two ends are both local or both on SMB are renamed
 * after any conflict prompt; every pair that is not renamed goes to copyEntry. Directories are
 * walked without recursion through three stacks, and source directories left empty are deleted at
 * the end. Along the way it rewrites media index keys from the old path hash to the new one, trims
 * open panel listings and directory caches, and queues cache scans before and after the run.
 */
package net.renvivel.androxplorer.fileTasks;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Stack;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.media.MediaScanHelper;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.services.AXDirectoryCacheService;
import net.renvivel.androxplorer.services.CacheEntry;
import net.renvivel.androxplorer.services.CacheHolder;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorer.services.MediaCacheSession;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.b.ConflictAction;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

public class MoveTask extends FileTransferTask {

	public FileManager listener;

	public MoveTask(AndroXplorerApp context, FileManager panel) {
		super(context);
		listener = panel;
		progressType = ProgressType.PROGRESS_MOVE;
		sourcePath = listener.getPath();
	}


	/**
	 * On an existing target, askOverwrite sets the mode: OVERWRITE renames onto it, RENAME renames
	 * to a path from PathUtils.resolveLocalPath, and any other mode leaves move false so this
	 * returns false.
	 */
	private boolean moveSmbFile(SmbFile src,SmbFile dst) throws SmbException,MalformedURLException {
		boolean success = false;
		if (src == null) {
			addNotification(application.getString(R.string.source_file_unknown_error), "..."); //$NON-NLS-1$
		} else {
			SmbFile target = dst;
			boolean exists = target.exists();
			boolean move = true;

			if (exists) {
				askOverwrite();
				move = (getOverwriteMode() == ConflictAction.AXFO_OVERWRITE);
				if (getOverwriteMode() == ConflictAction.AXFO_RENAME) {
					move = true;
					String targetName = PathUtils.resolveLocalPath(target.getPath());
					target = new SmbFile(targetName);
				}
			}

			// Putting the mode back to ASK makes the next conflict prompt again unless the choice
			// was applied to all.
			if (!applyOverwriteToAll)
				setOverwriteMode(ConflictAction.AXFO_ASK);

			if (move) {
				// rename on the share, then check that the target is there
				src.renameTo(target);
				// SmbFile.renameTo returns nothing, so success is judged by the target existing
				// afterwards; a failed rename on the share throws SmbException up to moveEntry
				// instead.
				exists = target.exists();
				if (exists) {
					ExplorerFile srcfile = new ExplorerFile(src);
					ExplorerFile dstfile = new ExplorerFile(target);
					notifyMoved(srcfile, dstfile);
					notifyCreated(dstfile);
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Local counterpart of moveSmbFile with the same conflict handling; returns true only when the
	 * rename succeeds.
	 */
	private boolean moveLocalFile(File src, File dst) {
		boolean success = false;
		if (src == null) {
			addNotification(application.getString(R.string.source_file_unknown_error), "..."); //$NON-NLS-1$
		} else {
			boolean exists;
			boolean result;
			File target = dst;
			exists = target.exists();
			boolean move = true;

			if (exists) {
				askOverwrite();
				move = (getOverwriteMode() == ConflictAction.AXFO_OVERWRITE);
				if (getOverwriteMode() == ConflictAction.AXFO_RENAME) {
					move = true;
					String targetName = PathUtils.resolveLocalPath(target.getPath());
					target = new File(targetName);
				}
			}

			if (!applyOverwriteToAll)
				setOverwriteMode(ConflictAction.AXFO_ASK);

			if (move) {
				// File.renameTo reports failure by returning false rather than throwing, as
				// happens when source and target are on different file systems, leaving moveEntry
				// to copy instead.
				result = src.renameTo(target);
				if (result) {
					ExplorerFile srcfile = new ExplorerFile(src);
					ExplorerFile dstfile = new ExplorerFile(target);
					notifyMoved(srcfile, dstfile);
					notifyCreated(dstfile);
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Called with a moved source file or a deleted source directory. A local media file triggers
	 * onFinished(true) unless a stop is requested. Then, if any of the three panels shows the
	 * file's parent directory (compared ignoring case, or sourcePath when there is no parent), the
	 * panel registered under that path's CRC-64 drops the path.
	 */
	private void updateCache(ExplorerFile dstFile) {
		boolean doRefresh = false;
		if (!dstFile.isSmb() && !isStopRequested()) {
			boolean isMedia = MimeTypeHelper.isMediaFile(dstFile.getPath());
			if (isMedia) {
				onFinished(isMedia);
			}
		}
		String pathName = sourcePath;
		ExplorerFile parent = dstFile.getParent();
		if (parent != null) {
			pathName = parent.getPath();
		}
		for (int i = 0; i < 3; i++) {
			if (application.getPanelState().getPanelPath(i).compareToIgnoreCase(pathName) == 0) {
				doRefresh = true;
				break;
			}
		}
		if (doRefresh) {
			FileManager fm = DirectoryRegistry.get(Crc64.computeCrc64(pathName));
			if (fm != null) {
				fm.removePath(dstFile.getPath());
				publishProgress(errorNoSpace);
			}
		}
	}

	/**
	 * Media index entries are keyed by the CRC-64 of the path, so a move rewrites the key to the
	 * new path's hash with the new modification time, but only when an entry exists for the old
	 * hash with the time read before the move.
	 */
	private void updateIndex(ExplorerFile srcfile, ExplorerFile dstfile, long oldModified) {
		MediaCacheSession cacheSession = CacheHolder.get();
		long m_oldHash = Crc64.computeCrc64(srcfile.getPath());
		if (cacheSession != null && cacheSession.hasEntry(m_oldHash, oldModified)) {
			cacheSession.updateEntry(m_oldHash, Crc64.computeCrc64(dstfile.getPath()), dstfile.lastModified());
		}
	}

	private boolean moveEntry(ExplorerFile srcFile, ExplorerFile dstFile) {
		boolean success = false;
		// Length and time are read before moving because afterwards the source path no longer
		// exists.
		long srcLength = srcFile.length2();
		long srcModified = srcFile.lastModified();
		// When exactly one side is on SMB, neither rename is tried, success stays false and the
		// copy fallback below handles the pair.
		if (srcFile.isSmb() || dstFile.isSmb()) {
			if (srcFile.isSmb() && dstFile.isSmb()) {
				try {
					success = moveSmbFile(srcFile.getSmbFile(), dstFile.getSmbFile());
					if (success) {
						updateIndex(srcFile, dstFile, srcModified);
						processedBytes += srcLength;
						processedCount++;
					}
				} catch (SmbException smbe) {
					addNotification(application.getString(R.string.process_SMB_exception),dstFile.getName());
					return false;
				} catch (MalformedURLException mfe) {
					addNotification(application.getString(R.string.process_SMB_exception),dstFile.getName());
					return false;
				}
			}

		} else {
			success = moveLocalFile(srcFile.getLocalFile(), dstFile.getLocalFile());
			if (success) {
				updateIndex(srcFile, dstFile, srcModified);
				processedBytes += srcLength;
				processedCount++;
			}
		}

		if (!success) {
			// fall back to copy and delete
			int res = copyEntry(srcFile, dstFile);
			// A result of 0 from copyEntry is treated as a successful copy; if the source cannot
			// then be deleted, the copy stays at the target but the entry counts as failed.
			if (res == 0) {
				updateIndex(srcFile, dstFile, srcModified);
				if (!srcFile.delete()) {
					addNotification(application.getString(R.string.process_cant_delete_file,srcFile.getPath()),srcFile.getName());
					success = false;
				} else {
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Drops the directory cache entry keyed by the CRC-64 of path.
	 */
	private void removeDirectoryCache(String path) {
		long hash = Crc64.computeCrc64(path);
		CacheRegistry.removeEntry(hash);
		return;
	}


	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// The destination is passed to the pre-run scan only for an SMB destination with no
		// override path; onPostExecute makes the opposite choice.
		if (!FileUtils.isSmbPath(destinationPath) || overridePath.length() != 0)
			AXDirectoryCacheService.queueScan(application.getBackgroundContext(),true,sourcePath, "",3);  //$NON-NLS-1$
		else
			AXDirectoryCacheService.queueScan(application.getBackgroundContext(),true,sourcePath, destinationPath,3);
		return ;
	}

	@Override
	public Boolean doInBackground(Void... params) {
		boolean result = true;
		acquireWakeLock("AXProgressMove");   //$NON-NLS-1$
		computeTotals();
		if (shouldStop()) {
			return false;
		}
		reportProgress();
		// The panel showing the source directory is looked up by the CRC-64 of its path; a null
		// result just skips the listing updates.
		FileManager fm = DirectoryRegistry.get(Crc64.computeCrc64(sourcePath));
		result = moveEntries(fm);
		if (fm != null) {
			// Resetting the timestamp and dropping entries whose source path is gone also removes
			// moved directories, which moveEntries only does for files.
			fm.setTimestamp(-1L);
			for (FileEntry entry : listeners) {
				ExplorerFile file = new ExplorerFile(entry.getPath());
				boolean exists = file.exists();
				if (!exists) {
					fm.removeEntry(entry);
				}
			}
		}
		// When paused, the source directory itself is deleted if no children remain; otherwise an
		// emptied panel sets its cached entry's file count to 0 so the cache matches the listing.
		if (isPaused()) {
			ExplorerFile target = new ExplorerFile(sourcePath, ""); //$NON-NLS-1$
			int children = target.countChildren();
			if (children == 0) {
				target.delete();
			}
		} else if (fm != null && fm.getItemCount() == 0) {
			long hash = Crc64.computeCrc64(sourcePath);
			CacheEntry entry = CacheRegistry.getEntry(hash, -1L);
			if (entry != null) {
				entry.path = fm.getPath();
				entry.fileCount = 0;
				CacheRegistry.putEntry(hash, entry);
			}
		}
		return result;
	}

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!FileUtils.isSmbPath(destinationPath) && overridePath.length() == 0)
			AXDirectoryCacheService.queueScan(application.getBackgroundContext(),true,sourcePath, destinationPath,3);
		else
			AXDirectoryCacheService.queueScan(application.getBackgroundContext(),true,sourcePath, "",3);  //$NON-NLS-1$
		// When a stop was requested, MediaScanHelper sends a mount broadcast on the background
		// context.
		if (isStopRequested())
			MediaScanHelper.sendMountBroadcast(application.getBackgroundContext());

		return;
	}

	/**
	 * Returns false as soon as shouldStop reports true, leaving earlier moves in place, and true
	 * otherwise even when single entries failed with notifications. Top-level files are moved at
	 * once and their panel entries removed; directories are deferred to the stack loop.
	 */
	public boolean moveEntries(FileManager fm) {
		processedCount = 0;
		processedBytes = 0;
		// parentStack and targetStack are always pushed and popped together, pairing each source
		// directory with the destination parent it goes into; deleteStack holds source directories
		// to delete once empty.
		final Stack<ExplorerFile> parentStack = new Stack<ExplorerFile>();
		final Stack<String> targetStack = new Stack<String>();
		final Stack<ExplorerFile> deleteStack = new Stack<ExplorerFile>();
		parentStack.clear();
		targetStack.clear();
		deleteStack.clear();
		String target = getDestinationPath();
		for (FileEntry entry : listeners) {
			if (entry == null) {
				continue;
			}
			if (shouldStop()) {
				return false;
			}
			reportProgress();
			ExplorerFile srcFile = new ExplorerFile(entry.getPath());
			if (srcFile.exists()) {
				// A directory is queued instead of renamed so that its children are moved one by
				// one.
				if (entry.isDirectory() == true) {
					prepareCacheEntry(srcFile);
					parentStack.push(srcFile);
					targetStack.push(target);
					deleteStack.push(srcFile);
				} else {
					String targetFile = srcFile.getName();
					ExplorerFile dstFile = new ExplorerFile(target, targetFile);
					prepareCacheEntry(dstFile);
					if (moveEntry(srcFile, dstFile) && fm != null) {
						fm.removeEntry(entry);
						updateCache(srcFile);
					}
				}
			}
		}

		// Depth-first walk: each popped directory gets its destination path resolved and its
		// children moved or queued under it.
		while (!parentStack.isEmpty()) {
			if (shouldStop()) {
				return false;
			}
			reportProgress();
			ExplorerFile directory = parentStack.pop();
			target = targetStack.pop();
			ExplorerFile originaltarget = directory;
			// The directory leaves deleteStack and returns only after the checks pass, so a
			// skipped directory is never deleted. Re-pushed here, it sits below its own
			// subdirectories, so they are popped and deleted first, e.g. for a/b, b goes before a.
			deleteStack.remove(directory);
			ExplorerFile targetfile = new ExplorerFile(target, ""); //$NON-NLS-1$
			// A result of 1 is reported with the process_is_parent message and -1 with the unknown
			// error message; either way the directory is skipped.
			int locationresult = PathUtils.compareLocations(targetfile, directory);
			if (locationresult == 1) {
				addNotification(application.getString(R.string.process_is_parent,directory.getPath()),targetfile.getName());
				continue;
			} else if (locationresult == -1) {
				addNotification(application.getString(R.string.process_unknown_file_error),targetfile.getName());
				continue;
			}

			// The one-element array is an out parameter carrying the resolved destination path; a
			// false return skips the directory.
			String[] targetPath = new String[1];
			if (resolveTarget(target, directory.getName(), targetPath) == false) {
				continue;
			}
			deleteStack.push(originaltarget);
			target = targetPath[0];
			ExplorerFile dstFile = new ExplorerFile(target, ""); //$NON-NLS-1$
			notifyCreated(dstFile);
			ExplorerFile[] fileList = directory.listFiles();
			int fl = 0;
			if (fileList != null) {
				fl = fileList.length;
				// processedCount grows by one for each directory whose listing succeeded, in
				// addition to each moved file.
				processedCount++;

				for (int i = 0; i < fl; i++) {
					if (shouldStop()) {
						return false;
					}
					reportProgress();
					ExplorerFile file = fileList[i];
					if (file == null) {
						continue;
					}
					if (file.exists() == false) {
						continue;
					}
					if (file.isDirectory()) {
						prepareCacheEntry(file);
						parentStack.push(file);
						targetStack.push(target);
						deleteStack.push(file);
					} else {
						String targetFile = file.getName();
						dstFile = new ExplorerFile(target, targetFile);
						prepareCacheEntry(dstFile);
						// Nested files have no entry in the source panel listing, so only the
						// cache is updated.
						if (moveEntry(file, dstFile)) {
							updateCache(file);
						}
					}
				}
			}
		}

		// remove the source directories that are now empty
		while (!deleteStack.isEmpty()) {
			ExplorerFile dstFile = deleteStack.pop();
			ExplorerFile[] fileList = dstFile.listFiles();
			// A directory still holding entries, such as files whose move failed, is left in place
			// without a notice.
			if (fileList == null || fileList.length <= 0) {
				prepareCacheEntry(dstFile);
				boolean deleted = dstFile.delete();
				if (!deleted) {
					addNotification(application.getString(R.string.process_cant_delete_directory,dstFile.getPath()),dstFile.getName());
				} else {
					updateCache(dstFile);
					// Only local directories have a CacheRegistry entry to drop; the
					// DirectoryRegistry panel is removed for both kinds.
					if (!dstFile.isSmb()) {
						removeDirectoryCache(dstFile.getPath());
					}
					DirectoryRegistry.remove(Crc64.computeCrc64(dstFile.getPath()));
				}
			}
		}
		return true;
	}	
}
