package net.renvivel.androxplorer.fileTasks;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.fileops.AppEntry;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;

/**
 * Copies the APK of each selected app into the paste folder as "<package>.apk". Every entry must
 * be an AppEntry, whose path is the package's sourceDir.
 */
public class CopyAppsTask extends FileTransferTask {

	public CopyAppsTask(AndroXplorerApp context, FileManager panel) {
		super(context);
		progressType = ProgressType.PROGRESS_COPY_APPS;
		sourcePath = panel.getPath();
	}

	@Override
	public Boolean doInBackground(Void... params) {
		computeTotals();
		processedCount = 0;
		processedBytes = 0;
		String target = getDestinationPath();
		for (FileEntry entry : listeners) {
			if (entry == null) {
				continue;
			}
			if (isCancelled()) {
				return false;
			}
			reportProgress();
			AppEntry app = (AppEntry) entry;
			ExplorerFile srcFile = new ExplorerFile(app.getPath());
			ExplorerFile dstFile = new ExplorerFile(target, app.getPackageName() + ".apk"); //$NON-NLS-1$
			prepareCacheEntry(dstFile);
			copyEntry(srcFile, dstFile);
		}
		return true;
	}
}
