/*
 * Removes the selected entries from an archive by writing a new copy of it without them. run turns
 * the selected entries into a sorted list of source item indices, expanding folders through
 * rootFolder. buildEntries keeps every other item as an ArchiveItemEntry in entries, and the out
 * archive's updateItems writes that many items to a temporary file, calling back into this object
 * for each new index. The callbacks map a new index to its old index and read properties from the
 * source archive; no entry carries new data or new properties. On success the old target is
 * deleted and replaceTarget puts the temporary file at targetPath, posting status 4 at the end.
 */
package net.renvivel.threads;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.renvivel.util.FileUtils;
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
import net.renvivel.androxplorer.folders.FolderEntry;
import net.renvivel.androxplorer.folders.FolderFile;
import net.renvivel.androxplorer.folders.FolderItemParams;
import net.renvivel.androxplorer.folders.FolderTree;
import net.renvivel.enums.PropID;

public class AXDeleteArchiveItemsProcessor extends
		ArchiveTaskBase implements ICryptoGetTextPassword, IArchiveUpdateCallback {

	private AXInArchive inArchive = null;
	private AXOutArchive outArchive = null;
	private ArchiveEntry[] items;
	private FolderTree rootFolder = null;
	/**
	 * Set in run to the number of selected entries, then rewritten by buildEntries and used as the
	 * total in per-item status posts.
	 */
	private int itemCount;
	/**
	 * ArchiveItemEntry records in new-archive order, so a callback's newItemIndex is a position in
	 * this list.
	 */
	private List entries;
	private String password = "";
	private String targetPath;
	/**
	 * Temporary output file created in run; it is deleted on failure or cancel, or moved or copied
	 * to targetPath on success.
	 */
	private String tempPath;

	public AXDeleteArchiveItemsProcessor(Handler uiHandler, ExplorerHost host, ArchiveEntry[] items,
			IAXInArchive inArchive, FolderTree rootFolder, String targetPath, String password) {
		super(uiHandler, host);
		// The cast requires the concrete AXInArchive, since getOutArchive and the property readers
		// are called on it.
		this.inArchive = (AXInArchive) inArchive;
		this.items = items;
		this.rootFolder = rootFolder;
		this.entries = new ArrayList();
		this.targetPath = targetPath;
		this.password = password;
	}

	// Keeps every archive item whose index is not in the sorted list of indices to delete.
	private void buildEntries(List deleteIndices) throws AXArchException {
		int sourceCount = inArchive.getItemCount();
		// For example, 10 source items with 2 selected entries gives 8.
		itemCount = sourceCount - itemCount;

		int deleteOffset = 0;
		// deleteIndices must be sorted ascending, because one cursor walks it alongside idx. For
		// example, with 5 source items and deleteIndices [1, 3], the kept entries carry old
		// indices 0, 2 and 4. A repeated index is passed over as a whole.
		for (int idx = 0; idx < sourceCount; ++idx) {
			if ((deleteOffset < deleteIndices.size())
					&& (((Integer) deleteIndices.get(deleteOffset))
							.intValue() == idx)) {
				while ((deleteOffset < deleteIndices.size())
						&& (((Integer) deleteIndices.get(deleteOffset)).intValue() == idx))
					++deleteOffset;
				continue;
			}
			// Kept items are copied unchanged from the source: no new data, no new properties,
			// read from oldIndex.
			ArchiveItemEntry entry = new ArchiveItemEntry();
			entry.newProperties = false;
			entry.newData = false;
			entry.keepFlag = false;
			entry.oldIndex = idx;

			entries.add(entry);
		}
	}

	/**
	 * Adds the source indices of a folder and everything under it to outItems, looking rootName up
	 * among dir's direct subfolders.
	 */
	private static void collectIndices(List outItems, String rootName,
			FolderTree dir) {
		FolderTree rootDir = dir;

		// With an empty rootName, or one not found among dir's subfolders, the walk starts from
		// dir itself.
		if (rootName.length() > 0) {
			int dirIndex = dir.indexOfFolder(rootName);
			if (dirIndex >= 0)
				rootDir = (FolderTree) dir.folders.get(dirIndex);

		}

		// A folder with archiveIndex -1 has no item of its own in the archive, so it adds nothing
		// for itself.
		if (rootDir.archiveIndex != -1)
			outItems.add(Integer.valueOf(rootDir.archiveIndex));
		

		// Subfolders add their own indices recursively through collectItemIndices; files are added
		// directly below.
		for (int folderItr = 0; folderItr < rootDir.folders.size(); ++folderItr) {
			((FolderTree) rootDir.folders.get(folderItr)).collectItemIndices(outItems);
		}

		for (int fileItr = 0; fileItr < rootDir.files.size(); ++fileItr) {
			FolderFile dirFile = (FolderFile) rootDir.files.get(fileItr);
			outItems.add(Integer.valueOf(dirFile.archiveIndex));
		}
		
	}

	// Moves the rebuilt temporary archive to the target path; remote targets are copied instead.
	private void replaceTarget() throws IOException {
		if (FileUtils.isRemotePath(targetPath)) {
			String targetDir = targetPath;

			File from = new File(tempPath);
			SmbFile to = new SmbFile(targetDir);

			// If something is still at the target, a unique path is chosen rather than overwriting
			// it.
			targetDir = to.exists() ? FileUtils.getUniquePath(targetDir) : targetDir;

			to = new SmbFile(targetDir);
			FileInputStream in = new FileInputStream(from);
			try {
				// Opened with append false, so the remote file is written from the start.
				SmbFileOutputStream out = new SmbFileOutputStream(to, false);
				try {
					byte[] buffer = new byte[8192];
					int count = 0;
					// Copies in 8 KB chunks until read reports no more bytes.
					while((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
						// Cancel is checked after each chunk; the partial remote file is deleted
						// and the temporary file is left in place.
						if (cancelRequested | isInterrupted()) {
							resultMessage = getAppContext().getContext().getString(net.renvivel.androxplorer.R.string.canceled);
							to.delete();
							return;
						}
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// The temporary file is removed only after the whole copy has finished.
			from.delete();
		} else {
			String targetDir = targetPath;

			File from = new File(tempPath);
			File to = new File(targetDir);

			targetDir = to.exists() ? FileUtils.getUniquePath(targetDir) : targetDir;

			to = new File(targetDir);
			// renameTo fails when the two paths are on different file systems, so the file is then
			// copied and the temporary one removed.
			if (!from.renameTo(to)) {
				AXRenameArchiveItemsProcessor.copyFile(from, to);
				from.delete();
			}
		}
	}

	@Override
	public Object cryptoGetTextPassword() {
		return this.password;
	}

	@Override
	public int getOldArchiveItemIndex(int newItemIndex) {
		ArchiveItemEntry ae = (ArchiveItemEntry) this.entries.get(newItemIndex);
		// A retained entry points the update at its source item; otherwise -1 is returned.
		return ae.isRetained() ? ae.oldIndex : -1;
	}

	@Override
	public Object getProperty(int newItemIndex, PropID propID) {
		ArchiveItemEntry ae = (ArchiveItemEntry) this.entries.get(newItemIndex);
		// Anti-items mark deletions in some formats; kept items are never anti-items.
		if (propID == PropID.IS_ANTI)
			return Boolean.valueOf(false);
		// Every other property is read from the source item at oldIndex; a read failure yields
		// null.
		try {
			return this.inArchive.getProperty(ae.oldIndex, propID);
		} catch (AXArchException e) {

		}
		return (Object) null;
	}

	/**
	 * No stream is supplied, since every entry built here has newData false.
	 */
	@Override
	public ISequentialInStream getStream(int newItemIndex) {
		return null;
	}

	@Override
	public boolean isNewData(int newItemIndex) {
		ArchiveItemEntry ae = (ArchiveItemEntry) this.entries.get(newItemIndex);
		return ae.newData;
	}

	@Override
	public boolean isNewProperties(int newItemIndex) {
		ArchiveItemEntry ae = (ArchiveItemEntry) this.entries.get(newItemIndex);
		FolderItemParams params = null;
		try {
			// The item's name is read only for the progress display; if the read fails, "..." is
			// shown instead.
			params = new FolderItemParams((String) this.inArchive.getPropertyString(ae.oldIndex, PropID.NAME));
		} catch (AXArchException e) {
			params = new FolderItemParams("...");
		}
		// Posts status 3 with the new index and the item total for each item the update asks
		// about.
		postItemStatus("AXDeleteArchiveItemsProcessor",	new int[] {3, newItemIndex, this.itemCount}, params);

		ae = (ArchiveItemEntry) this.entries.get(newItemIndex);

		return ae.newProperties;
	}

	@Override
	public void run() {
		if (this.inArchive == null) return;
		// Without an out archive the format cannot be written, and run does nothing more.
		this.outArchive = this.inArchive.getOutArchive();

		boolean result = this.outArchive == null ? false : true;
		if (result) {

			// Status 2 announces the number of selected entries, before folders are expanded.
			this.itemCount = this.items.length;
			List indices = new ArrayList();

			postStatus("AXDeleteArchiveItemsProcessor",	2, this.itemCount);
			postStarted("AXDeleteArchiveItemsProcessor");

			for (int idx = 0; idx < this.itemCount; ++idx) {
				FolderEntry archEntry = (FolderEntry) this.items[idx];
				if (archEntry.isDirectory()) {
					collectIndices(indices, archEntry.getName(),this.rootFolder);
				} else {
					indices.add(Integer.valueOf(archEntry.itemIndex));
				}

			}

			// buildEntries walks this list with one cursor, so it must be in ascending order.
			Collections.sort(indices);
			try {

				buildEntries(indices);
			} catch (AXArchException e) {
				return;
			}

			// The new archive goes to a temporary file first, so the source stays readable while
			// updateItems reads from it.
			this.tempPath = AXArchives.createTempPath();
			AXInputOutputStream out = null;

			try {
				out = new AXInputOutputStream(this.tempPath, "rw");
			} catch (FileNotFoundException e) {
				return;
			}

			try {

				// updateItems is told the number of kept items and calls this object's callbacks
				// for each one.
				if (this.outArchive.updateItems(out, this.entries.size(), this)) {

					if (!isCanceled() && !isInterrupted()) {
						// The old archive is deleted first so replaceTarget can reuse targetPath;
						// if the delete fails, replaceTarget picks a unique path instead.
						if (FileUtils.isRemotePath(targetPath)) {
							try {
								new SmbFile(targetPath).delete();
							} catch (MalformedURLException e) {
							} catch (SmbException e) {
							}
						} else {
							new File(targetPath).delete();
						}
						// A failed move or copy is only reported through resultMessage; the task
						// still finishes below.
						try {
							replaceTarget();
						} catch (IOException e) {
							resultMessage = e.toString();
						}
					} else {
						// A canceled or interrupted update leaves the target untouched and drops
						// the temporary file.
						new File(tempPath).delete();
					}
				} else {
					new File(tempPath).delete();
				}
				// Status 4 is posted and the task finished whether or not the update succeeded.
				postStatus("AXDeleteArchiveItemsProcessor", 4,
						this.items.length);
				finishTask();

			} catch (AXArchException e) {
				resultMessage = e.toString();
				new File(tempPath).delete();
				postStatus("AXDeleteArchiveItemsProcessor", 4,
						this.items.length);
				finishTask();
			}

		}
	}

	/**
	 * Progress and per-item results from the update are ignored by this task.
	 */
	@Override
	public void setCompleted(long completed) {
		
	}

	@Override
	public void setOperationResult(boolean operationResultEOk) {
		
	}

	@Override
	public void setTotal(long total) {
		
	}

}
