package net.renvivel.androxplorer.fileTasks;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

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
import net.renvivel.androxplorer.services.AXMediaScanService;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.b.ConflictAction;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.notification.NotificationItem;
import net.renvivel.androxplorerbase.task.TaskState;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.TimeUtils;

/**
 * Base of the tasks that bring entries into the paste folder (CopyTask, MoveTask,
 * MoveToRecycleTask). It holds their shared steps: the overwrite question, the copy of one file
 * over local or SMB streams, target folders, and the open listings kept in step.
 */
public abstract class FileTransferTask extends ProgressTask {

	private String lastRefreshDir = "";
	private String lastCreatedDir = "";
	// The answer to the last overwrite question. A copy that follows a refused or failed rename
	// of the same file uses it instead of asking twice.
	private ConflictAction lastAnswer = null;

	public FileTransferTask(AndroXplorerApp application) {
		super(application);
	}

	/**
	 * Strips user info from SMB paths before they are stored for the report.
	 */
	protected void addNotification(String message, String secondary) {
		if (FileUtils.isSmbPath(message)) {
			message = FileUtils.removeUserInfo(message);
		}
		if (FileUtils.isSmbPath(secondary)) {
			secondary = FileUtils.removeUserInfo(secondary);
		}
		NotificationItem notification = new NotificationItem(
				R.drawable.ic_action_attention, message, secondary,
				TimeUtils.now());
		items.add(notification);
	}

	/**
	 * In ASK mode the worker waits here until the overwrite dialog answers through
	 * setOverwriteModeFor. The answer is then read with getOverwriteMode().
	 */
	protected void askOverwrite() {
		if (getOverwriteMode() == ConflictAction.AXFO_ASK) {
			setState(TaskState.WAIT_OVERWRITE);
			publishProgress(new Integer[] { Integer.valueOf(errorSkipped) });
			setStateAndWait(TaskState.WAIT_OVERWRITE);
		}
		lastAnswer = getOverwriteMode();
	}

