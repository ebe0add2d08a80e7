/*
 * Renames one archive entry, or a folder and everything under it, by writing a new copy of the
 * archive in which only the paths of the selected items change. run collects the selected indices
 * from the folder tree, and buildItems turns every archive index into an ArchiveItemEntry and
 * queues the replacement paths. outArchive.updateItems then calls back into this object for each
 * item to write a temp file. On success without a cancel, the old archive at destPath is deleted
 * and the temp file is moved or copied into its place, on local storage or over SMB.
 */
package net.renvivel.threads;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.renvivel.util.FileUtils;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.core.ArchiveEntry;
import net.renvivel.androxplorer.core.ExplorerHost;
import net.renvivel.androxplorer.archives.AXArchException;
import net.renvivel.androxplorer.archives.AXArchives;
import net.renvivel.androxplorer.archives.IAXInArchive;
import net.renvivel.androxplorer.archives.ICryptoGetTextPassword;
import net.renvivel.androxplorer.archives.ISequentialInStream;
import net.renvivel.androxplorer.archives.extract.AXInArchive;
import net.renvivel.androxplorer.archives.io.AXInputOutputStream;
import net.renvivel.androxplorer.archives.update.AXOutArchive;
import net.renvivel.androxplorer.archives.update.IArchiveUpdateCallback;
import net.renvivel.androxplorer.folders.FolderItemParams;
import net.renvivel.androxplorer.folders.FolderEntry;
import net.renvivel.androxplorer.folders.FolderTree;
import net.renvivel.androxplorer.folders.FolderFile;
import net.renvivel.enums.PropID;

public class AXRenameArchiveItemsProcessor extends ArchiveTaskBase implements ICryptoGetTextPassword, IArchiveUpdateCallback
{
	private static final String TAG = "AXRenameArchiveItemsProcessor";
	private AXInArchive inArchive = null;
	private AXOutArchive outArchive = null;
	private FolderTree rootFolder = null;
	private ArchiveEntry selection;
	/**
	 * One ArchiveItemEntry per source archive index, in index order, so callback index i always
	 * refers to old item i.
	 */
	private List items;
	/**
	 * Replacement paths for selected items, looked up through ArchiveItemEntry.newPathIndex.
	 */
	private List newPaths;
	private String password = "";
	private String destPath;
	private String tempPath;
	/**
	 * Set to 1 in run and passed along with every status and progress message.
	 */
	private int opCode;
	private String pathSuffix = "";

	public AXRenameArchiveItemsProcessor(Handler notifyHandler, ExplorerHost host, ArchiveEntry selection, IAXInArchive items, FolderTree rootFolder, String destPath,
			String password, String pathSuffixPar) {
		super(notifyHandler, host);
		// The caller must pass an AXInArchive instance, or this cast throws.
		this.inArchive = (AXInArchive) items;
		this.selection = selection;
		this.rootFolder = rootFolder;
		this.items = new ArrayList();
		this.newPaths = new ArrayList();
		this.destPath =destPath;
		this.password = password;
		this.pathSuffix = pathSuffixPar;
	}

	public Object cryptoGetTextPassword() {
		return String.valueOf(password);
	}

	@Override
	public int getOldArchiveItemIndex(final int index) {
		ArchiveItemEntry fileInfo = (ArchiveItemEntry) items.get(index);
		return (fileInfo.usesOldItem() ? fileInfo.oldIndex : -1);
	}

	/**
	 * Attributes are always reported as null and IS_ANTI as false, so anti entries are resolved
	 * here rather than copied. Selected items take their path from newPaths, and every other
	 * property comes from the source archive at oldIndex. A read error leaves the result null.
	 */
	public Object getProperty(final int index, final PropID propId) {
		Object result = null;
		ArchiveItemEntry fileInfo = (ArchiveItemEntry) items.get(index);
		if (propId == PropID.ATTRIBUTES) {
			result = null;
		} else if (propId == PropID.IS_ANTI) {
			result = false;
		} else if (fileInfo.anti) {
			// anti items only report an empty size
			switch (propId) {
				case PATH:
					result = null;
					break;
				case SIZE:
					result = 0L;
					break;
				case IS_FOLDER:
					result = null;
					break;
				default:
					result = null;
			}
		} else if (propId == PropID.PATH && fileInfo.newPathIndex >= 0) {
			result = newPaths.get(fileInfo.newPathIndex);
		} else {
			try {
				result = inArchive.getProperty(fileInfo.oldIndex, propId);
			} catch (AXArchException e) {
			}
		}
		return result;
	}

	/**
	 * buildItems sets newData to false for every entry, so no item supplies fresh content through
	 * this method.
	 */
	public ISequentialInStream getStream(final int index) {
		return null;
	}

