/*
 * Shared base for the app's background file tasks. It holds the queued entries, counters and byte
 * totals that subclasses fill in, and turns them into the icon, status, size, speed, ETA and
 * per-mille progress shown for a task. Each task registers with TaskRegistry when it is built and
 * unregisters in detachListeners. computeTotals walks directories with an explicit stack and
 * reuses cached directory totals keyed by the CRC-64 of the path. Overwrite conflicts use a
 * handshake: the worker thread spins in setStateAndWait until setOverwriteModeFor sets runState to
 * 1.
 */
package net.renvivel.androxplorer.fileTasks;

import android.content.Context;
import android.os.PowerManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.services.CacheEntry;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.ListProvider;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.report.ReportManager;
import net.renvivel.androxplorerbase.b.ConflictAction;
import net.renvivel.androxplorerbase.task.TaskState;
import net.renvivel.androxplorerbase.ui.ToastHelper;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.TimeUtils;

public abstract class ProgressTask extends net.renvivel.androxplorerbase.task.ProgressTask implements SettingsStore {
	protected AndroXplorerApp application;
	/**
	 * These are the entries the task acts on. addListener appends under a lock on this list, the
	 * work loops read it, and detachListeners empties it.
	 */
	protected List<FileEntry> listeners;

	protected String primaryText;
	protected String secondaryText;

	/**
	 * totalBytes and copiedBytes feed getCopiedSizeText and getProgressPermille; totalSize and
	 * processedBytes feed speed, ETA, getProcessedSizeText and getProgressValue.
	 */
	protected long totalBytes;
	protected long copiedBytes;
	/**
	 * Baseline for getSpeed: the elapsed time and processedBytes when the last speed sample was
	 * taken, plus the text shown while the speed reads 0.
	 */
	private long lastSpeedSampleTime;
	private long lastSpeedSampleBytes;
	private String lastSpeedText;

	protected long startTime = 0l;
	protected long createdTime = 0l;
	protected long elapsedTime = 0l;
	protected long processedBytes;
	protected int processedCount = 0;
	protected int scannedCount = 0;
	protected int pendingCount = 0;
	protected long totalSize;
	protected String sourcePath;
	protected int totalCount = 0;
	protected ProgressType progressType;
	protected boolean finished;

	/**
	 * Set to the creation time; it keys the task in ReportManager and in the report and overwrite
	 * dialogs the activity opens.
	 */
	public long taskId = -1;

	protected int errorNone = -1;
	protected int errorDenied = -2;
	protected int errorSkipped = -3;
	protected int errorExists = -4;
	protected int errorIo = -5;
	protected int errorNoSpace = -6;
	protected int errorReadOnly = -7;
	protected int errorCancelled = -8;

	protected boolean skipErrors = false;
	protected boolean progressReported = false;

	/**
	 * Raw list handed to ReportManager under taskId when notifyProgress runs.
	 */
	protected List items = new ArrayList();

	/**
	 * Holds 1 after markRunning and 0 after resetState; setStateAndWait spins until another thread
	 * sets it to 1.
	 */
	protected AtomicInteger runState;
	protected boolean aborted;
	/**
	 * Starts as ask; setOverwriteModeFor replaces it with the answer given.
	 */
	ConflictAction overwriteMode = ConflictAction.AXFO_ASK;
	protected boolean applyOverwriteToAll = false;

	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	protected String destinationPath = "";

	protected String overridePath = "";

	protected boolean paused = false;
	protected boolean stopRequested = false;

	/**
	 * The background context must be non-null here, since the power service is fetched from it.
	 */
	public ProgressTask(AndroXplorerApp application) {
		primaryText = "";
		secondaryText = "";
		this.application = application;
		finished = false;
		this.createdTime = TimeUtils.now();
		this.taskId = createdTime;
		TaskRegistry.putTask(this);

		listeners = new ArrayList();

		lastSpeedSampleTime = 0l;
		lastSpeedSampleBytes = 0l;

		runState = new AtomicInteger();

		resetState();

		powerManager = (PowerManager) this.application.getBackgroundContext()
				.getSystemService(Context.POWER_SERVICE);
	}

