/*
 * Extracts or tests a chosen set of archive entries into a destination folder, on a worker thread.
 * run turns each selected directory into the archive item indices beneath it by walking the
 * FolderTree. It sorts the indices and passes them to archive.extract with this object as the
 * callback. The archive then calls getStream for each item to get an output stream, which
 * getStream opens after building the path under destination, creating parent folders and applying
 * the overwrite mode. setOperationResult, setTotal and setCompleted close that stream and report
 * progress. When a password or an overwrite answer is needed, the thread posts a request and
 * blocks in waitForResume until onPasswordEntered or onOverwriteConfirmed stores the answer and
 * resumes it.
 */
package net.renvivel.threads;

import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.renvivel.util.FileUtils;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.core.ArchiveCallback;
import net.renvivel.androxplorer.core.ArchiveEntry;
import net.renvivel.androxplorer.core.ExplorerHost;
import net.renvivel.androxplorer.core.ProgressCallback;
import net.renvivel.androxplorer.archives.AXArchException;
import net.renvivel.androxplorer.archives.ExtractAskMode;
import net.renvivel.androxplorer.archives.ExtractOperationResult;
import net.renvivel.androxplorer.archives.IAXInArchive;
import net.renvivel.androxplorer.archives.IArchiveExtractCallback;
import net.renvivel.androxplorer.archives.ICryptoGetTextPassword;
import net.renvivel.androxplorer.archives.ISequentialOutStream;
import net.renvivel.androxplorer.archives.io.AXInputOutputStream;
import net.renvivel.androxplorer.folders.FileEntry;
import net.renvivel.androxplorer.folders.FolderEntry;
import net.renvivel.androxplorer.folders.FolderFile;
import net.renvivel.androxplorer.folders.FolderTree;
import net.renvivel.enums.OverwriteMode;
import net.renvivel.enums.PropID;
import net.renvivel.enums.ResultCode;

public class AXExtractArchiveProcessor extends ArchiveTaskBase implements ArchiveCallback, ProgressCallback, IArchiveExtractCallback, ICryptoGetTextPassword, ArchiveProgressListener {

		/**
		 * Posts a text notification of the given type; this class uses type 3 with an empty text
		 * to request a password and type 2 with the output path to request an overwrite decision.
		 */
		private void report(int progressType, String obj) {
			notifyText("AXExtractArchiveProcessor",progressType, obj);
		}
	
	private IAXInArchive archive;
	private ArchiveEntry[] entries;
	private OverwriteMode overwriteMode;
	private boolean testOnly;
	private String destination;
	
	/**
	 * Set from the forAll flag of the last overwrite answer; while false, getStream puts
	 * overwriteMode back to KCF_ASK after each file if the settings say to ask.
	 */
	private boolean userChoice = false;
		
	public AXExtractArchiveProcessor(Handler handler, ExplorerHost activity, 
			IAXInArchive archive, ArchiveEntry[] entries, String destination, String basePath, OverwriteMode overwriteMode, boolean testOnly, String password, FolderTree rootFolder, String archivePath) {
		super(handler, activity);	
		this.archive = archive;
		this.entries = entries;
		this.overwriteMode = overwriteMode;
		this.testOnly = testOnly;
		this.destination = destination;
		this.password = password;
		this.archivePath = archivePath;
		this.basePath = basePath;
		this.rootFolder = rootFolder;
	}
	
	/**
	 * Sends a type 4 value carrying the total and then ends the operation; run ends this way on
	 * its normal and archive-error paths, but not on cancellation or OutOfMemoryError.
	 */
	private	void finish(int total) {
		notifyValue("AXExtractArchiveProcessor",4, total);
		endOperation();		
	}
	
