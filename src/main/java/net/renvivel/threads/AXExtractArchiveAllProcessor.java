/*
 * Extracts every item of an archive file into destFolder as a worker task. run opens the archive
 * (stream, native library, format from config), reads the item count and passes all indices to
 * extract with this object as the callback. The extractor calls getStream for each item to get an
 * output file, then setTotal, setCompleted and setOperationResult report bytes and results.
 * Password and overwrite questions are posted to the UI and the thread blocks in waitForUser until
 * onPasswordEntered or setOverwriteMode resumes it. outStream, overwriteMode and the progress
 * fields are shared between these callbacks across items.
 */
package net.renvivel.threads;

import android.os.Handler;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.renvivel.util.FileUtils;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.archives.AXArchException;
import net.renvivel.androxplorer.archives.AXArchives;
import net.renvivel.androxplorer.archives.ArchiveFormat;
import net.renvivel.androxplorer.archives.ArchiveIOException;
import net.renvivel.androxplorer.archives.ExtractAskMode;
import net.renvivel.androxplorer.archives.ExtractOperationResult;
import net.renvivel.androxplorer.archives.IAXInArchive;
import net.renvivel.androxplorer.archives.IArchiveExtractCallback;
import net.renvivel.androxplorer.archives.IArchiveOpenCallback;
import net.renvivel.androxplorer.archives.ICryptoGetTextPassword;
import net.renvivel.androxplorer.archives.IInStream;
import net.renvivel.androxplorer.archives.ISequentialOutStream;
import net.renvivel.androxplorer.archives.io.AXInputOutputStream;
import net.renvivel.androxplorer.core.ArchiveTaskCallback;
import net.renvivel.androxplorer.core.ExplorerHost;
import net.renvivel.androxplorer.folders.FileEntry;
import net.renvivel.enums.PropID;