	/**
	 * Stores items under taskId, then asks the activity to show the report for that id; the
	 * context must be an AndroXplorerHomeActivity for the cast.
	 */
	public void notifyProgress() {
		final Context runContext = application.getBackgroundContext();
		if (runContext != null) {
			ReportManager.putItems(taskId, items);
			((AndroXplorerHomeActivity) runContext).showProcessReport(
					getTypeText(), buildMessage(), getTaskId());
		}
	}

	/**
	 * Opens the overwrite dialog for this task id; nothing happens when there is no background
	 * context.
	 */
	@Override
	public void notifyTaskChanged() {
		final Context runContext = application.getBackgroundContext();
		if (runContext != null) {
			((AndroXplorerHomeActivity) runContext).openOverwriteDialog(taskId);
		}
	}

	public int getProcessedCount() {
		return this.processedCount;
	}

	@Override
	public int getIconResId() {
		// Starts from the light delete icon, which the delete cases keep in the light theme; types
		// with no case, such as PROGRESS_SU_DELETE, get the info icon.
		int icon = R.drawable.ic_action_delete_light;
		boolean isLight = application.getPanelStateProvider().isLightTheme();

		switch (progressType) {
		case PROGRESS_DELETE:
		case PROGRESS_DELETE_SERVERS:
		case PROGRESS_DELETE_SHORTCUTS:
		case PROGRESS_DELETE_RECYCLE:
			if (!isLight) {
				icon = R.drawable.ic_action_delete;
			}
			break;
		case PROGRESS_COPY_APPS:
		case PROGRESS_COPY:
			icon = isLight ? R.drawable.ic_action_copy_light
					: R.drawable.ic_action_copy;
			break;
		case PROGRESS_MOVE_RECYCLE:
		case PROGRESS_RESTORE_RECYCLE:
		case PROGRESS_MOVE:
			icon = isLight ? R.drawable.ic_action_cut_light
					: R.drawable.ic_action_cut;
			break;
		case PROGRESS_ADD_SHORTCUTS:
			icon = isLight ? R.drawable.ic_action_shortcuts_light
					: R.drawable.ic_action_shortcuts;
			break;
		case PROGRESS_TEXT_LOAD:
			icon = isLight ? R.drawable.ic_action_refresh_light
					: R.drawable.ic_action_refresh;
			break;
		case PROGRESS_TEXT_SAVE:
			icon = isLight ? R.drawable.ic_point_right_light
					: R.drawable.ic_point_right;
			break;
		default:
			icon = isLight ? R.drawable.ic_action_info_light
					: R.drawable.ic_action_info;
			break;
		}
		return icon;
	}

	@Override
	public String getStatusText() {
		String status = "";
		// States with no case here give an empty string.
		switch (this.getState()) {
		case PENDING:
			status = application
					.getString(R.string.progress_status_pending);
			break;
		case RUNNING:
			status = application
					.getString(R.string.progress_status_running);
			break;
		case WAIT_OVERWRITE: 
			status = application
					.getString(R.string.progress_status_wait);
			break;
		case SHUTTING_DOWN:
			status = application
					.getString(R.string.progress_status_shutting_down);
			break;
		case FINISHED:
			status = application
					.getString(R.string.progress_status_done);
			break;
		default:
			break;
		}
		return status;
	}