	/**
	 * Adds, depth first, the folder's own item index and the indices of all files and subfolders
	 * beneath it. A non-empty path is used only at the top level, to step into that named
	 * subfolder of current; recursive calls pass "" so they stay on the node given. Returns false
	 * as soon as cancellation or interruption is seen, and run then stops without extracting.
	 */
	private boolean collectIndices(List <Integer> indices, String path, FolderTree current) {		
		if (path.length() > 0)
			current = (FolderTree)current.subFolders.get(current.indexOfFolder(path));  	
		
		// A folder with itemIndex -1 has no archive item of its own, so it adds nothing.
		if (current.itemIndex != -1)
			indices.add(current.itemIndex);
		for (int i = 0; i < current.subFolders.size(); i++) {
			if (isCancelled() || isInterrupted())
				return false;
			if (!collectIndices(indices, "", (FolderTree)current.subFolders.get(i)))
				return false;
		}
		for (int i = 0; i < current.files.size(); i++) {
			if (isCancelled() || isInterrupted())
				return false;
			indices.add(((FolderFile)current.files.get(i)).itemIndex);
		}
		return true;
	}
	
	/**
	 * Receives the answer to a type 2 prompt. The new mode is read by getStream as soon as the
	 * thread resumes. forAll makes the mode persist, because getStream resets it only while
	 * userChoice is false.
	 */
	@Override
	public final ResultCode onOverwriteConfirmed(OverwriteMode mode, boolean forAll) {
		this.userChoice = forAll;
		this.overwriteMode = mode;
		this.currentName = this.AppContext.getContext().getString(R.string.archive_extracting);		
		resumeOperation();
		return ResultCode.OR_SUCCESS;
	}

	@Override
	public final void startProgress(int total) {
		notifyValue("AXExtractArchiveProcessor",2, total);
		beginOperation("AXExtractArchiveProcessor");		
	}			
	
	@Override
	public final void updateProgress(int total, int done, String objectName) {
		notifyProgress("AXExtractArchiveProcessor",11, total, done, objectName);
	}

	/**
	 * usePassword becomes passwordOk, and cryptoGetTextPassword returns the stored password once
	 * the thread resumes; progress is then started again with the selected entry count.
	 */
	@Override
	public final void onPasswordEntered(String pwd, boolean usePassword) {
		this.passwordOk = usePassword;
		this.password = pwd;
		resumeOperation();	
		startProgress(entryCount);
	}
	private int entryCount;
	
	@Override
	public void run() {		
		if(archive == null)
			return;
		// This is the number of selected entries, not of extracted items, and it is used as the
		// total for progress and finish.
		entryCount = entries.length;
		List <Integer> indices = new ArrayList<Integer>();
		startProgress(entryCount);
		this.currentName = AppContext.getContext().getString(R.string.archive_extracting);		
		for (int i = 0; i < entryCount; i++) {
			if (isCancelled() || isInterrupted())
				return;
			FolderEntry entry = (FolderEntry)entries[i];
			if (entry.isDirectory()) {
				if (!collectIndices(indices, entry.getName(), rootFolder))
					return;
			}
			else
				indices.add(entry.archiveIndex);
		}
			
		if (isCancelled() || isInterrupted())
			return;
		// extract receives the item indices in ascending order.
		Collections.sort(indices);		
		
	
		int []permArray = new int[indices.size()];
		// If nothing resolved to an item, for example only folders without their own items, the
		// operation is still finished so listeners see it end.
		if (indices.size() == 0) {
			finish(entryCount);
			return;
		}
			
		// The first item's path, minus the basePath prefix, is shown before extraction starts. For
		// example, basePath "dir/" and path "dir/a.txt" give "a.txt". An item with no stored path
		// is named after the archive file without its extension.
		int fIndex = indices.get(0);
		try {
			String itemPath = archive.getPropertyString(fIndex, PropID.PATH);
			if ((itemPath == null) || (itemPath.length() == 0))
				itemPath = FileUtils.removeExtension(FileUtils.getFileName(archivePath));
			this.currentName = itemPath.substring(basePath.length());
		} catch (AXArchException e1) {			
			finish(entryCount);			
			return;
		} catch (OutOfMemoryError eOome) {
			String eMessage = eOome.getMessage();		
			AppContext.getMessenger().showMessage(eMessage);
			return;
		}
		for (int i = 0; i < indices.size(); i++) {
			permArray[i] = indices.get(i);
		}		
		if (isCancelled() || isInterrupted())
			return;
		try {	
			// extract calls getStream, setTotal, setCompleted and setOperationResult back on this
			// thread.
			archive.extract(permArray, testOnly, this);
			finish(entryCount);
		} catch (AXArchException e) {
			AppContext.getMessenger().showMessage(AppContext.getContext().getString(R.string.archive_extract_unknown_error));
			finish(entryCount);
			return;
		}			
	
	}
		