	@Override
	public boolean isNewData(final int index) {
		ArchiveItemEntry fileInfo = (ArchiveItemEntry) items.get(index);
		return fileInfo.newData;
	}

	@Override
	public boolean isNewProperties(final int index) {
		ArchiveItemEntry fileInfo = (ArchiveItemEntry) items.get(index);
		FolderItemParams fip;
		try {
			fip = new FolderItemParams(inArchive.getPropertyString(fileInfo.oldIndex, PropID.NAME));
		} catch (AXArchException e) {
			fip = new FolderItemParams("...");
		}
		sendProgress(TAG, new int[] {3, index, opCode}, fip);
		return ((ArchiveItemEntry) items.get(index)).newProperties;
	}

	@Override
	public void run() {
		AXInputOutputStream outStream;
		boolean isValid = inArchive != null;
		if (isValid) {
			opCode = 1;
			sendStatus(TAG, 2, opCode);
			beginProgress(TAG);
			outArchive = inArchive.createOutArchive();
			isValid = outArchive != null;
			if (isValid) {
				List indexList = new ArrayList();
				// The selection must be a FolderEntry. A directory contributes its whole subtree,
				// while a file contributes only its own index.
				FolderEntry folderEntryapr= (FolderEntry) selection;
				if (folderEntryapr.isDirectory()) {
					collectIndices(indexList, folderEntryapr.getName(),rootFolder);
				} else {
					indexList.add(folderEntryapr.itemIndex);
				}
				// buildItems advances a single cursor through this list in step with the archive
				// indices, so the list must be ascending. For example, with [2, 5], items 0, 1, 3
				// and 4 stay unchanged, and 2 and 5 are matched in turn.
				Collections.sort(indexList);
				try {
					buildItems(indexList);
				} catch (AXArchException e) {
					reportResult(opCode);
					return;
				}
				// The new archive is written to a temp file first, so the original stays untouched
				// until a complete replacement exists.
				tempPath = AXArchives.createTempPath();
				try {
					outStream = new AXInputOutputStream(tempPath, "rw");
				} catch (FileNotFoundException e) {
					reportResult(opCode);
					return;
				}
				try {
					isValid = outArchive.updateItems(outStream, items.size(), this);
					if (isValid) {
						// After a cancel, only the temp file is removed and destPath is left as it
						// was, yet the result is still reported with 1.
						if (isCancelRequested() || isInterrupted()) {
							new File(tempPath).delete();
						} else {
							// The old archive is deleted first, so replaceArchive normally finds
							// no file at destPath. Errors from the SMB delete are ignored.
							if (FileUtils.isRemotePath(destPath)) {
								try {
									final SmbFile outputFile = new SmbFile(destPath);
									outputFile.delete();
								} catch (MalformedURLException mue) {
								} catch (SmbException fae) {
								}
							} else {
								final File outputFile = new File(destPath);
								outputFile.delete();
							}
							try {
								replaceArchive();
							} catch (IOException e) {
								// A failed move or copy is recorded only in statusMessage. The
								// task still reports with code 1.
								statusMessage = e.toString();
							}
						}
						reportResult(1);
					} else {
						new File(tempPath).delete();
						reportResult(opCode);
					}
				} catch (AXArchException e) {
					new File(tempPath).delete();
					reportResult(opCode);
				}
			} else {
				reportResult(opCode);
			}
		}
	}

	/**
	 * Byte-level progress from the updater is ignored, because per-item progress comes from
	 * isNewProperties.
	 */
	public void setCompleted(final long completeValue) {
	}

	public void setOperationResult(final boolean operationResultSuccessed) {
	}

	public void setTotal(final long total) {
	}

	private void buildItems(final List indexList) throws AXArchException {
		// Walks every archive index once, so items ends up with exactly getItemCount entries.
		final int numArchiveItems = inArchive.getItemCount();
		int listIndex = 0;
		final String removeFolderPath = rootFolder.getPath() + pathSuffix;
		// For example, with a tree path "docs/", a selection "old" and a suffix "new",
		// "docs/old/a.txt" becomes "docs/new/a.txt", and an item without that prefix becomes just
		// "docs/new".
		final String oldFolderPath = rootFolder.getPath() + ((FolderEntry) selection).getName();
		for (int anArchiveItems = 0; anArchiveItems < numArchiveItems; ++anArchiveItems) {
			ArchiveItemEntry fileInfo;
			if (listIndex < indexList.size() && ((Integer) indexList.get(listIndex)) == anArchiveItems) {
				fileInfo = new ArchiveItemEntry();
				fileInfo.newData = false;
				fileInfo.newProperties = true;
				fileInfo.anti = isAnti(anArchiveItems);
				fileInfo.oldIndex = anArchiveItems;
				// Every selected item gets the tree path plus pathSuffix, followed by the part of
				// its old path below the selected entry, each stored as its own newPaths entry.
				final String oldPath = inArchive.getPropertyString(anArchiveItems, PropID.PATH);
				if (oldPath != null && oldPath.startsWith(oldFolderPath)) {
					newPaths.add(removeFolderPath + oldPath.substring(oldFolderPath.length()));
				} else {
					newPaths.add(removeFolderPath);
				}
				fileInfo.newPathIndex = newPaths.size() - 1;
				items.add(fileInfo);
				++listIndex;
			} else {
				fileInfo = new ArchiveItemEntry();
				fileInfo.newProperties = false;
				fileInfo.newData = false;
				fileInfo.anti = false;
				fileInfo.oldIndex = anArchiveItems;
				items.add(fileInfo);
			}
		}
	}