	@Override
	public String getTypeText() {
		// Types with no case, such as PROGRESS_SU_DELETE, show "?".
		String type = "?"; 
		switch (progressType) {
		case PROGRESS_MOVE_RECYCLE:
			type = application.getString(R.string.progress_type_move_recycle);
			break;
		case PROGRESS_RESTORE_RECYCLE:
			type = application.getString(R.string.progress_type_restore_recycle);
			break;
		case PROGRESS_DELETE_RECYCLE:
			type = application.getString(R.string.progress_type_delete_recycle);
			break;
		case PROGRESS_DELETE:
			type = application.getString(R.string.progress_type_delete);
			break;
		case PROGRESS_MOVE:
			type = application.getString(R.string.progress_type_move);
			break;
		case PROGRESS_COPY:
			type = application.getString(R.string.progress_type_copy);
			break;
		case PROGRESS_COPY_APPS:
			type = application.getString(R.string.progress_type_copy_apps);
			break;
		case PROGRESS_ADD_SHORTCUTS:
			type = application.getString(R.string.menu_shortcuts);
			break;
		case PROGRESS_DELETE_SERVERS:
			type = application.getString(R.string.progress_type_delete_network);
			break;
		case PROGRESS_DELETE_SHORTCUTS:
			type = application
					.getString(R.string.progress_type_delete_shortcuts);
			break;
		case PROGRESS_TEXT_LOAD:
			type = application.getString(R.string.progress_type_load_text);
			break;
		case PROGRESS_TEXT_SAVE:
			type = application.getString(R.string.progress_type_save_text);
			break;
		default:
			break;
		}
		return type;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	@Override
	public String getPrimaryText() {
		return this.primaryText;
	}

	@Override
	public String getSecondaryText() {
		return this.secondaryText;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public long getCopiedBytes() {
		return copiedBytes;
	}

	@Override
	public boolean isIndeterminate() {
		return false;
	}

	/**
	 * Remaining bytes times 1000, divided by bytes per second, gives milliseconds, the unit
	 * getSpeed divides by 1000. For example, totalSize 10,000,000, processedBytes 4,000,000 and
	 * speed 2,000,000 give 6,000,000 * 1000 / 2,000,000 = 3000 ms. It returns empty while no speed
	 * is known, which also avoids dividing by zero.
	 */
	public String getEtaText() {
		long speed = this.getSpeed();
		if (speed <= 0) {
			return "";
		}
		long remaining = this.totalSize - this.processedBytes;
		long eta = (remaining * 1000) / speed;
		return FileUtils.formatDuration(eta);
	}

	/**
	 * Averages over the window since the last sample taken in getSpeedText, in whole seconds. At
	 * elapsed 7500 ms, with the sample at 5000 ms and 3,000,000 new bytes, deltaTime is 2 and the
	 * speed is 1,500,000 B/s. Under one second the integer division gives 0. It also refreshes
	 * elapsedTime, which getSpeedText reads next.
	 */
	public long getSpeed() {
		elapsedTime = TimeUtils.now() - startTime;
		long speed;
		long deltaTime = (elapsedTime - lastSpeedSampleTime) / 1000;
		long deltaBytes = processedBytes - lastSpeedSampleBytes;
		speed = deltaTime > 0 ? deltaBytes / deltaTime : 0;
		return speed;
	}

	public String getElapsedText() {
		elapsedTime = TimeUtils.now() - startTime;
		return FileUtils.formatDuration(elapsedTime);
	}

	/**
	 * When the speed reads 0, it repeats the last stored text, which is null until a first sample
	 * is stored; getElapsedAndSpeedText checks for that. A new sample is stored only while the
	 * speed is non-zero and more than 5000 ms have passed since the last one, so the shown speed
	 * is an average over that window.
	 */
	public String getSpeedText() {
		String speedText = "";
		if (getSpeed() == 0) {
			speedText = lastSpeedText;
		} else {
			String bytes = application
					.getString(R.string.bytes);
			speedText = FileUtils.formatSize(getSpeed(), bytes);
			speedText += "/s";
			if ((elapsedTime - lastSpeedSampleTime) > 5000) {
				lastSpeedSampleTime = elapsedTime;
				lastSpeedSampleBytes = processedBytes;
				lastSpeedText = speedText;
			}
		}
		return speedText;
	}

	public long getProcessedBytes() {
		return this.processedBytes;
	}

	public long getTotalSize() {
		return this.totalSize;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Looks up cached totals by the CRC-64 of the path together with its last-modified time; null
	 * means no cached entry.
	 */
	protected CacheEntry lookupItem(String path, long lastModified) {
		CacheEntry cacheItem = null;
		long crc;
		crc = Crc64.computeCrc64(path);
		cacheItem = CacheRegistry.find(crc, lastModified);
		return cacheItem;
	}

	@Override
	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	public void setOverwriteMode(ConflictAction overwriteMode) {
		this.overwriteMode = overwriteMode;
	}

	@Override
	public void setOverwriteModeFor(ConflictAction overwriteMode,
			boolean forAllItems) {
		// Stores the answer and whether it applies to all remaining items. markRunning then sets
		// runState to 1, which ends the wait loop in setStateAndWait.
		this.overwriteMode = overwriteMode;
		applyOverwriteToAll = forAllItems;
		this.markRunning();
		TaskRegistry.cancelActiveTask();
	}

	/**
	 * Another thread must call markRunning, or the task must be cancelled, for this to return.
	 * resetState afterwards puts runState back to 0 so the next call waits again. Because runState
	 * is an AtomicInteger, this loop sees the other thread's write.
	 */
	public void setStateAndWait(TaskState state) {
		this.setState(state);
		// busy-waits until the task has been marked running again
		while (!this.isRunning() && !this.isCancelled()) {
			continue;
		}
		resetState();
	}

	public void setStopRequested(boolean stop) {
		stopRequested = stop;
	}

	public void addListener(FileEntry entry) {
		// The lock is the list object itself.
		synchronized (listeners) {
			listeners.add(entry);
		}
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	public boolean isPaused() {
		return paused;
	}

	protected boolean isCancelRequested() {
		return isCancelled();
	}

	protected void publishUpdate(Integer[] values) {
		publishProgress((Object[]) values);
	}

	public void acquireWakeLock(String LTAG) {
		// Creates and acquires a screen-dim wake lock, tagged with LTAG, only while the field is
		// null.
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, LTAG);
			wakeLock.acquire();
		}
	}

	@Override
	public void setRetryAll(boolean retryAllErrors) {
		this.cancel(retryAllErrors);
	}

	@Override
	public void onPrepare() {
		// Paste hands the parked task its destination, then starts it here.
		execute((Object[]) new Void[0]);
	}

	/**
	 * Ends a cancelled task: onPostExecute is not called then, so each task finishes here with
	 * what it has done so far.
	 */
	public void finishTask() {
	}

	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
		finishTask();
	}

	/**
	 * Drops the cached totals for the path, keyed by its CRC-64 alone, whatever the last-modified
	 * time.
	 */
	protected void forgetItem(String sPath) {
		CacheRegistry.remove(Crc64.computeCrc64(sPath));
	}

	public String getDestinationPath() {
		// A non-empty overridePath wins, then a non-empty destinationPath, else sourcePath; empty
		// strings count as unset.
		if (overridePath.length() > 0) {
			return overridePath;
		} else if (destinationPath.length() > 0) {
			return destinationPath;
		}
		return sourcePath;
	}

	protected void showToast(String toastMsg) {
		Context runContext = application.getBackgroundContext();
		// Does nothing when there is no background context or no ToastHelper.
		if (runContext != null) {
			ToastHelper helper = ToastHelper.getInstance(runContext);
			if (helper != null) {
				helper.show(toastMsg, Toast.LENGTH_SHORT);
			}
		}
	}

	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	public void markRunning() {
		// Setting runState to 1 ends any setStateAndWait loop; the state also becomes RUNNING.
		runState.set(1);
		setState(TaskState.RUNNING);
	}

	public void resetState() {
		runState.set(0);
	}

	public boolean isRunning() {
		return runState.get() == 1;
	}

	@Override
	public String getElapsedAndSpeedText() {
		String options = "";
		String spdText = getSpeedText();
		// Shows the elapsed time alone until a speed text exists; after that, the elapsed time is
		// followed by the speed in parentheses.
		if (spdText == null || spdText.length() == 0) {
			options = getElapsedText();
		} else {
			options = getElapsedText() + "( " + spdText + ")";
		}
		return options;
	}

	@Override
	public String getCountText() {
		int processedCount = this.getProcessedCount();
		int totalCount = this.getTotalCount();
		String options = "";
		// Unfinished tasks show the ETA before the count, and the ETA is empty while no speed is
		// known.
		if (getState() == TaskState.FINISHED) {
			options = processedCount + "/" + totalCount;
		} else {

			options = getEtaText() + " ( " + processedCount + "/" + totalCount
					+ ")";

		}
		return options;
	}

	@Override
	public String getCopiedSizeText() {
		String options = "";
		long totalBytes = getTotalBytes();
		long copiedPermille = getCopiedBytes();
		// Empty when totalBytes is 0, which also avoids dividing by zero; for example, 250 of 1000
		// bytes gives 25%.
		if (totalBytes == 0) {
			options = "";
		} else {
			String totalSizeText = FileUtils.formatSize(totalBytes, "B");
			String currentSizeText = FileUtils.formatSize(copiedPermille, "B");
			int percentCoped = (int) ((copiedPermille * 100) / totalBytes);
			options = currentSizeText + "/" + totalSizeText + " ( "
					+ percentCoped + "% )";
		}
		return options;
	}

	@Override
	public String getProcessedSizeText() {
		String options = "";
		long processedBytes = getTotalSize();
		long processedCurrent = getProcessedBytes();
		String totalSizeText = FileUtils.formatSize(processedBytes, "B");
		String currentSizeText = FileUtils.formatSize(processedCurrent, "B");
		// Same layout as getCopiedSizeText but built from totalSize and processedBytes; a 0 total
		// gives an empty string.
		if (processedBytes == 0) {
			options = "";
		} else {
			int percentProgress = (int) ((processedCurrent * 100) / processedBytes);
			options = currentSizeText + "/" + totalSizeText + " ( "
					+ percentProgress + "% )";
		}
		return options;
	}

	@Override
	public int getProgressPermille() {
		long totalBytes = this.getTotalBytes();
		long copiedBytes = this.getCopiedBytes();
		int progress = 0;
		if (totalBytes != 0 && totalBytes != 0) {
			// Per mille of copiedBytes over totalBytes, computed in long so that 1000 *
			// copiedBytes stays in range; for example, 3 of 4 bytes gives 750.
			progress = (int) ((1000l * copiedBytes) / totalBytes);
		} else {
			progress = 0;
		}
		return progress;
	}

	@Override
	public int getProgressValue() {
		int totalCount = this.getTotalCount();
		int processedCount = this.getProcessedCount();
		// Per mille, taken from bytes while totalSize is known, the type is not delete and the
		// bytes are not yet complete, and from counts otherwise; 500 of 2000 bytes gives 250. With
		// totalCount 0, the processed count stands in, so any processed item gives 1000. The
		// result is capped at 1000.
		if (totalCount == 0)
			totalCount = processedCount;
		boolean indeterminate = progressType.equals(ProgressType.PROGRESS_DELETE);
		long totalSizeBytes = this.getTotalSize();
		long currentProgressBytes = this.getProcessedBytes();
		int progressStep = 0;
		if (totalSizeBytes > 0 && currentProgressBytes < totalSizeBytes
				&& !indeterminate) {
			progressStep = (int) ((1000l * currentProgressBytes) / totalSizeBytes);
		} else if (totalCount != 0) {
			progressStep = (int) ((1000 * processedCount) / totalCount);
		} else {
			progressStep = 0;
		}
		if (progressStep > 1000) {
			progressStep = 1000;
		}
		return progressStep;
	}

	@Override
	public boolean isPending() {
		return this.getState() == TaskState.PENDING;
	}

	@Override
	public boolean isActive() {
		return this.getState() == TaskState.RUNNING || this.getState() == TaskState.WAIT_OVERWRITE;
	}

	@Override
	public void detachListeners() {
		// Unregisters the task and empties the entry list; later reads of listeners see nothing.
		TaskRegistry.removeTask(this);
		listeners.clear();
	}

	/**
	 * Called on every step of both loops in computeTotals, including before null entries are
	 * skipped.
	 */
	public abstract void tickProgress();

	@Override
	public long getTaskId() {
		return taskId;
	}

	public void markStart() {
		// Sets the baseline that elapsed time, speed and ETA measure from.
		this.startTime = TimeUtils.now();
	}

	public long getElapsedTime() {
		elapsedTime = TimeUtils.now() - startTime;
		return elapsedTime;
	}

	// Counts all items and their total size, using cached directory totals where available.
	protected int computeTotals() {
		// Each directory counts one for itself, and a cache hit adds its fileCount and totalSize
		// instead of listing it. For example, a 100-byte file plus a directory cached with
		// fileCount 5 and totalSize 900 gives totalCount 7, totalSize 1000 and scannedCount 1.
		totalCount = 0;
		totalSize = 0;
		scannedCount = 0;
		// For delete, SU delete and move, each cached total that is used is also dropped.
		boolean shouldForgetServers = (progressType == ProgressType.PROGRESS_DELETE)
				|| (progressType == ProgressType.PROGRESS_SU_DELETE)
				|| (progressType == ProgressType.PROGRESS_MOVE);
		Stack<ExplorerFile> dirFs = new Stack<ExplorerFile>();
		dirFs.clear();
		for (Object entry : listeners) {
			if (isCancelled()) {
				// A cancel here returns the partial count without walking any directory.
				return totalCount;
			}
			tickProgress();
			if (entry == null) {
				continue;
			}
			boolean isDir = ((FileEntry) entry).isDirectory();
			if (isDir) {
				String sPath = ((FileEntry) entry).getPath();
				// Top-level SMB paths skip the cache and are pushed for listing.
				if (!FileUtils.isSmbPath(sPath)) {
					long lastModified = ((FileEntry) entry).getLastModified();
					CacheEntry cacheItem = lookupItem(((FileEntry) entry)
							.getPath(), lastModified);
					if (cacheItem != null) {
						totalCount += cacheItem.fileCount;
						totalCount++;
						totalSize += cacheItem.totalSize;
						scannedCount++;
						if (shouldForgetServers) {
							forgetItem(sPath);
						}
						continue;
					}
				}
				// Directories without a cached total are listed later from the stack, depth first.
				dirFs.push(new ExplorerFile(((FileEntry) entry).getPath()));
				scannedCount++;
				totalCount++;
			} else {
				totalCount++;
				totalSize += ((FileEntry) entry).getSize();
			}
		}
		while (!dirFs.isEmpty()) {
			if (isCancelled()) {
				// Breaking on cancel falls through to return the partial count.
				break;
			}
			tickProgress();
			ExplorerFile fo = dirFs.pop();
			ExplorerFile[] filesList = fo.listFiles();
			// A null listing leaves the directory counted but none of its contents.
			if (filesList != null) {
				for (ExplorerFile fileCursor : filesList) {
					if (fileCursor.isDirectory()) {
						// Remote children skip the cache, as SMB paths do above.
						if (!fileCursor.isRemote()) {
							long lastModified = fileCursor.lastModified();
							String sPath = fileCursor.getPath();
							CacheEntry cacheItem = lookupItem(sPath,
									lastModified);
							if (cacheItem != null) {
								totalCount += cacheItem.fileCount;
								totalCount++;
								totalSize += cacheItem.totalSize;
								scannedCount++;
								if (shouldForgetServers) {
									forgetItem(sPath);
								}
								continue;
							}
						}
						dirFs.push(fileCursor);
						scannedCount++;
						totalCount++;
					} else {
						totalCount++;
						totalSize += fileCursor.length();
					}
				}
			}
		}
		return totalCount;
	}

	protected BrowserListener getProgressListener() {
		Context runContext = application.getBackgroundContext();
		BrowserListener progressListener = null;
		if (runContext == null) {
			progressListener = null;
		} else {
			// The context must implement ListProvider; the result is null when there is no context
			// or no current fragment.
			progressListener = ((ListProvider) runContext).getCurrentFragment();
			if (progressListener == null) {
				progressListener = null;
			}
		}
		return progressListener;
	}

	public ConflictAction getOverwriteMode() {
		return overwriteMode;
	}

	@Override
	public boolean isWaitingOverwrite() {
		return (getState() == TaskState.WAIT_OVERWRITE);
	}

	public String buildMessage() {
		String options = "";
		// The source part comes first, then "   >>   " and the destination. Because
		// getDestinationPath falls back to sourcePath, the destination part shows the source when
		// nothing else is set. A second line gives the total and processed counts.
		if (getSourcePath().length() > 0) {
			options += application.getString(
					R.string.process_source_path, getSourcePath());
		}
		if (getDestinationPath().length() > 0) {
			options += "   >>   "
					+ application.getString(
							R.string.process_destination_path,
							getDestinationPath());
		}
		options += "\n";

		options += application.getString(
				R.string.process_total_n_sofar_items, getTotalCount(),
				getProcessedCount())
				+ "\n";
		return options;
	}

}