public class AXExtractArchiveAllProcessor extends
		ArchiveTaskBase implements ArchiveTaskCallback, IArchiveExtractCallback, IArchiveOpenCallback,
		ICryptoGetTextPassword,
		ArchiveProgressListener {

	private IAXInArchive inArchive;

	private ArchiveFormat archiveFormat;

	private ExtractOperationResult operationResult;

	private ExtractAskMode askMode;
	/**
	 * When true, the overwrite choice made by the user is kept for later files instead of going
	 * back to asking.
	 */
	private boolean askDisabled = false;

	/**
	 * Current choice for existing files; it can be changed by the user's reply and reset to ask
	 * after each file.
	 */
	private net.renvivel.enums.OverwriteMode overwriteMode;

	private boolean testOnly;

	private String destFolder;

	private long totalSize;

	private String placeholder = "";

	private String password = "";
	/**
	 * When false, cryptoGetTextPassword asks the user again on every call.
	 */
	private boolean useStoredPassword = true;

	private String archivePath = "";

	private IInStream inStream = null;

	/**
	 * Output file of the item being extracted; closed by setOperationResult, or by setTotal or
	 * setCompleted once the task is canceled.
	 */
	private AXInputOutputStream outStream = null;

	private String progressText = "";
	/**
	 * Index of the item being written, shown one-based in progress posts.
	 */
	private int currentIndex = 0;
	private int itemCount;

	/**
	 * Byte count at which the current item began, used to turn the running total into per-item
	 * progress.
	 */
	private long lastCompleted = 0;
	/**
	 * Size of the current item, taken from its SIZE property in getStream.
	 */
	private long currentSize = 0;
	
	private boolean openArchive() {

		// On failure the archive-open message is shown before returning.
		if (!openStream(true)) {
			String error = AppContext.getContext().getString(R.string.archive_open_failed);
			AppContext.getMessenger().showMessage(error);
			return false;
		}

		boolean result = false;
		try {
            // If the native library does not load, no message is shown and the open fails.
            if(!AXArchives.loadLibrary(AppContext.getArchiveConfig().getLibraryPath())){

            			return false;
            };

			// The format is chosen by the configuration from the archive's path.
			this.archiveFormat = AppContext.getArchiveConfig().getArchiveFormat(this.archivePath);

			this.inArchive = AXArchives.openInArchive(this.archiveFormat,
					this.inStream, this);

			result = this.inArchive == null ? false : true;

			if (!result) {
				Log.e("AXExtractArchiveAllProcessor", "Open Archive error!");
			}
		} catch (ArchiveIOException e) {
			String error = AppContext.getContext().getString(R.string.archive_open_failed);
			AppContext.getMessenger().showMessage(error);
		} catch (AXArchException e) {
			String error = AppContext.getContext().getString(R.string.archive_open_failed);
			AppContext.getMessenger().showMessage(error);
		}
				
		return result;
	}

	private boolean loadItemCount() {
		boolean result = false;
		try {
			this.itemCount = this.inArchive.getItemCount();
			result = true;
		} catch (AXArchException ex) {
			AppContext.getMessenger().showMessage(ex.getMessage());
		}

		return result;
	}

	public AXExtractArchiveAllProcessor(Handler uiHandler, ExplorerHost host, String destFolder,
			String archivePath, net.renvivel.enums.OverwriteMode destinationOverwriteMode,
			String password) {
		super(uiHandler, host);

		this.overwriteMode = destinationOverwriteMode;

		this.testOnly = false;
		this.destFolder = destFolder;
		this.password = password;

		this.archivePath = archivePath;

	}

	/**
	 * Status 3 asks for a password; status 2 asks about an existing file and carries its path.
	 */
	private void reportStatus(int status, String param) {
		postRequest("AXExtractArchiveAllProcessor", status,
				param);
	}

	// Opens the archive for reading and writing, falling back to read-only.
	private boolean openStream(boolean readWrite) {
		try {
			if (readWrite) {
				inStream = new AXInputOutputStream(archivePath, "rw");
			} else {
				inStream = new AXInputOutputStream(archivePath, "r");
			}
		} catch (IOException e) {
			if (readWrite) {
				// The fallback passes false, so at most one retry is made.
				return openStream(false);
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public final void startProgress(int top) {
		postStatus("AXExtractArchiveAllProcessor", 2, top);
		postStarted("AXExtractArchiveAllProcessor");
	}

	@Override
	public final void updateProgress(int top, int all, String paramPassword) {
		postProgress("AXExtractArchiveAllProcessor", 11, top, all, paramPassword);
	}

	@Override
	public final void onPasswordEntered(String newPassword, boolean store) {
		this.useStoredPassword = store;
		this.password = newPassword;
		// Wakes the thread blocked in cryptoGetTextPassword, then restarts the progress display
		// with the item count.
		resumeTask();
		startProgress(itemCount);
	}
	
	public final void setOverwriteMode(net.renvivel.enums.OverwriteMode mode, boolean isAskDisabled){
		this.askDisabled = isAskDisabled;
		this.overwriteMode = mode;
		// Wakes the thread blocked in getStream; the extracting text replaces the file path shown
		// during the question.
		this.progressText = AppContext.getContext().getString(R.string.archive_extracting);
		
		resumeTask();
		
	}

	@Override
	public Object cryptoGetTextPassword() {
		// A stored non-empty password is reused; otherwise a request is posted and the thread
		// waits until onPasswordEntered fills password.
		if ((this.password.length() > 0) && (this.useStoredPassword)) {
			return this.password;
		} else {
			reportStatus(3, "");
			waitForUser();
			return this.password;
		}
	}

	@Override
	public ISequentialOutStream getStream(int index, ExtractAskMode extractAskMode) throws AXArchException {
		// Test or skip modes get no stream, so nothing is written for them.
		if (extractAskMode != ExtractAskMode.EXTRACT) {
			return null;
		}

		String itempath = inArchive.getPropertyString(index, PropID.PATH);

		// An item with no path, as in single-file formats, is named after the archive without its
		// extension.
		if ((itempath == null) || (itempath.length() == 0)) {
			itempath = FileUtils.removeExtension(FileUtils.getFileName(this.archivePath));
		}

		// Any item whose path could land outside destFolder is skipped.
		if (!isRelativeItemPath(itempath)) {
			return null;
		}

		Object o = inArchive.getProperty(index, PropID.IS_FOLDER);
		boolean isFolder = ((Boolean) o).booleanValue();

		progressText = itempath;
		currentIndex = index;

		String outputFileName = "";

		// If SIZE is missing, currentSize keeps the value of the previous item.
		o = inArchive.getProperty(index, PropID.SIZE);
		if (o != null)
			this.currentSize = ((Long) o).longValue();
		FileEntry fe = new FileEntry(this.destFolder, itempath);
		

		if (!isFolder) {
			FileEntry dirs = fe.getParentEntry();
			// Missing folders are made from the top down: a missing parent comes first.
			while ((dirs != null) && (!dirs.exists())) {
				// For dest/a/b/f with a and b missing: dirs starts at b, climbs to a, makes a,
				// restarts at b, makes b, then stops.
				if ((dirs.getParentEntry() != null) && (!dirs.getParentEntry().exists())) {
					dirs = dirs.getParentEntry();
					continue;
				}
				if (!dirs.mkdir())
					return null;
				dirs = fe.getParentEntry();
			}

			boolean processMode = true;
			outputFileName = fe.getPath();
			// An existing file is overwritten, given a unique name, or skipped depending on
			// overwriteMode, which the user may set while the thread waits.
			if (fe.exists()) {
				if (this.overwriteMode == net.renvivel.enums.OverwriteMode.KCF_ASK) {
					reportStatus(2,
							outputFileName);
					this.waitForUser();
					
				}

				if (this.overwriteMode == net.renvivel.enums.OverwriteMode.KCF_OVERWRITE) {
					processMode = true;
				} else {
					if (this.overwriteMode == net.renvivel.enums.OverwriteMode.KCF_RENAME) {
						processMode = true;
						outputFileName = FileUtils.getUniquePath(outputFileName);
					} else {
						processMode = false;
					}
				}

			}

			// Unless asking was turned off, the mode goes back to ask when the preferences say
			// ask, so the reply applies to this one file only.
			if (!this.askDisabled) {
				if (AppContext.getArchiveConfig().getPreferences().getOverwriteMode() == net.renvivel.enums.OverwriteMode.KCF_ASK) {
					this.overwriteMode = net.renvivel.enums.OverwriteMode.KCF_ASK;
				}
			}
			if (!processMode) {
				return null;
			}

			try {
				outStream = new AXInputOutputStream(outputFileName,"rw");
			} catch (FileNotFoundException e) {
				return null;
			}
			return outStream;

		}
		// Folder items are only created; they get no stream.
		fe.mkdir();

		return null;
	}

	// An item path must stay below the destination folder: no leading separator and no ".." segment.
	private static boolean isRelativeItemPath(String itemPath) {
		if (itemPath.startsWith("/") || itemPath.startsWith("\\")) {
			return false;
		}
		// Both separators are split on, so "a/../b" and "a\..\b" are rejected while "a/..b" is
		// accepted.
		for (String part : itemPath.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void prepareOperation(ExtractAskMode extractAskMode) {
		this.askMode = extractAskMode;
	}

	@Override
	public void run() {

		int[] indices = null;
		boolean result = openArchive();
		if (result) {
			result = loadItemCount();
			if (result) {
				startProgress(this.itemCount);

				progressText = AppContext.getContext().getString(R.string.archive_extracting);

				// Every index from 0 to itemCount - 1 is passed, so the whole archive is extracted
				// in order.
				indices = new int[this.itemCount];
				for (int j = 0; j < this.itemCount; ++j) {
					indices[j] = j;
				}
				try {
					// testOnly is false here, so items are written rather than only checked.
					this.inArchive.extract(indices, this.testOnly, this);
				} catch (AXArchException e) {
					AppContext.getMessenger().showMessage(e.getMessage());
				} catch (OutOfMemoryError e) {
					String error = e.getMessage();
					AppContext.getMessenger().showMessage(error);
					return;
				}
				// After an extract error the message is shown and the task still finishes with
				// status 4.
				postStatus("AXExtractArchiveAllProcessor", 4,
						this.itemCount);
				finishTask();
				return;
			}
			postStatus("AXExtractArchiveAllProcessor", 4, this.itemCount);
			finishTask();
		}
		return;
	}

	@Override
	public void setCompleted(long completed) {

		if (!isCanceled() && !isInterrupted()) {

			// A zero total would divide by zero, so no progress is posted until setTotal has given
			// one.
			if (totalSize == 0)
				return;
			// Overall percentage: 50 of 200 bytes done gives 25.
			int progressPercent = (int) (completed * 100.0 / totalSize);

			if (progressText.length() == 0)
				return;

			updateProgress(progressPercent,
					this.currentIndex + 1,
					progressText + "+"
							+ FileUtils.formatSize(completed, AppContext) +"/ "
							+ FileUtils.formatSize(this.totalSize, AppContext));

				// diff is how far the running total has moved since the current item began.
				long diff = completed - lastCompleted;

				// While diff stays below currentSize - 1, the item is still in progress: with
				// currentSize 100 and 40 bytes done, progress2 is 40 and status 12 posts both
				// percentages.
				if (diff < currentSize - 1) {
					int progress2 = 0;
					if (currentSize > 0) {
						progress2 = (int) (diff * 100.0 / currentSize);
					} else {
						progress2 = 0;
					}
					updateProgress(progressPercent,
							this.currentIndex + 1,
							progressText + "+" +
									FileUtils.formatSize(completed,AppContext) +"/ "
									+ FileUtils.formatSize(totalSize, AppContext) + ")");
					postProgress("AXExtractArchiveAllProcessor",
							12,
							progressPercent,
							progress2,
							progressText + "+"
									+ FileUtils.formatSize(completed, AppContext) +"/ "
									+ FileUtils.formatSize(totalSize, AppContext));

				} else {
					// Once diff reaches the item's size, its bytes count as done and the next item
					// is measured from here.
					lastCompleted += currentSize;
				}

		} else if (this.outStream != null) {
			// After a cancel the open output file is closed and dropped so nothing more is written
			// to it.
			try {
				this.outStream.close();
			} catch (IOException e) {
			}
			this.outStream = null;
		}
	}

	@Override
	public void setCompleted(Long completeValue, Long completeBytes) {
		
	}

	@Override
	public void setOperationResult(ExtractOperationResult operationResult) {
		this.operationResult = operationResult;
		// Closing here finishes each item's file before the extractor asks for the next stream.
		if (this.outStream != null) {
			try {
				this.outStream.close();
			} catch (IOException e) {
			}
			this.outStream = null;
		}

		String error;

		// Each failure kind shows its own message; OK and any other result show nothing.
		switch (operationResult) {
		case DATAERROR:
			error = AppContext.getContext().getString(
					R.string.archive_extract_data_error);
			break;
		case CRCERROR:
			error = AppContext.getContext().getString(
					R.string.archive_extract_crc_error);
			break;
		case UNSUPPORTEDMETHOD:
			error = AppContext.getContext().getString(
					R.string.archive_extract_unsupported_error);
			break;
		case UNKNOWN_OPERATION_RESULT:
			error = AppContext.getContext().getString(
					R.string.archive_extract_unknown_error);
			break;
		case OK:
		default:
			return;
		}
		AppContext.getMessenger().showMessage(error);

	}

	@Override
	public void setTotal(long total) {

		if (!isCanceled() && !isInterrupted()) {

			// The total is kept for setCompleted's percentages, and progress is reset to zero of
			// that total.
			totalSize = total;
			updateProgress(0, 0, progressText + "+" + "  0 / "
					+ FileUtils.formatSize(totalSize, AppContext));
		} else if (this.outStream != null) {
			try {
				this.outStream.close();
			} catch (IOException e) {
			}
			this.outStream = null;
		}
	}

	@Override
	public void setTotal(Long totalValue, Long totalBytes) {
		
	}

}