	private static void collectIndices(final List indexList, final String parent, final FolderTree rootFolder) {
		// An empty parent means the root folder itself. Otherwise the folder is looked up among
		// the direct subfolders of rootFolder.
		FolderTree ne = rootFolder;
		if (parent.length() > 0) {
			int idx = rootFolder.indexOfSubfolder(parent);
			ne = (FolderTree) rootFolder.subfolders.get(idx);
		}
		// An archiveIndex of -1 marks a folder that has no entry of its own in the archive, so
		// nothing is added for it.
		if (ne.archiveIndex != -1) {
			indexList.add(Integer.valueOf(ne.archiveIndex));
		}
		for (int i = 0; i < ne.subfolders.size(); ++i) {
			FolderTree folder = (FolderTree) ne.subfolders.get(i);
			folder.addItemIndices(indexList);
		}
		for (int i = 0; i < ne.files.size(); ++i) {
			FolderFile fi = (FolderFile) ne.files.get(i);
			indexList.add(Integer.valueOf(fi.archiveIndex));
		}
	}

	/**
	 * Reports an item as anti only when the source archive returns a Boolean true. A missing value
	 * or a read error counts as false.
	 */
	private boolean isAnti(final int index) {
		boolean ret = false;
		Object value;
		try {
			value = inArchive.getProperty(index, PropID.IS_ANTI);
			ret = (value == null) ? false : (boolean) ((Boolean) value);
		} catch (AXArchException e){
			ret = false;
		}
		return ret;
	}

	private void reportResult(final int taskId) {
		// Sends status code 4 with the task id, then ends the task, so every exit path of run ends
		// through this method.
		sendStatus(TAG, 4, taskId);
		finishTask();
	}

	private void replaceArchive() throws IOException {
		// If a file still exists at destPath, a unique path is chosen so that no existing file is
		// overwritten.
		if (FileUtils.isRemotePath(destPath)) {
			String newArchiveFilepath = destPath;
			final File sourceFile = new File(tempPath);
			SmbFile targetFile = new SmbFile(newArchiveFilepath);
			if (targetFile.exists()) {
				newArchiveFilepath = FileUtils.makeUniquePath(newArchiveFilepath);
				targetFile = new SmbFile(newArchiveFilepath);
			}
			final FileInputStream is = new FileInputStream(sourceFile);
			try {
				final SmbFileOutputStream os = new SmbFileOutputStream(targetFile, false);
				try {
					final byte[] buffer = new byte[8192];
					int count;
					// Copies in 8192-byte chunks and checks for a cancel after each write. On cancel the
					// partly written target is removed and the temp copy kept.
					while ((count = is.read(buffer)) > 0) {
						os.write(buffer, 0, count);
						if (cancelRequested || isInterrupted()) {
							statusMessage = getHost().getContext().getString(R.string.canceled);
							targetFile.delete();
							return;
						}
					}
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
			// Reached only after the full copy, so the temp file survives any error or cancel that
			// occurs during the upload.
			sourceFile.delete();
		} else {
			String newArchiveFilepath = destPath;
			final File sourceFile = new File(tempPath);
			File targetFile = new File(newArchiveFilepath);
			if (targetFile.exists()) {
				newArchiveFilepath = FileUtils.makeUniquePath(newArchiveFilepath);
				targetFile = new File(newArchiveFilepath);
			}
			// A local archive is moved from the temp path, or copied when the move fails.
			if (!sourceFile.renameTo(targetFile)) {
				copyFile(sourceFile, targetFile);
				sourceFile.delete();
			}
		}
	}

	/**
	 * Creates or truncates target and copies source in 8192-byte chunks until read signals the
	 * end. Both streams are closed even when a read or write throws.
	 */
	static void copyFile(final File source, final File target) throws IOException {
		final FileInputStream is = new FileInputStream(source);
		try {
			final FileOutputStream os = new FileOutputStream(target);
			try {
				final byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}
}
