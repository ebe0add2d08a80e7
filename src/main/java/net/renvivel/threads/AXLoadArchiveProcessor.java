/*
 * Opens an archive on a worker thread, builds its folder tree and produces the sorted entries of
 * one folder inside it. run opens the archive only when neither a tree nor an archive was passed
 * in, then loads the tree with FolderLoader and descends to selectedPath. buildEntries then turns
 * that folder's subfolders and files into FolderEntry objects, reading each item's properties from
 * the archive. Progress is reported with notify types 2, 11 and 4. Password requests block the
 * thread until onPasswordEntered resumes it. The results are left in the public fields archive,
 * folderLoader, rootFolder and entries.
 */
package net.renvivel.threads;

import android.os.Handler;
import android.util.Log;

import java.util.Arrays;
import java.util.Vector;

import net.renvivel.util.DateUtils;
import net.renvivel.util.FileComparator;
import net.renvivel.util.FileUtils;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.core.ExplorerHost;
import net.renvivel.androxplorer.core.ProgressCallback;
import net.renvivel.androxplorer.archives.AXArchException;
import net.renvivel.androxplorer.archives.AXArchives;
import net.renvivel.androxplorer.archives.ArchiveFormat;
import net.renvivel.androxplorer.archives.ArchiveIOException;
import net.renvivel.androxplorer.archives.IAXInArchive;
import net.renvivel.androxplorer.archives.IArchiveOpenCallback;
import net.renvivel.androxplorer.archives.ICryptoGetTextPassword;
import net.renvivel.androxplorer.archives.IInStream;
import net.renvivel.androxplorer.folders.FolderEntry;
import net.renvivel.androxplorer.folders.FolderFile;
import net.renvivel.androxplorer.folders.FolderLoader;
import net.renvivel.androxplorer.folders.FolderTree;
import net.renvivel.enums.PropID;

public class AXLoadArchiveProcessor extends ArchiveTaskBase implements  ProgressCallback, IArchiveOpenCallback, ICryptoGetTextPassword, ArchiveProgressListener {
	
		/**
		 * This class uses type 3 with an empty text to request a password.
		 */
		private void report(int progressType, String obj) {
			notifyText("AXLoadArchive",progressType, obj);
		}
		
	private IInStream inStream = null;
	public FolderLoader folderLoader;
	public FolderEntry[] entries = null;
	public String password = "";
	
	
	private int itemCount = 0;
	private String lastPath = ""; 
	public IAXInArchive archive;
	private ArchiveFormat format;
	public FolderTree rootFolder;
	private String selectedPath;
	private String archivePath;
	
	/**
	 * Fails without opening anything when AXArchives.isAvailable is false for the library path. On
	 * success it stores the item count, which becomes the progress total. Both exception types
	 * reset the count and show the same open-failed message.
	 */
	private boolean openArchive() {
		try {
			boolean hasRar = AXArchives.isAvailable(AppContext.getVars().getLibraryPath());		
			if (!hasRar)
				return false;
						
			archive = AXArchives.open(format, inStream, this);
			if (archive == null) {
				Log.e("AXLoadArchive", "Open Archive error!");
				return false;
			}
			
	        itemCount = archive.getItemCount();	        
	        return true;
		} catch (ArchiveIOException e) {
			itemCount = 0;
			String message = AppContext.getContext().getString(R.string.archive_open_failed);
			AppContext.getMessenger().showMessage(message);
			return false;
		} catch (AXArchException e) {
			itemCount = 0;
			String message = AppContext.getContext().getString(R.string.archive_open_failed);
			AppContext.getMessenger().showMessage(message);
			return false;
		}
	}
	   
	private String archiveName() {
		String itemName = FileUtils.getFileName(archivePath);
		return FileUtils.removeExtension(itemName);
	}
	