		private String password = "";
		private boolean passwordOk = true;
		
		private AXInputOutputStream output = null;
		private String basePath = "";
		private FolderTree rootFolder = null;		
		private String archivePath;

		

		/**
		 * Returns the stored password only if it is non-empty and the last answer allowed it.
		 * Otherwise it posts a type 3 request, blocks until onPasswordEntered resumes the thread,
		 * and returns whatever password then holds.
		 */
		public Object cryptoGetTextPassword() {
			Object retval;
			if((password.length() > 0) && passwordOk)
				retval = password;
			else {
				report(3,"");
				waitForResume();	
				retval = password;
			}				
			return retval;
		}
	
		/**
		 * Set by prepareOperation; getStream decides using its own askMode parameter, not this
		 * field.
		 */
		ExtractAskMode askMode;
		
		ExtractAskMode getExtractAskMode() {
			return askMode;
		}
		
		/**
		 * Returning null makes the archive skip writing the item. That happens on cancellation, in
		 * any mode other than EXTRACT, for folders, for paths outside destination, when a parent
		 * folder can't be made, when an existing file is skipped, or when the file can't be
		 * opened.
		 */
		public ISequentialOutStream getStream(int index, ExtractAskMode askMode) throws AXArchException {			
			if (isCancelled() || isInterrupted()) {
				return null;				
			}
				
			if (askMode != ExtractAskMode.EXTRACT)
				return null;
			
			String itemPath = archive.getPropertyString(index, PropID.PATH);
			if ((itemPath == null) || (itemPath.length() == 0))	{
				String itemName = FileUtils.getFileName(archivePath);
				itemPath = FileUtils.removeExtension(itemName);
			}
			
			boolean isFolder = (Boolean)archive.getProperty(index, PropID.IS_FOLDER);
			String itemRelPath = itemPath.substring(this.basePath.length());
			this.currentName = itemRelPath;
			currentIndex = index;
			// currentSize lets setCompleted tell when the current item is finished; if the item
			// has no SIZE it keeps the previous item's value.
			Object objDate = archive.getProperty(index, PropID.SIZE);
			if (objDate != null) {
			   currentSize = (Long)objDate;
		    }				
			// Rejects relative paths that resolve outside destination, such as "../x".
			if (!isInsideDestination(itemRelPath))
				return null;
			FileEntry f = new FileEntry(destination, itemRelPath);
			if (isFolder) {
				f.mkdir();
				return null;		
			} else {
				FileEntry pf = f.getParentEntry();
				// Missing folders are made from the top down: a missing parent comes first.
				while ((pf != null) && (!pf.exists())) {
					if ((pf.getParentEntry() != null) && (!pf.getParentEntry().exists()))
						pf = pf.getParentEntry();
					else if (!pf.mkdir())
						return null;
					else
						pf = f.getParentEntry();
				}
				boolean doit = true;			
				String outpath = f.getPath();				
				if (f.exists()) { //already exists
					
					// The thread blocks until onPasswordEntered or onOverwriteConfirmed resumes
					// it; onOverwriteConfirmed replaces overwriteMode, so the checks below see the
					// user's choice.
					if (overwriteMode == OverwriteMode.KCF_ASK ) {
					    //callback to get overwrite confirmation
						report(2,outpath);		
						waitForResume();
					} //overwriteMode.KCF_ASK
					
					if (overwriteMode == OverwriteMode.KCF_OVERWRITE) {
						doit = true;
					} else {
						// KCF_RENAME writes to the path from getUniquePath instead; any other mode
						// clears doit and skips the file.
						if (overwriteMode == OverwriteMode.KCF_RENAME) {
							outpath = FileUtils.getUniquePath(outpath);
			
						} else {
							doit = false;
							//skip
						}
					} //overwriteMode.KCF_OVERWRITE
				} //f.exists()
				// Without a "for all" answer, a KCF_ASK setting makes the next existing file
				// prompt again even after a one-time choice.
				if (userChoice == false) {
					if (AppContext.getVars().getSettings().getOverwriteMode() == OverwriteMode.KCF_ASK )
						overwriteMode = OverwriteMode.KCF_ASK;
				} //userChoice == false
				
				try {
					// Kept in output so setOperationResult, or setTotal and setCompleted on cancel, can close it.
					return doit ? output = new AXInputOutputStream(outpath, "rw") : null;
				} catch (FileNotFoundException e) {
					return null;
				}
			}								
		}

		
		/**
		 * Compares canonical paths, so ".." parts and links are resolved first. Adding the
		 * separator keeps a sibling such as "/out2" from matching destination "/out". For example,
		 * destination "/sd/out" with "../etc/x" gives "/sd/etc/x", which is outside, so the result
		 * is false. A failure to resolve also returns false.
		 */
		private boolean isInsideDestination(String relPath) {
			try {
				String base = new File(destination).getCanonicalPath();
				String target = new File(destination, relPath).getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				return target.equals(base) || target.startsWith(prefix);
			} catch (IOException e) {
				return false;
			}
		}

