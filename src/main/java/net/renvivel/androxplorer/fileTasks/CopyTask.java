package net.renvivel.androxplorer.fileTasks;

import java.util.Stack;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.services.AXDirectoryCacheService;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * Copies the selected files and folders, local or SMB, into the paste folder. It is parked as the
 * pending task at copy time and started by paste (setDestinationPath, then onPrepare).
 */
public class CopyTask extends FileTransferTask {

	public CopyTask(AndroXplorerApp context, FileManager panel) {
		super(context);
		progressType = ProgressType.PROGRESS_COPY;
		// The source path is read from the panel once, at construction.
		sourcePath = panel.getPath();
	}

	@Override
	public Boolean doInBackground(Void... params) {
		acquireWakeLock("AXProgressCopy");   //$NON-NLS-1$
		computeTotals();
		// A stop during totalling returns before anything is copied.
		if (isCancelled()) {
			return false;
		}
		reportProgress();
		return copyEntries();
	}

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!FileUtils.isSmbPath(getDestinationPath()))
			AXDirectoryCacheService.queueScan(application.getBackgroundContext(),true,getDestinationPath(), "",3);  //$NON-NLS-1$
		return;
	}

	/**
	 * Plain files are copied at once. Directories are walked without recursion with two parallel
	 * stacks: the source directory and the folder it is copied into. Returns false only on a stop
	 * request; per-file failures are reported as notifications.
	 */
	public boolean copyEntries() {
		processedCount = 0;
		processedBytes = 0;
		final Stack<ExplorerFile> parentStack = new Stack<ExplorerFile>();
		final Stack<String> targetStack = new Stack<String>();
		String target = getDestinationPath();
		for (FileEntry entry : listeners) {
			if (entry == null) {
				continue;
			}
			if (isCancelled()) {
				return false;
			}
			reportProgress();
			ExplorerFile srcFile = new ExplorerFile(entry.getPath());
			if (srcFile.exists()) {
				if (entry.isDirectory()) {
					prepareCacheEntry(srcFile);
					parentStack.push(srcFile);
					targetStack.push(target);
				} else {
					ExplorerFile dstFile = new ExplorerFile(target, srcFile.getName());
					prepareCacheEntry(dstFile);
					copyEntry(srcFile, dstFile);
				}
			}
		}

		while (!parentStack.isEmpty()) {
			if (isCancelled()) {
				return false;
			}
			reportProgress();
			ExplorerFile directory = parentStack.pop();
			target = targetStack.pop();
			ExplorerFile targetfile = new ExplorerFile(target, ""); //$NON-NLS-1$
			// A folder is never copied into itself or one of its subfolders.
			int locationresult = PathUtils.compareLocations(targetfile, directory);
			if (locationresult == 1) {
				addNotification(application.getString(R.string.process_is_parent,directory.getPath()),targetfile.getName());
				continue;
			} else if (locationresult == -1) {
				addNotification(application.getString(R.string.process_unknown_file_error),targetfile.getName());
				continue;
			}

			String[] targetPath = new String[1];
			// A skipped existing folder is not entered.
			if (resolveTarget(target, directory.getName(), targetPath) == false) {
				continue;
			}
			target = targetPath[0];
			notifyCreated(new ExplorerFile(target, "")); //$NON-NLS-1$
			ExplorerFile[] fileList = directory.listFiles();
			// A directory is counted once, and only when it can be listed.
			if (fileList != null) {
				processedCount++;
				for (ExplorerFile file : fileList) {
					if (isCancelled()) {
						return false;
					}
					reportProgress();
					if (file == null || file.exists() == false) {
						continue;
					}
					if (file.isDirectory()) {
						prepareCacheEntry(file);
						parentStack.push(file);
						// Subfolders nest under the folder just created.
						targetStack.push(target);
					} else {
						ExplorerFile dstFile = new ExplorerFile(target, file.getName());
						prepareCacheEntry(dstFile);
						copyEntry(file, dstFile);
					}
				}
			}
		}
		return true;
	}
}
