/*
 * Moves the selected entries into the recycle folder. doInBackground creates the folder, then
 * moveSelectedEntries hands each entry to moveEntryToRecycle. That method moves a plain file in
 * one step, or walks a directory tree with paired stacks of source directories and destination
 * paths. Each single move goes through moveEntry, which tries a local or SMB rename and falls back
 * to copy-then-delete. A successful move re-keys any media cache entry. Emptied source directories
 * are deleted last, deepest first.
 */
package net.renvivel.androxplorer.fileTasks;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Stack;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.fileops.ItemEntry;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorer.services.CacheHolder;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorer.services.MediaCacheSession;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.b.ConflictAction;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;

public class MoveToRecycleTask extends FileTransferTask {

	private String targetPath = "";
	public FileManager sourceDirectory;
	
	public MoveToRecycleTask(AndroXplorerApp application, FileManager fileManager) {
		super(application);
		sourceDirectory = fileManager;
		progressType = ProgressType.PROGRESS_MOVE_RECYCLE;
	}        
	
	/**
	 * Returns false on cancellation or when a single-file item fails to move. Inside a directory
	 * walk, failed child moves only leave notifications, and the method still returns true.
	 * entries starts with the item's listed path at the bottom of the stack, so that path is the
	 * last one the cleanup loop tries to remove.
	 */
	private boolean moveEntryToRecycle(ItemEntry item) {
		String itemFilePath = item.getName();
		String itemPath = item.getRecyclePath();
		String targetPath = getDestinationPath();
    	ExplorerFile file = new ExplorerFile(itemPath);
        ExplorerFile target;
        Stack<ExplorerFile> directories = new Stack<ExplorerFile>();
        Stack<String> targets = new Stack<String>();
        Stack<ExplorerFile> entries = new Stack<ExplorerFile>();
        ExplorerFile entry;
        ExplorerFile remoteFile;
        String location;
        String newLocation;
        directories.clear();
        targets.clear();
        entries.clear();
        entries.add(new ExplorerFile(itemFilePath));
        if (file.isDirectory()) { 
        	markPending(file);
        	directories.push(file);
        	targets.push(targetPath);
        } else {
        	target = new ExplorerFile(targetPath, file.getName());
        	markPending(target);
            if (!moveEntry(file, target)) {
                return false;
            }
        }
        
        if (!isCancelRequested()){
        	reportProgress();
        	while (!directories.isEmpty()) {
        		if (isCancelRequested()) {
        			return false;
        		}
        		reportProgress();
        		ExplorerFile directory = directories.pop();
        		location = targets.pop();
                entry = directory;
                ExplorerFile locationFile = new ExplorerFile(location, "");
        		// A result of 1 reports the process_is_parent message and -1 an unknown error; in
        		// either case this directory is skipped with its contents.
        		int locationCheck = PathUtils.compareLocations(locationFile, directory);
        		if ( locationCheck == 1) {
        			addNotification(application.getString(R.string.process_is_parent, directory.getPath()), locationFile.getName());
        		} else if ( locationCheck == -1) {
        			addNotification(application.getString(R.string.process_unknown_file_error), locationFile.getName());
        		} else {
        			String[] newLocationPtr = new String[1];
        			// resolveTarget writes the destination directory for this source into
        			// newLocationPtr[0]; children are moved into that path.
        			if (resolveTarget(location, directory.getName(), newLocationPtr)) {
        				newLocation = newLocationPtr[0];
        				remoteFile = new ExplorerFile(newLocation, "");
        				// The directory goes onto the stack before its children, so it is
        				// cleaned up only after everything beneath it.
        				entries.push(entry);
        				ensureTargetDirectory(remoteFile);
        				ExplorerFile[] files = directory.listFiles();
        				if (files != null) {
    						// Counts a directory once, when its listing succeeds, in addition to
    						// the per-file counts added by moveEntry.
    						processedCount++;
    						for (ExplorerFile replaceEntry : files) {
    							if (isCancelRequested()) {
    								return false;
    							}
    							reportProgress();
    							if (replaceEntry != null) {
    								if (replaceEntry.exists()) {
    									if (replaceEntry.isDirectory()) { 
    									    ExplorerFile newEntry = replaceEntry;
    										markPending(newEntry);
    							        	directories.push(newEntry);
    							        	targets.push(newLocation);
    									} else {
    										target = new ExplorerFile(newLocation, (replaceEntry).getName());
    										markPending(target);
    										// The result is not checked here; a failed child stays
    										// in place, so its source directory is not empty and
    										// survives the cleanup below.
    										moveEntry(replaceEntry, target);
    									}
    	        					}
        						}	        					
        					}
        				}
        			}
        		}
        	}
        	while (!entries.isEmpty()) {
        		ExplorerFile source = entries.pop();
        		ExplorerFile[] files = source.listFiles();
                // a directory left with only its recycle record gets the record deleted first
        		if (files != null && files.length == 1
        				&& Constants.rcFileName.equals(files[0].getName())) {
        			files[0].delete();
        			files = source.listFiles();
        		}
        		// A null listing, such as a path that is gone or is not a directory, is also
        		// treated as removable.
        		if ( files == null || files.length == 0) {
        			markPending(source);
        			if (!source.delete()) {
        				addNotification(application.getString(R.string.process_cant_delete_directory, source.getPath()), source.getName());
        			} else {
        			    removeDirectoryCache(source.getPath());
        	    		DirectoryRegistry.remove(Crc64.computeCrc64(source.getPath()));
        			}
        		}
        	}		        	        		        	
        	return true;
        }
    	return false;
	}
	