	/**
	 * The first character of selectedPath is dropped, and each part before a separator is looked
	 * up as a subfolder in turn; a missing part stops the descent, so rootFolder ends at the
	 * deepest folder found. The part after the last separator is looked up at the end. For
	 * example, parts a then b lead to the subfolder b of a if both exist.
	 */
	private boolean buildTree() {		
		folderLoader = new FolderLoader("");
		try {			
			folderLoader.archiveName = archiveName();
			folderLoader.load(archive, this);
			rootFolder = folderLoader.root;
			if (selectedPath.length() != 0) {				
				String str = selectedPath.substring(1);
				int delimPos = str.indexOf(FileUtils.pathSeparator);
				while ((str.length() > 0) && (delimPos >=0 )) {
					String sFolder = str.substring(0, delimPos);
					str = str.substring(delimPos + 1);
					delimPos = str.indexOf(FileUtils.pathSeparator);
					int idx = rootFolder.indexOfFolder(sFolder);
					if (idx < 0)
						break;
					rootFolder = (FolderTree)rootFolder.subFolders.get(idx);
				}
				if (str.length() > 0) {
					int idx = rootFolder.indexOfFolder(str);
					if (idx >=0 )
						rootFolder = (FolderTree)rootFolder.subFolders.get(idx);
				}
			}
			
		} catch (AXArchException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Subfolders come first: one without an archive item of its own (itemIndex -1) gets an entry
	 * with just its name and the folder attributes from settings. Otherwise its item's properties
	 * are read through toEntry. Files follow. nFl counts the items done for progress against
	 * itemCount, with the last path read as the text. An AXArchException is logged and returns
	 * false, leaving entries unchanged.
	 */
	private boolean buildEntries() {
		try {
			Vector <FolderEntry> ventries = new Vector<FolderEntry>();
			int nFl = 0;
			int maxCount = rootFolder.subFolders.size();
			for (int fIndex = 0; fIndex < maxCount; fIndex++) {
				if (rootFolder.subFolders.get(fIndex) != null) {				
					updateProgress(nFl, itemCount, lastPath);					
					nFl++;
						
					int fileIndex = ((FolderTree)rootFolder.subFolders.get(fIndex)).itemIndex;
					if (fileIndex == -1)							
						ventries.add(new FolderEntry(((FolderTree)rootFolder.subFolders.get(fIndex)).mName, AppContext.getVars().getSettings().getFolderAttributes()));				
					else
						ventries.add(toEntry(fileIndex));
				}
			} 			
			
			maxCount = rootFolder.files.size();
			for (int fIndex = 0; fIndex < maxCount; fIndex++) {
				FolderEntry entry = toEntry(((FolderFile)rootFolder.files.get(fIndex)).itemIndex);
				ventries.add(entry);
				updateProgress(nFl, itemCount, lastPath);					
				nFl++;
			}					
			
			FolderEntry [] dirents = new FolderEntry[ ventries.size() ];
    		ventries.toArray(dirents);
    		// sort by the bits of the host's view mode
    		Arrays.sort(dirents, new FileComparator(getHost().getViewSettings().getMode() & 0x30, getHost().getViewSettings().getMode() & 4));
    		
    		entries = dirents;
    		
    		// The last report sets done equal to the total.
    		updateProgress(itemCount, itemCount, lastPath);		
    		
 			return true;
		} catch (AXArchException e) {
			Log.e("AXLoadArchive", e.getMessage());
		}
    	return false;

	}
	
	/**
	 * Empty or missing properties leave the defaults of 0, false or "". An empty path takes the
	 * archive name without its extension. The entry is writable unless the access type of the
	 * archive path is 1. Failures reading CRC or method are only logged, so the entry is still
	 * built. Each call also updates lastPath for progress.
	 */
	private FolderEntry toEntry(int fIndex) throws AXArchException {
		if (archive == null)
			return null;
		FolderEntry entry;
		
		String itemPath = archive.getPropertyString(fIndex, PropID.PATH);
		if (itemPath.length() == 0)	
			itemPath = archiveName();
		
		lastPath = itemPath;				
		long timestamp1 = 0, timestamp2 = 0, timestamp3 = 0;
		String itemStr = archive.getPropertyString(fIndex, PropID.LAST_WRITE_TIME);
		if (itemStr.length() > 0) {
			timestamp1 = DateUtils.parseDate(itemStr);
		}
			
		itemStr = archive.getPropertyString(fIndex, PropID.CREATION_TIME);
		if (itemStr.length() > 0) {
			timestamp2 = DateUtils.parseDate(itemStr);
		}
			
		itemStr = archive.getPropertyString(fIndex, PropID.LAST_ACCESS_TIME);
		if (itemStr.length() > 0) {
			timestamp3 = DateUtils.parseDate(itemStr);
		}
		
		long filesize = 0;
		Object objDate = archive.getProperty(fIndex, PropID.SIZE);
		if (objDate != null) {
			filesize = (Long)objDate;
		}
		
		long packedsize = 0;
		objDate = archive.getProperty(fIndex, PropID.PACKED_SIZE);
		if (objDate != null) {
			packedsize = (Long)objDate;
		}
		
		boolean isFolder = false;
		objDate = archive.getProperty(fIndex, PropID.IS_FOLDER);
		if (objDate != null) {
			isFolder = (Boolean)objDate;
		}
		
		boolean isEncrypted = false;
		objDate = archive.getProperty(fIndex, PropID.ENCRYPTED);
		if (objDate != null) {
			isEncrypted = (Boolean)objDate;
		}
		
		boolean isWritable = AppContext.getVars().getAccessType(archivePath) != 1;
		String crc = "";
		String method = "";
		
		try {
			crc = archive.getPropertyString(fIndex, PropID.CRC);
			objDate = archive.getProperty(fIndex, PropID.METHOD);
			if (objDate != null) {
				method = (String)objDate;
			}			
		} catch (Exception e) {
		    Log.e("AXLoadArchive", e.getMessage());
		}
		
		entry = new FolderEntry(fIndex, itemPath, packedsize, filesize, timestamp1, timestamp2, timestamp3, isFolder, isEncrypted, isWritable, crc, method);
		return entry;
	}	
	
	/**
	 * Passing an archive or an already parsed root lets run skip opening or parsing.
	 */
	public AXLoadArchiveProcessor(Handler handler, ExplorerHost activity, IInStream inStream, IAXInArchive archive, ArchiveFormat format, FolderTree root, String password, String selectedPath, String archivePath) {
		super(handler, activity);	
		this.inStream = inStream;		
		this.archive = archive;
		this.format = format;
		this.rootFolder = root;
		this.password = password;
		this.selectedPath = selectedPath;
		this.archivePath = archivePath;
		
	}
	
	@Override
	public final void startProgress(final int total) {
		notifyValue("AXLoadArchive", 2, total);
		beginOperation("AXLoadArchive");		
	}	
	
	@Override
	public final void updateProgress(int total, int done, String objectName) {
		notifyProgress("AXLoadArchive",11, total, done, objectName);
	}
	
	/**
	 * The second parameter is not used; the password is stored and the waiting thread resumed.
	 */
	@Override
	public final void onPasswordEntered(String thePassword, boolean cancel) {
		this.password = thePassword;
		resumeOperation();
	}
	
	@Override
	public void run() {		
		if (inStream == null)
			return;
		
		// itemCount is set only by openArchive, so when an archive or a tree was passed in, the
		// progress total stays 0.
		if (this.rootFolder == null)	{
			if (archive == null) {
				if (!openArchive())
					return;				
			}			
			startProgress(itemCount);
			// A failed load ends the operation without building entries.
			if (!buildTree()) {
				endOperation();
				return;
			}
		} else {	//already parsed
			startProgress(itemCount);
		}		
		// The type 4 value and endOperation follow whether or not buildEntries succeeded.
		buildEntries();
		
		notifyValue("AXLoadArchive",4,itemCount);		
		endOperation();		
	}
	
		
		/**
		 * Unlike extraction there is no password-approval flag: any non-empty password is returned
		 * at once, otherwise the thread blocks until onPasswordEntered resumes it.
		 */
		public Object cryptoGetTextPassword() {
			Object retval;
			if (password.length() > 0)
				retval = password;
			else {
				report(3,"");
				waitForResume();	
				retval = password;
			}				
			return retval;
		}
		
		/**
		 * File and byte counts reported during opening are ignored.
		 */
		public void setTotal(Long files, Long bytes) {
		}
	
		
		public void setCompleted(Long files, Long bytes) {
		}	
	
}