	/**
	 * Copies one file, local or SMB, in 64 KiB blocks. An existing target is overwritten, renamed
	 * ("name1", "name2"...) or skipped as answered. Returns 0 on success and -1 when nothing was
	 * copied (skipped, cancelled or failed); a partly written target is deleted.
	 */
	protected int copyEntry(ExplorerFile src, ExplorerFile dst) {
		String fileName = src.getName();
		if (dst.exists()) {
			if (lastAnswer == null) {
				askOverwrite();
			}
			ConflictAction answer = lastAnswer;
			if (!applyOverwriteToAll) {
				setOverwriteMode(ConflictAction.AXFO_ASK);
			}
			lastAnswer = null;
			if (answer == ConflictAction.AXFO_RENAME) {
				dst = new ExplorerFile(PathUtils.resolveLocalPath(dst.getPath()));
			} else if (answer != ConflictAction.AXFO_OVERWRITE
					|| src.getPath().equals(dst.getPath())) {
				// A file copied onto itself would be truncated before it is read.
				return -1;
			}
		}
		lastAnswer = null;
		int result = 0;
		copiedBytes = 0;
		totalBytes = src.length2();
		InputStream in = null;
		OutputStream out = null;
		try {
			if (src.isSmb()) {
				in = new SmbFileInputStream(src.getSmbFile());
			} else {
				in = new FileInputStream(src.getLocalFile());
			}
			if (dst.isSmb()) {
				out = new SmbFileOutputStream(dst.getSmbFile(), false);
			} else {
				out = new FileOutputStream(dst.getLocalFile());
			}
			byte[] buffer = new byte[65536];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				processedBytes += count;
				copiedBytes += count;
				if (isCancelled()) {
					addNotification(application.getString(R.string.process_canceled), fileName);
					result = -1;
					break;
				}
				reportProgress();
			}
		} catch (FileNotFoundException e) {
			addNotification(application.getString(R.string.process_file_not_found_exception), fileName);
			result = -1;
		} catch (IOException e) {
			addNotification(application.getString(R.string.process_IO_exception), fileName);
			result = -1;
		}
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			result = -1;
		}
		if (result == 0) {
			processedCount++;
			notifyCreated(dst);
		} else if (out != null) {
			dst.delete();
		}
		return result;
	}

	/**
	 * Puts in result[0] the folder that the children of name go into: the created, reused
	 * (overwrite) or renamed folder. Returns false when the user skips an existing folder.
	 */
	protected boolean resolveTarget(String parentPath, String name, String[] result) {
		boolean create = true;
		ExplorerFile dir = new ExplorerFile(parentPath, name);
		if (dir.exists()) {
			askOverwrite();
			lastAnswer = null;
			if (getOverwriteMode() == ConflictAction.AXFO_RENAME) {
				dir = new ExplorerFile(PathUtils.resolveLocalPath(dir.getPath()));
			} else if (getOverwriteMode() != ConflictAction.AXFO_OVERWRITE) {
				create = false;
			}
		}
		if (!applyOverwriteToAll) {
			setOverwriteMode(ConflictAction.AXFO_ASK);
		}
		if (create) {
			if (!dir.exists()) {
				dir.mkdir();
			}
			result[0] = dir.getPath();
		} else {
			result[0] = parentPath;
		}
		return create;
	}

	/**
	 * Shows the file in the progress: the folder as primary text, the name as secondary text.
	 */
	protected void prepareCacheEntry(ExplorerFile file) {
		secondaryText = file.getName();
		ExplorerFile parent = file.getParent();
		primaryText = (parent != null) ? parent.getPath() : "";
	}

	// MoveToRecycleTask's names for the steps above.
	protected void markPending(ExplorerFile file) {
		prepareCacheEntry(file);
	}

	protected void ensureTargetDirectory(ExplorerFile file) {
		notifyCreated(file);
	}

	protected void recordMove(ExplorerFile src, ExplorerFile dst) {
		notifyMoved(src, dst);
	}

	protected void resolveConflict() {
		askOverwrite();
	}

	protected boolean shouldStop() {
		return isCancelled();
	}

	// MoveTask's name: a moved media file asks for the mount broadcast at the end.
	protected void onFinished(boolean mediaTouched) {
		setStopRequested(mediaTouched);
	}

	/**
	 * Adds a new file or folder to its parent's open listing, if one is registered, and queues
	 * local media files for the media scanner.
	 */
	protected void notifyCreated(ExplorerFile file) {
		if (!file.exists()) {
			return;
		}
		ExplorerFile parent = file.getParent();
		String parentPath = (parent != null) ? parent.getPath() : "";
		lastCreatedDir = parentPath;
		FileManager dataList = DirectoryRegistry.get(Crc64.computeCrc64(parentPath));
		if (dataList != null) {
			int iconType = FileIconResolver.iconForEntry(file, application);
			int color = ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT,
					application.getPanelStateProvider().getIconColor());
			FileItem item = new FileItem(file, iconType);
			if (!file.isDirectory()) {
				String mimeType = MimeTypeHelper.getMimeType(file.getPath());
				item.setMimeType(mimeType);
				FileUtils.updateFileAction(item, mimeType, application.getBackgroundContext());
				if (!file.isSmb() && MimeTypeHelper.isMediaMimeType(mimeType)) {
					AXMediaScanService.enqueueEntry(file, mimeType);
				}
			}
			if (iconType != color) {
				item.setCustomIcon(true);
			}
			// A file written over one already listed takes that entry's place.
			dataList.removePath(file.getPath());
			dataList.addItem(item, true);
			publishProgress(new Integer[] { Integer.valueOf(errorIo) });
		}
	}

	/**
	 * Drops a moved source from its parent's open listing, and the listing registered for the
	 * source itself.
	 */
	protected void notifyMoved(ExplorerFile src, ExplorerFile dst) {
		String itemPath = src.getPath();
		ExplorerFile parent = src.getParent();
		if (parent == null) {
			return;
		}
		FileManager fileList = DirectoryRegistry.get(Crc64.computeCrc64(parent.getPath()));
		if (fileList != null) {
			fileList.removePath(itemPath);
			lastRefreshDir = parent.getPath();
			DirectoryRegistry.remove(Crc64.computeCrc64(itemPath));
			publishProgress(new Integer[] { Integer.valueOf(errorReadOnly) });
		}
	}

	/**
	 * Publishes errorDenied once per task, after more than 1000 ms; the progress manager opens
	 * then.
	 */
	protected void reportProgress() {
		if (getElapsedTime() > 1000 && !aborted) {
			publishProgress(new Integer[] { Integer.valueOf(errorDenied) });
			aborted = true;
		}
	}

	@Override
	public void onPreExecute() {
		markStart();
		AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) application.getBackgroundContext();
		if (activity != null) {
			activity.setActionsEnabled(true);
		}
	}

	public abstract Boolean doInBackground(Void... params);

	/**
	 * Shows the report if anything failed, tells the listing of the paste folder and toasts the
	 * count. Local media files are scanned unless a mount broadcast was asked for instead.
	 */
	public void onPostExecute(Boolean result) {
		finished = true;
		releaseWakeLock();
		detachListeners();
		if (!isStopRequested()) {
			AXMediaScanService.requestScan(application.getBackgroundContext());
		}
		BrowserListener listener = getProgressListener();
		if (listener != null) {
			if (items.size() > 0) {
				notifyProgress();
			}
			listener.onLoadComplete(getDestinationPath(), processedCount, result.booleanValue());
			if (processedCount > 0) {
				showToast(application.getResources().getQuantityString(
						R.plurals.menu_pasted_items, processedCount, processedCount));
			}
		}
	}

	/**
	 * The codes are UI events here: errorDenied opens the progress manager, errorSkipped asks the
	 * overwrite question, the others refresh the folder they name.
	 */
	public void onProgressUpdate(Integer... values) {
		int value = values[0];
		BrowserListener listener = getProgressListener();
		if (value == errorDenied) {
			AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) application.getBackgroundContext();
			if (activity != null) {
				activity.openProgressManager();
			}
		} else if (value == errorSkipped) {
			TaskRegistry.cancelActiveTask();
		} else if (listener != null) {
			if (value == errorNoSpace) {
				listener.refreshFolder(sourcePath);
			} else if (value == errorIo) {
				listener.refreshFolder(lastCreatedDir);
			} else if (value == errorReadOnly) {
				listener.refreshFolder(lastRefreshDir);
			}
		}
	}

	@Override
	public void finishTask() {
		onPostExecute(Boolean.TRUE);
	}

	@Override
	public Object doInBackground(Object... params) {
		return doInBackground((Void[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		onPostExecute((Boolean) result);
	}

	@Override
	public void onProgressUpdate(Object... values) {
		// publishProgress(int) arrives as an Object[], so the codes are unboxed one by one.
		Integer[] codes = new Integer[values.length];
		for (int i = 0; i < values.length; i++) {
			codes[i] = (Integer) values[i];
		}
		onProgressUpdate(codes);
	}

	@Override
	public void tickProgress() {
		reportProgress();
	}
}