		private ExtractOperationResult operationResult;
		
		/**
		 * Closes the stream getStream opened for this item and stores the result. It shows a
		 * message only for the data, CRC, unsupported-method and unknown results; any other value
		 * shows nothing.
		 */
		public void setOperationResult(ExtractOperationResult operationResult) {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					// close failure is ignored
				}
				output = null;
			}
		    this.operationResult = operationResult;		    
		    
		    String msg = "";
			switch(operationResult) {
				case DATAERROR: msg = AppContext.getContext().getString(R.string.archive_extract_data_error); break;
				case CRCERROR: msg = AppContext.getContext().getString(R.string.archive_extract_crc_error); break;
				case UNSUPPORTEDMETHOD: msg = AppContext.getContext().getString(R.string.archive_extract_unsupported_error); break;
				case UNKNOWN_OPERATION_RESULT: msg = AppContext.getContext().getString(R.string.archive_extract_unknown_error); break;
			}
			
			if (msg.length() > 0)
				AppContext.getMessenger().showMessage(msg);
		}
		
		public void prepareOperation(ExtractAskMode askMode) {
		    this.askMode = askMode;
		}
		
		private String currentName = "";
		private int currentIndex = 0;
		private long totalSize;
		private long doneBytes = 0;
		private long currentSize = 0;

		/**
		 * On cancellation it only closes an open output stream. Otherwise it stores the total byte
		 * count and reports 0 done against that formatted size.
		 */
		public void setTotal(long total) {
			if (isCancelled() || isInterrupted()) {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						// close failure is ignored
					}
					output = null;							
				}
				return;
			}
				
			totalSize = total;			
			int prgTotal = 0;
			String prgMessage = currentName + "+  0 / "  + FileUtils.formatSize(totalSize,AppContext);			
			updateProgress(prgTotal, 0, prgMessage);
		}

		/**
		 * prgTotal is the percentage of all bytes, for example 512 of 2048 gives 25. doneBytes
		 * holds the sizes of items already finished, so cmp - doneBytes is the position inside the
		 * current item.
		 */
		public void setCompleted(long cmp) {
			if (isCancelled() || isInterrupted()) {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						// close failure is ignored
					}
					output = null;							
				}
				return;
			}
			// Returns early when the total is 0, either before setTotal or for an empty job, so
			// the percentage below never divides by zero.
			if (totalSize == 0)
				return;
			int prgTotal = (int)((double)cmp * 100.0 / totalSize);
			if (currentName.length() != 0) {
				String currentMessage =  currentName + "+" + FileUtils.formatSize(cmp,AppContext) + "/ "  + FileUtils.formatSize(totalSize,AppContext);										
				updateProgress(prgTotal, currentIndex + 1, currentMessage);
				long written = cmp - doneBytes;		
				// report progress within the current item until it is complete
				if (written < (currentSize - 1)) {
					int currentProgress = (int)(currentSize > 0 ? (double)written * 100.0 / currentSize : 0);				
					notifyProgress("AXExtractArchiveProcessor",12,prgTotal, currentProgress, currentMessage);
				}
				else
					doneBytes += currentSize;
			}
		}
	
}