	/**
	 * Returns true whatever the per-item outcomes. Each moved item leaves the source listing and
	 * publishes errorNoSpace, which onProgressUpdate turns into a refresh of the recycle view.
	 */
	private boolean moveSelectedEntries() {
		ItemEntry item;
		for (FileEntry listedItem : listeners) {
			item = (ItemEntry)listedItem;
			if (moveEntryToRecycle(item)) {
				sourceDirectory.removeEntry(listedItem);
				publishProgress(new Integer[]{Integer.valueOf(errorNoSpace)});
			}
		}
		return true;
	}

	/**
	 * jcifs renameTo returns nothing and throws on error, so success is judged by whether the
	 * destination exists afterwards. An existing destination is handled through resolveConflict:
	 * only overwrite or rename lets the move proceed, and rename swaps in the path from
	 * PathUtils.resolveLocalPath.
	 */
	private boolean moveSmbFile(SmbFile source, SmbFile dest) throws SmbException, MalformedURLException {
		if (source == null) {
			addNotification(application.getString(R.string.source_file_unknown_error), "...");
			return false;
		}
		boolean processFile = true;
		if (dest.exists()) {
			resolveConflict();
			processFile = getOverwriteMode() == ConflictAction.AXFO_OVERWRITE;
			if (getOverwriteMode() == ConflictAction.AXFO_RENAME) {
				String filePath = PathUtils.resolveLocalPath(dest.getPath());
				dest = new SmbFile(filePath);
				processFile = true;
			}
		} 
		if (! applyOverwriteToAll) {
			// without "apply to all" the next conflict asks again
			setOverwriteMode(ConflictAction.AXFO_ASK);
		}
		
		if (processFile) {
			source.renameTo(dest);
			if (dest.exists()) {
				ExplorerFile source2 = new ExplorerFile(source);
				ExplorerFile dest2 = new ExplorerFile(dest);
				recordMove(source2, dest2);
				ensureTargetDirectory(dest2);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same conflict handling as moveSmbFile. A false result from File.renameTo, for example across
	 * mount points, makes moveEntry fall back to copying.
	 */
	private boolean moveLocalFile(File source, File destination) {
		if (source == null) {
			addNotification(application.getString(R.string.source_file_unknown_error), "...");
			return false;
		}
		boolean processFile = true;
		if (destination.exists()) {
			resolveConflict();
			processFile = getOverwriteMode() == ConflictAction.AXFO_OVERWRITE;
			if (getOverwriteMode() == ConflictAction.AXFO_RENAME) {
				String filePath = PathUtils.resolveLocalPath(destination.getPath());
				destination = new File(filePath);
				processFile = true;
			}
		} 
		if (! applyOverwriteToAll) {
			// without "apply to all" the next conflict asks again
			setOverwriteMode(ConflictAction.AXFO_ASK);
		}
		if (processFile) {
			if (source.renameTo(destination)) {
				ExplorerFile source2 = new ExplorerFile(source);
				ExplorerFile dest2 = new ExplorerFile(destination);
				recordMove(source2, dest2);
				ensureTargetDirectory(dest2);
				return true;
			}
		}
		return false;
	}
	
	private void updateCacheEntry(ExplorerFile source, ExplorerFile dest) {
		MediaCacheSession mediaSession = CacheHolder.get();
		long sourceKey = Crc64.computeCrc64(source.getPath());
		// After a rename the source no longer exists, so the destination's time stands in. After a
		// copy the source still exists, which is why this runs before the source is deleted.
		long sourceModified = source.exists() ? source.lastModified() : dest.lastModified();
		if (mediaSession != null && mediaSession.isCached(sourceKey, sourceModified)) {
			// move the cache entry to the new location
			mediaSession.update(sourceKey, 
					            Crc64.computeCrc64(dest.getPath()),
					            dest.lastModified());
			}
	}
	
	
	/**
	 * Local-to-local and SMB-to-SMB pairs first try a rename. A mixed pair, or a rename that fails
	 * without an exception, falls through to copyEntry, where a return of 0 counts as success. The
	 * copy path then deletes the source; if that delete fails the result is false although the
	 * copy exists.
	 */
	private boolean moveEntry(ExplorerFile src, ExplorerFile dest) {
		boolean success = true; 
		if ((!src.isSmb() && !dest.isSmb()) ) {
			// Read before the rename, because afterwards the source path no longer holds the file.
			long srcLength = src.length2();
			if (moveLocalFile(src.getLocalFile(), dest.getLocalFile())) {
				updateCacheEntry(src, dest);
				processedBytes += srcLength;	
				processedCount++;
				return success;
			}
		} else if (src.isSmb() && dest.isSmb()) {
			try {
				if (moveSmbFile(src.getSmbFile(), dest.getSmbFile())) {
					updateCacheEntry(src, dest);
					processedBytes += src.length2();
					processedCount++;
					return success;
				}
			} catch (SmbException e) {
				addNotification(application.getString(R.string.process_SMB_exception), dest.getName());
				return false;
			} catch (MalformedURLException e) {
				addNotification(application.getString(R.string.process_SMB_exception), dest.getName());
				return false;
			}
		} 
		
		if (copyEntry(src, dest) == 0) {
			updateCacheEntry(src, dest);
			if (!src.delete()) {
				addNotification(application.getString(R.string.process_cant_delete_file, src.getPath()), src.getName());
				success = false;
			}
		} else {
			success = false;
		}
		return success;
	}                                                                                                                                                                                                                                        
	
	/**
	 * Removes the CacheRegistry entry keyed by the CRC64 of the directory path.
	 */
	private void removeDirectoryCache(String location) {
		long crc64 = Crc64.computeCrc64(location);
		CacheRegistry.remove(crc64);
	}

	
	/**
	 * Creates the recycle folder if needed and stores it in sourcePath; returns false only when it
	 * cannot be created.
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
	 * Stops before moving anything if the recycle folder is unavailable.
	 */
	public Boolean doInBackground(Void... params) {
		boolean success;
		success = ensureCacheDirectory();
		if (!success) {
			return Boolean.valueOf(false);
		}
		success = moveSelectedEntries();
		if (!success) {
			return Boolean.valueOf(false);
		}

    return Boolean.valueOf(success);
	}
	
	@Override
	public Object doInBackground(Object... params) {
		return doInBackground((Void[])params);
	}
	
	@Override 
	public void onPostExecute(Boolean success) {
		// The home activity is asked to refresh the recycle listing with the processed count after
		// the base class has finished its own handling.
		super.onPostExecute(success);
		/* let the main activity refresh */
		AndroXplorerHomeActivity mainactivity = (AndroXplorerHomeActivity)application.getBackgroundContext();
		if (mainactivity != null) {
    		mainactivity.updateFileList(Constants.recycleScheme, processedCount, true);
		}		
	}

	/**
	 * Dispatches on values[0] alone, which must exist. errorDenied opens the progress manager and
	 * errorSkipped cancels the active task. errorCancelled and errorIo refresh the destination,
	 * errorNoSpace refreshes the recycle view, and errorReadOnly refreshes the folder in the
	 * targetPath field.
	 */
	@Override
	public void onProgressUpdate(Integer... values) {
		final int msgResult = values[0];
		BrowserListener dirUpdate = getProgressListener();

		if (msgResult == errorDenied) {
			/* show progress manager */
			AndroXplorerHomeActivity mainactivity = (AndroXplorerHomeActivity)application.getBackgroundContext();
			if (mainactivity != null) {
				mainactivity.openProgressManager();
			}
			return;
		}
		if (msgResult == errorSkipped) {
			TaskRegistry.cancelActiveTask();
			return;
		}
		if (msgResult == errorCancelled) {
			if (dirUpdate != null) {
				dirUpdate.refreshFolder(getDestinationPath());
			}
			return;
		}
		if (msgResult == errorNoSpace) {
			if (dirUpdate != null) {
				dirUpdate.refreshFolder(Constants.recycleScheme);
			}
			return;
		}
		if ( msgResult == errorIo) {
			if (dirUpdate != null) {
				dirUpdate.refreshFolder(getDestinationPath());
			}
			return;
		}
		if ( msgResult == errorReadOnly ) {
			if (dirUpdate != null) {
				dirUpdate.refreshFolder(targetPath);
			}	
		}
	}

}
