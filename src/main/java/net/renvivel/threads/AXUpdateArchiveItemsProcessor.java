/*
 * Adds files and folders from disk to an existing archive by rewriting it into a temporary archive
 * and then moving that archive over the original. run() drives the work in order: it opens an
 * output archive and checks free memory, then applies compression settings. It then collects the
 * sorted disk paths, loads and sorts the archive entries, merges the two into planned actions, and
 * turns those into update items, querying the user about name conflicts. Finally
 * outArchive.updateItems calls back into this object through getProperty, getStream, isNewData,
 * isNewProperties and the progress methods. Those callbacks resolve each update item through its
 * indices into diskPaths, archiveEntries and newNames, while currentIndex tracks the item being
 * written.
 */
package net.renvivel.threads;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.renvivel.androxplorer.ArchiveSettings;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.archives.AXArchException;
import net.renvivel.androxplorer.archives.AXArchives;
import net.renvivel.androxplorer.archives.IAXInArchive;
import net.renvivel.androxplorer.archives.ICryptoGetTextPassword;
import net.renvivel.androxplorer.archives.ISequentialInStream;
import net.renvivel.androxplorer.archives.extract.AXInArchive;
import net.renvivel.androxplorer.archives.io.AXInputOutputStream;
import net.renvivel.androxplorer.archives.update.AXOutArchive;
import net.renvivel.androxplorer.archives.update.IArchiveUpdateCallback;
import net.renvivel.androxplorer.core.ExplorerHost;
import net.renvivel.androxplorer.core.ExplorerItem;
import net.renvivel.androxplorer.core.ReplaceOptionListener;
import net.renvivel.androxplorer.folders.FileEntry;
import net.renvivel.androxplorer.folders.FolderItem;
import net.renvivel.androxplorer.folders.FolderTree;
import net.renvivel.enums.OperationResult;
import net.renvivel.enums.PropID;
import net.renvivel.enums.ReplaceOption;
import net.renvivel.util.FileUtils;

/**
 * Acts as its own replace-option listener, password provider and update callback, so the output
 * archive and the UI both call back into this one object while run() is on its thread.
 */
public class AXUpdateArchiveItemsProcessor extends ArchiveTaskBase implements ReplaceOptionListener, ICryptoGetTextPassword, IArchiveUpdateCallback
{
	/**
	 * Decides what happens when a disk file and an archive entry share a name. KCF_ASK makes
	 * buildUpdateItems query the user, and onReplaceOptionSelected overwrites it with the answer.
	 */
	private ReplaceOption existingFileAction;

	private AXInArchive inArchive = null;
	private AXOutArchive outArchive = null;
	private FolderTree currentFolder = null;
	private String password = "";
	/**
	 * Set from the user's answer; while false and the preference is KCF_ASK, each later conflict
	 * asks again.
	 */
	private boolean rememberChoice = false;
	private boolean deleteOriginals = false;
	private String progressText = "";
	/**
	 * Stream most recently opened by getStream, kept so setCompleted or setTotal can close it once
	 * a stop is requested.
	 */
	private AXInputOutputStream currentInput = null;
	private AXInputOutputStream outputStream = null;
	/**
	 * Progress cursor into updateItems, advanced by setOperationResult and, when an item's bytes
	 * are all counted, by setCompleted.
	 */
	private int currentIndex = 0;
	/**
	 * Sum of the sizes of items that setCompleted has counted as finished; subtracted from the
	 * archiver's running total to get bytes done within the current item.
	 */
	private long completedBytes = 0;
	private String methodName;
	private long totalSize;
	private long currentItemSize = 0;
	/**
	 * PlanEntry list from planActions, holding one action code per merged name: 1 archive only, 2
	 * disk only, 3 to 6 a name match.
	 */
	private List plannedActions;
	private ExplorerItem[] sourceItems;
	/**
	 * Items handed to the output archive; a callback's index argument is a position in this list,
	 * and each entry points into diskPaths, archiveEntries or newNames.
	 */
	private List updateItems;
	/**
	 * Generated names for renamed disk files, referenced by an item's newNameIndex.
	 */
	private List newNames;
	private List archiveEntries;
	/**
	 * Absolute disk paths, folders included, sorted case-insensitively; planActions depends on
	 * this order.
	 */
	private List diskPaths;
	private String tempArchivePath;
	/**
	 * Path of the archive being updated; a file with this path is never collected, so the archive
	 * is not added to itself.
	 */
	private String targetPath;
	/**
	 * Disk folder whose prefix is cut from each disk path to form the path inside the archive.
	 */
	private String basePath;

	/**
	 * The archive argument is cast to AXInArchive, so any other IAXInArchive implementation fails
	 * here with a ClassCastException; all work lists start empty.
	 */
	public AXUpdateArchiveItemsProcessor(Handler handler, ExplorerHost explorerHost, ExplorerItem[] items, IAXInArchive inArchive, FolderTree folderTree, String targetPath, String password, String basePath, boolean deleteOriginals, ReplaceOption existingFileAction)
	{
		super(handler, explorerHost);
		this.existingFileAction = existingFileAction;
		this.inArchive = (AXInArchive) inArchive;
		this.sourceItems = items;
		this.currentFolder = folderTree;
		this.updateItems = new ArrayList();
		this.plannedActions = new ArrayList();
		this.newNames = new ArrayList();
		this.archiveEntries = new ArrayList();
		this.diskPaths = new ArrayList();
		this.targetPath = targetPath;
		this.password = password;
		this.basePath = basePath;
		this.deleteOriginals = deleteOriginals;
	}

	private void reportStart(int itemsCount)
	{
		// Posts message code 2 with a count. run() calls this twice: first with the number of
		// selected items, then with the number of update items.
		this.postMessage("AXUpdateArchiveItemsProcessor", 2, itemsCount);
		this.startTask("AXUpdateArchiveItemsProcessor");
	}

	private void reportDetail(int percent, int itemNumber, String text)
	{
		this.postProgress("AXUpdateArchiveItemsProcessor", 11, percent, itemNumber, text);
	}

	/**
	 * Walks a folder depth-first, adding the folder's own path before its contents; child order
	 * does not matter because collectSourcePaths sorts the whole list afterwards. Returns false as
	 * soon as the task is canceled or interrupted.
	 */
	private boolean collectPaths(FileEntry entry)
	{
		this.diskPaths.add(entry.getPath());
		FileEntry[] children = entry.listEntries();
		if(children != null)
		{
			int count = children.length;

			for(int i = 0; i < count; ++i)
			{
				if(this.isCanceled() || this.isInterrupted())
				{
					return false;
				}

				FileEntry child = children[i];
				if(child.isDirectory())
				{
					if(!this.collectPaths(child))
					{
						return false;
					}
				}
				else if(child.getPath().compareToIgnoreCase(this.targetPath) != 0)
				{
					this.diskPaths.add(child.getPath());
				}
			}
		}

		return true;
	}

	/**
	 * Linear, case-insensitive search of the old archive's entries only; used by the rename loop
	 * to find a free name.
	 */
	private boolean containsEntry(String path)
	{
		int amountOfEntries = this.archiveEntries.size();
		boolean found = false;
		for(int i = 0; i < amountOfEntries; i++)
		{
			if(path.compareToIgnoreCase(((ArchiveEntry) this.archiveEntries.get(i)).path) == 0)
			{
				found = true;
				break;
			}
		}
		return found;
	}

	private void reportAbort(int itemsCount)
	{
		this.postMessage("AXUpdateArchiveItemsProcessor", 4, itemsCount);
		this.finishTask();
	}

	/**
	 * Picks a dictionary or model size from the low-memory threshold in MiB, the SDK level and
	 * methodName, the output format's name, not the method chosen in settings. With SDK 11+ and a
	 * threshold of 48 MiB, the 32 to 64 bracket gives 2097152, or 16777216 for PPMD and 102400 for
	 * BZIP2. Bounds are strict, so a threshold of exactly 32 falls into the last bracket and
	 * yields 4194304. On SDK 10 or lower, formats other than PPMD and BZIP2 always get 262144.
	 */
	private int getDictionarySize()
	{
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) this.host.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		long memoryThreshold = memoryInfo.threshold / (1024 * 1024);
		memoryInfo.availMem = memoryThreshold;
		int dmSize;
		boolean isOldSDK = Build.VERSION.SDK_INT <= 10;
		if (!isOldSDK)
		{
			if ((memoryThreshold > 16) && (memoryThreshold < 32))
			{
				dmSize = 1048576;
				if (this.methodName.compareToIgnoreCase("PPMD") == 0) dmSize = 4194304;
				if (this.methodName.compareToIgnoreCase("BZIP2") == 0) dmSize = 102400;
			} else
			{
				if ((memoryThreshold > 32) && (memoryThreshold < 64))
				{
					dmSize = 2097152;
					if (this.methodName.compareToIgnoreCase("PPMD") == 0) dmSize = 16777216;
					if (this.methodName.compareToIgnoreCase("BZIP2") == 0) dmSize = 102400;
				} else
				{
					dmSize = 4194304;
					if (this.methodName.compareToIgnoreCase("PPMD") == 0) dmSize = 67108864;
					if (this.methodName.compareToIgnoreCase("BZIP2") == 0) dmSize = 204800;
				}
			}
		} else
		{
			if ((memoryThreshold > 16) && (memoryThreshold < 32))
			{
				dmSize = 262144;
				if (this.methodName.compareToIgnoreCase("PPMD") == 0) dmSize = 4194304;
				if (this.methodName.compareToIgnoreCase("BZIP2") == 0) dmSize = 102400;
			} else
			{
				if ((memoryThreshold > 32) && (memoryThreshold < 64))
				{
					dmSize = 262144;
					if (this.methodName.compareToIgnoreCase("PPMD") == 0) dmSize = 16777216;
					if (this.methodName.compareToIgnoreCase("BZIP2") == 0) dmSize = 102400;
				} else
				{
					dmSize = 262144;
					if (this.methodName.compareToIgnoreCase("PPMD") == 0) dmSize = 67108864;
					if (this.methodName.compareToIgnoreCase("BZIP2") == 0) dmSize = 204800;
				}
			}
		}
		return dmSize;
	}

	/**
	 * Tar and WIM get no settings at all. A failed setLevel is ignored, and only a failed
	 * setProperty makes this return false, which aborts run().
	 */
	private boolean applyCompressionSettings()
	{
		ArchiveSettings settings;
		if(this.methodName.compareToIgnoreCase("Tar") != 0 && this.methodName.compareToIgnoreCase("WIM") != 0)
		{
			settings = this.host.getPreferences().getSettings();
			int level = settings.compressionLevel;

			try
			{
				this.outArchive.setLevel(level);
			}
			catch(AXArchException e)
			{
				;
			}

			long dictionarySize = 1048576;
			String dmsize = "1048576";
			try
			{
				if(this.methodName.compareToIgnoreCase("Tar") == 0)
				{
					return true;
				}
				else
				{
					if(this.methodName.compareToIgnoreCase("XZ") == 0)
					{
						dictionarySize = this.getDictionarySize();
						dmsize = Integer.toString((int) dictionarySize);
						dmsize = dmsize + "B";
						// The size goes out as decimal bytes with a "B" suffix, for example
						// 4194304 becomes "4194304B".
						this.outArchive.setProperty(String.valueOf("0d"), String.valueOf(dmsize));
					}

					if(this.methodName.compareToIgnoreCase("BZIP2") == 0)
					{
						dictionarySize = this.getDictionarySize();
						dmsize = Integer.toString((int) dictionarySize);
						dmsize = dmsize + "B";
						this.outArchive.setProperty(String.valueOf("d"), String.valueOf(dmsize));
					}
					else
					{
						ArchiveSettings formatSettings;

						if(this.methodName.compareToIgnoreCase("zip") == 0)
						{
							formatSettings = this.host.getPreferences().getSettings();
							String zipMethod;
							if(formatSettings.compressionLevel == 0)
							{
								// Compression level 0 forces the COPY method regardless of the zip
								// method preference.
								zipMethod = "COPY";
							}
							else
							{
								zipMethod = formatSettings.zipMethod;
							}

							// For these three zip methods only the dictionary property "d" is set;
							// the "M" method property is sent only for other methods.
							if(zipMethod.compareToIgnoreCase("LZMA") == 0 || zipMethod.compareToIgnoreCase("PPMD") == 0 || zipMethod.compareToIgnoreCase("BZip2") == 0)
							{
								dictionarySize = this.getDictionarySize();
								dmsize = Integer.toString((int) dictionarySize);
								dmsize = dmsize + "B";
								this.outArchive.setProperty(String.valueOf("d"), String.valueOf(dmsize));
							}
							else
							{
								this.outArchive.setProperty(String.valueOf("M"), String.valueOf(zipMethod));
							}
						}
						else
						{
							if(this.methodName.compareToIgnoreCase("7z") != 0)
							{
								return true;
							}

							formatSettings = this.host.getPreferences().getSettings();
							String sevenZipMethod = formatSettings.sevenZipMethod;
							// For 7z, LZMA, LZMA2 and BZIP2 set the dictionary "0d", PPMD sets its
							// memory size "0mem", and any other method sets nothing.
							if(sevenZipMethod.compareToIgnoreCase("LZMA") == 0 || sevenZipMethod.compareToIgnoreCase("LZMA2") == 0 || sevenZipMethod.compareToIgnoreCase("BZIP2") == 0)
							{
								dictionarySize = this.getDictionarySize();
								dmsize = Integer.toString((int) dictionarySize);
								dmsize = dmsize + "B";
								this.outArchive.setProperty(String.valueOf("0d"), String.valueOf(dmsize));
							}
							else if(sevenZipMethod.compareToIgnoreCase("PPMD") == 0)
							{
								dictionarySize = this.getDictionarySize();
								dmsize = Integer.toString((int) dictionarySize);
								dmsize = dmsize + "B";
								this.outArchive.setProperty(String.valueOf("0mem"), String.valueOf(dmsize));
							}

							return true;
						}

						return true;
					}
				}
			}
			catch(AXArchException e)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Merges the sorted disk paths with the sorted archive entries like a merge join, comparing
	 * archive-relative names case-insensitively. This relies on both lists being ordered the way
	 * compareToIgnoreCase orders the composed names. Each step emits one PlanEntry and advances
	 * one or both counters, and the two trailing loops flush whichever list is left.
	 */
	private boolean planActions()
	{
		int diskLen = diskPaths.size();
		int entriesLen = archiveEntries.size();
		int diskCounter = 0;
		int entriesCounter = 0;
		int basePathLen = basePath.length();
		// A network base path ends in its separator already (see getProperty).
		if(FileUtils.isNetworkPath(basePath))
		{
			--basePathLen;
		}
		String currentFolderPath = currentFolder.getArchivePath();
		boolean result;
		PlanEntry plan ;
		while(diskCounter < diskLen && entriesCounter < entriesLen)
		{
			if(this.isCanceled() || this.isInterrupted())
			{
				result = false;
				return result;
			}

			plan = new PlanEntry();
			String relativePath = (String) diskPaths.get(diskCounter);
			// The +1 skips the separator after the base path: with basePath "/sdcard/docs" (length
			// 12), "/sdcard/docs/a/b.txt" becomes "a/b.txt", and currentFolder's archive path is
			// then prepended directly.
			relativePath = relativePath.substring(basePathLen + 1);
			String szFile1Name = currentFolderPath + relativePath ;
			String szFile2Name = ((ArchiveEntry) archiveEntries.get(entriesCounter)).path ;
			int nameCompare = szFile1Name.compareToIgnoreCase(szFile2Name);
			if(nameCompare < 0)
			{
				plan.action = 2;//new file for archive
				plan.diskIndex = diskCounter++;
			}
			else if(nameCompare > 0)
			{
				plan.action = 1;//only in archive
				plan.archiveIndex = entriesCounter++;
			}
			else // same file names
			{
				plan.diskIndex = diskCounter;
				plan.archiveIndex = entriesCounter;
				FileEntry itemOnDisk = new FileEntry((String) diskPaths.get(diskCounter),"");
				// Only the sign of the time difference is used; when the times are equal, action 5
				// means the sizes also match and action 6 means they differ.
				int timeCompare = (int) (itemOnDisk.lastModified() - ((ArchiveEntry) archiveEntries.get(entriesCounter)).lastModified);
				if(timeCompare < 0)
				{
					plan.action = 3;//file on disk is older
				}
				else if(timeCompare > 0)
				{
					plan.action = 4;//file on disk is newer
				}
				else if(itemOnDisk.length() == ((ArchiveEntry) this.archiveEntries.get(entriesCounter)).size)
				{
					plan.action = 5;
				}
				else
				{
					plan.action = 6;
				}

				// A match consumes one disk path and one archive entry together.
				++entriesCounter;
				++diskCounter;
			}

			this.plannedActions.add(plan);
		}


		while(diskCounter < diskLen)
		{
			if(this.isCanceled() || this.isInterrupted())
			{
				result = false;
				return result;
			}

			plan = new PlanEntry();
			plan.action = 2;
			plan.diskIndex = diskCounter++;
			this.plannedActions.add(plan);
		}

		while(entriesCounter < entriesLen)
		{
			if(this.isCanceled() || this.isInterrupted())
			{
				result = false;
				return result;
			}

			plan = new PlanEntry();
			plan.action = 1;
			plan.archiveIndex = entriesCounter++;
			this.plannedActions.add(plan);
		}

		result = true;
		return result;
	}

	/**
	 * Turns each planned action into an update item. Action 1 keeps the old entry untouched, and
	 * action 2 adds the disk file with new data and properties. Codes 3 to 6 are all handled as a
	 * conflict, without regard to time or size, and existingFileAction decides the outcome.
	 * Returns false only on cancel or interrupt.
	 */
	private boolean buildUpdateItems()
	{
		for(int actionIdx = 0; actionIdx < this.plannedActions.size(); ++actionIdx)
		{
			if(this.isCanceled() || this.isInterrupted())
			{
				return false;
			}

			PlanEntry plan = (PlanEntry) this.plannedActions.get(actionIdx);
			ArchiveItemEntry item = new ArchiveItemEntry();
			item.anti = false;
			item.diskIndex = plan.diskIndex;
			item.archiveIndex = plan.archiveIndex;
			item.newProperties = true;
			item.newData = true;
			if(plan.action == 1)
			{
				item.newProperties = false;
				item.newData = false;
			}
			else if(plan.action != 2)
			{
				String entryPath = ((ArchiveEntry) this.archiveEntries.get(plan.archiveIndex)).path;
				if (this.existingFileAction == ReplaceOption.KCF_ASK)
				{
					// Blocks this thread until onReplaceOptionSelected stores the answer in
					// existingFileAction and resumes the task.
					this.postQuery("AXUpdateArchiveItemsProcessor", 2, entryPath);
					this.waitForResponse();
				}
				if(this.existingFileAction == ReplaceOption.KCF_OVERWRITE)
				{
					// Overwrite keeps the item's archive and disk indices and sends new data under
					// the old properties.
					item.newProperties = false;
				}
				else if(this.existingFileAction == ReplaceOption.KCF_RENAME)
				{
					// Rename keeps the old entry as it is (diskIndex -1) and adds a separate item
					// for the disk file under a free name. That new item is added to the list
					// before the kept one.
					item.newProperties = false;
					item.newData = false;
					item.archiveIndex = plan.archiveIndex;
					item.diskIndex = -1;
					ArchiveItemEntry newEntry = new ArchiveItemEntry();
					newEntry.anti = false;
					newEntry.diskIndex = plan.diskIndex;
					newEntry.newProperties = true;
					newEntry.newData = true;
					String extension = FileUtils.getExtension(entryPath);
					String baseName = entryPath.substring(0, entryPath.length() - extension.length());
					int renameCounter = 1;

					while(true)
					{
						// If getExtension returns ".txt" for "dir/report.txt", this tries
						// "dir/report1.txt", "dir/report2.txt" and so on until containsEntry finds
						// no match.
						String newFileName = baseName + renameCounter + extension;
						if(!this.containsEntry(newFileName))
						{
							this.newNames.add(newFileName);
							newEntry.newNameIndex = this.newNames.size() - 1;
							this.updateItems.add(newEntry);
							break;
						}

						++renameCounter;
					}
				}
				else
				{
					// Any other choice keeps the archive entry and leaves the disk file out.
					item.newProperties = false;
					item.newData = false;
				}
				final ArchiveSettings settings = this.host.getPreferences().getSettings() ;
				// Resets the action to asking after each conflict unless the user asked to
				// remember the answer.
				if (!this.rememberChoice && settings.getReplaceOption() == ReplaceOption.KCF_ASK)
				{
					existingFileAction = ReplaceOption.KCF_ASK;
				}
			}

			this.updateItems.add(item);
		}

		return true;
	}

	/**
	 * Moves the temporary archive to targetPath, which run() tries to delete first; getUniqueName
	 * is used only if a file is still there. A network target is copied in 8192-byte chunks and
	 * returns true at end of input. If a stop is requested mid-copy, the partial target is
	 * deleted, the status is set to canceled and false is returned. IOExceptions close both
	 * streams and are rethrown to run().
	 */
	private boolean replaceArchive() throws IOException
	{
		if(FileUtils.isNetworkPath(this.targetPath))
		{
			String target = this.targetPath;
			File tempFile = new File(this.tempArchivePath);
			SmbFile targetFile = new SmbFile(target);
			if(targetFile.exists())
			{
				String uniqueName = FileUtils.getUniqueName(target);

				targetFile = new SmbFile(uniqueName);
			}

			FileInputStream input =new FileInputStream(tempFile);
			SmbFileOutputStream output = null;
			byte[] buffer ;
			int read;
			try
			{
				output = new SmbFileOutputStream(targetFile, false);
				do
				{
					buffer = new byte[8192];
					read = input.read(buffer );
					if(read <= 0)
					{
						input.close();
						output.close();
						return true;
					}

					output.write(buffer, 0, read);
				}
				while(!this.stopRequested && !this.isInterrupted());
			}
			catch(IOException e)
			{
				input.close();
				if (output != null) output.close();
				throw e;
			}

			this.statusMessage = this.getHost().getContext().getString(R.string.canceled);
			targetFile.delete();
			input.close();
			output.close();
			return false;
		}
		else
		{
			String target = this.targetPath;
			File tempFile = new File(this.tempArchivePath);
			File targetFile = new File(target);
			if(targetFile.exists())
			{
				String uniqueName = FileUtils.getUniqueName(target);

				targetFile = new File(uniqueName);
			}

			// Local targets are moved with a rename, or copied when the rename fails.
			if(!tempFile.renameTo(targetFile))
			{
				AXRenameArchiveItemsProcessor.copyFile(tempFile, targetFile);
				tempFile.delete();
			}
			return true;
		}
	}

	private void deleteSourceFiles()
	{
		// Only disk files whose data went into the archive are deleted; a skipped one stays.
		for(int i = 0; i < this.updateItems.size(); ++i)
		{
			ArchiveItemEntry item = (ArchiveItemEntry) this.updateItems.get(i);
			// Kept archive entries and renamed-away old entries (diskIndex -1) are skipped here,
			// as are disk files the user chose to skip.
			if(item.diskIndex < 0 || !item.newData) continue;
			FileEntry file = new FileEntry((String) this.diskPaths.get(item.diskIndex),"");
			file.delete();
		}
	}

	/**
	 * Reads each entry's path, modification time and size, using 0 when the archive has no value,
	 * then sorts the list for planActions. Returns false on cancel, and archive read errors
	 * propagate to run().
	 */
	private boolean loadArchiveEntries() throws AXArchException
	{
		int itemCount = this.inArchive.getItemCount();

		for(int i = 0; i < itemCount; ++i)
		{
			if(this.isCanceled() || this.isInterrupted())
			{
				return false;
			}

			ArchiveEntry entry = new ArchiveEntry();
			entry.state = 0;

			entry.path = this.inArchive.getPropertyString(i, PropID.PATH);

			Object property;
			property = this.inArchive.getProperty(i, PropID.LAST_WRITE_TIME);
			if(property != null)
			{
				entry.lastModified = ((Date) property).getTime();
			}
			else
			{
				entry.lastModified = 0L;
			}

			property = this.inArchive.getProperty(i, PropID.SIZE);
			entry.size = property == null ? 0L : (Long) property;
			this.archiveEntries.add(entry);
		}

		EntryComparator comparator = new EntryComparator() ;

		Collections.sort(this.archiveEntries, comparator);
		return true;
	}

	/**
	 * Gathers disk paths from the selected items, recursing into folders and posting a progress
	 * message before each item. The final sort is what planActions needs for its merge.
	 */
	private boolean collectSourcePaths()
	{
		int length = this.sourceItems.length;
		for(int counter = 0; counter < length; ++counter)
		{
			this.reportDetail(counter, length, "");
			if(this.isCanceled() || this.isInterrupted())
			{
				return false;
			}

			FolderItem fileEntry = (FolderItem) this.sourceItems[counter];
			if(fileEntry.isDirectory())
			{
				if(!this.collectPaths(fileEntry.file))
				{
					return false;
				}
			}
			else if(fileEntry.getPath().compareToIgnoreCase(this.targetPath) != 0)
			{
				this.diskPaths.add(fileEntry.getPath());
			}
		}

		Collections.sort(this.diskPaths, String.CASE_INSENSITIVE_ORDER);
		return true;
	}

	/**
	 * Size of the item at currentIndex: the recorded size for an old archive entry, the file
	 * length for a disk item, and 0 once the cursor passes the end.
	 */
	private long getCurrentItemSize()
	{
		if(this.currentIndex > this.updateItems.size() - 1)
		{
			return 0L;
		}
		else
		{
			ArchiveItemEntry item = (ArchiveItemEntry) this.updateItems.get(this.currentIndex);
			if(item.isArchiveItem())
			{
				ArchiveEntry archiveEntry = (ArchiveEntry) this.archiveEntries.get(item.archiveIndex);
				return archiveEntry.size;
			}
			else
			{
				FileEntry fileOnDisk = new FileEntry((String) this.diskPaths.get(item.diskIndex),"");
				return fileOnDisk.length();
			}
		}
	}

	/**
	 * Sets progressText to the file name of the current item. It uses the archive path, the
	 * renamed path or the disk path, and leaves the text unchanged when the cursor is past the
	 * end.
	 */
	private void updateCurrentPath()
	{
		if(this.currentIndex <= this.updateItems.size() - 1)
		{
			ArchiveItemEntry item = (ArchiveItemEntry) this.updateItems.get(this.currentIndex);
			String path ;
			if(item.isArchiveItem())
			{
				ArchiveEntry archiveEntry = (ArchiveEntry) this.archiveEntries.get(item.archiveIndex);
				path = archiveEntry.path;
			}
			else if(item.newNameIndex == -1)
			{
				path = (String) this.diskPaths.get(item.diskIndex);
			}
			else
			{
				path = (String) this.newNames.get(item.newNameIndex);
			}

			this.progressText = FileUtils.getFileName(path);
		}
	}

	/**
	 * Called from the UI after postQuery. It stores the answer and wakes the thread waiting in
	 * buildUpdateItems.
	 */
	@Override
	public final OperationResult onReplaceOptionSelected(ReplaceOption nReplaceOption, boolean rememberAnswer)
	{
		this.rememberChoice = rememberAnswer;
		this.existingFileAction = nReplaceOption;
		resumeTask();
		return OperationResult.OR_SUCCESS;
	}

	public Object cryptoGetTextPassword()
	{
		return this.password;
	}

	/**
	 * -1 tells the output archive that the item has no entry in the old archive.
	 */
	@Override
	public int getOldArchiveItemIndex(int index)
	{
		ArchiveItemEntry item = (ArchiveItemEntry) this.updateItems.get(index);
		return item.isArchiveItem() ? item.archiveIndex : -1;
	}

	/**
	 * Disk items get PATH, IS_FOLDER, SIZE and all three times from the file on disk, with every
	 * time taken from its last-modified value. Their PATH uses the same prefix stripping as
	 * planActions, so names match what was planned. Other properties, and every property of old
	 * entries, come from the old archive at archiveIndex, with read errors reported as null.
	 */
	public Object getProperty(int index, PropID propId)
	{
		ArchiveItemEntry item = (ArchiveItemEntry) this.updateItems.get(index);

		Object value;
		if(item.isDiskItem())
		{
			String diskPath = (String) this.diskPaths.get(item.diskIndex);
			FileEntry fileOnDisk = new FileEntry(diskPath,"");
			String currentFolderPath = currentFolder.getArchivePath();
			switch(propId)
			{
				case PATH:
					String itemPath;
					if(item.newNameIndex >= 0)
					{
						// The new name is built from the entry's full path, folder included.
						itemPath = (String) this.newNames.get(item.newNameIndex);
						return String.valueOf(itemPath);
					}

					int prefixLength = this.basePath.length();
					if(FileUtils.isNetworkPath(this.basePath))
					{
						--prefixLength;
					}

					itemPath = ((String) this.diskPaths.get(item.diskIndex)).substring(prefixLength + 1);
					itemPath = currentFolderPath + itemPath ;
					return String.valueOf(itemPath);
				case IS_FOLDER:
					return fileOnDisk.isDirectory();
				case SIZE:
					return fileOnDisk.length();
				case CREATION_TIME:
				case LAST_ACCESS_TIME:
				case LAST_WRITE_TIME:
					return new Date(fileOnDisk.lastModified());
				default:
					break;
			}
		}
		else if(item.isArchiveItem() && propId == PropID.PATH)
		{
			// A PATH request for an old entry also refreshes the progress text.
			this.updateCurrentPath();
		}

		if(propId == PropID.ATTRIBUTES)
		{
			value = null;
		}
		else if(propId == PropID.IS_ANTI)
		{
			value = false ;
		}
		else if(item.anti)
		{
			switch(propId)
			{
				case PATH:
					value = null;
					break;
				case IS_FOLDER:
					value = null;
					break;
				case SIZE:
					value = 0L;
					break;
				default:
					value = null;
					break;
			}
		}
		else if(propId == PropID.PATH && item.newNameIndex >= 0)
		{
			value = (String) this.newNames.get(item.newNameIndex);
		}
		else
		{
			int archiveIndex = item.archiveIndex;
			try
			{
				value = this.inArchive.getProperty(archiveIndex, propId);
			}
			catch(AXArchException e)
			{
				value = null;
			}
		}

		return value;
	}

	/**
	 * Returns null when the task is stopping, for old archive entries, for disk files that no
	 * longer exist, and when opening fails. Otherwise it opens the disk file for reading and keeps
	 * it in currentInput.
	 */
	public ISequentialInStream getStream(int index)
	{
		AXInputOutputStream stream = null;
		if(!this.isCanceled() && !this.isInterrupted())
		{
			ArchiveItemEntry item = (ArchiveItemEntry) this.updateItems.get(index);
			if(item.isDiskItem())
			{
				String diskPath = (String) this.diskPaths.get(item.diskIndex);
				FileEntry fileOnDisk = new FileEntry(diskPath,"");
				if(!fileOnDisk.exists())
				{
					return (ISequentialInStream) stream;
				}

				this.updateCurrentPath();

				try
				{
					AXInputOutputStream input = new AXInputOutputStream(diskPath, "r");
					this.currentInput = input;
					stream = this.currentInput;
				}
				catch(FileNotFoundException e)
				{
					;
				}
			}

			return (ISequentialInStream) stream;
		}
		else
		{
			return (ISequentialInStream) stream;
		}
	}

	/**
	 * Flag set in buildUpdateItems; false for kept or skipped old entries.
	 */
	@Override
	public boolean isNewData(int index)
	{
		ArchiveItemEntry item = (ArchiveItemEntry) this.updateItems.get(index);
		return item.newData;
	}

	@Override
	public boolean isNewProperties(int index)
	{
		ArchiveItemEntry item = (ArchiveItemEntry) this.updateItems.get(index);
		return item.newProperties;
	}

	@Override
	public void run()
	{
		// The selected-item count is what the abort messages report.
		int itemCount = this.sourceItems.length;
		this.reportStart(itemCount);
		if(this.inArchive != null)
		{
			this.outArchive = this.inArchive.openOutArchive();
			boolean hasOutArchive = false;
			if(this.outArchive != null)
			{
				this.methodName = this.outArchive.getFormat().getMethodName();
				hasOutArchive = true;
			}

			if(!hasOutArchive)
			{
				this.reportAbort(itemCount);
			}
			else if(!this.isCanceled() && !this.isInterrupted())
			{
				ArchiveSettings settings = this.host.getPreferences().getSettings();
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) this.host.getContext().getSystemService(Context.ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(memoryInfo);
				// Free memory above the low-memory threshold. Below 11 MiB, the bzip2 zip-method
				// preference alone refuses the update, whatever the format.
				long memoryAvailable = memoryInfo.availMem - memoryInfo.threshold;
				FileEntry sourceFile = new FileEntry(targetPath,"");
				long targetSize = sourceFile.length();
				boolean allowContinue = true;
				if(memoryAvailable < 11534336L && settings.zipMethod.compareToIgnoreCase("bzip2") == 0)
				{
					allowContinue = false;
				}
				else
				{
					// Below 6 MiB, 7z, xz, bzip2 and zip with lzma, ppmd or bzip2 are refused when
					// the archive exceeds 5 MiB. For example, 4 MiB free and an 8 MiB 7z archive
					// is refused, while a 3 MiB one is allowed.
					if(memoryAvailable < 6291456L)
					{
						ArchiveSettings zipSettings = this.host.getPreferences().getSettings();
						String zipMethod = zipSettings.zipMethod;
						boolean memoryHungryMethod = false;
						if(this.methodName.compareToIgnoreCase("7z") == 0)
						{
							memoryHungryMethod = true;
						}
						else if(this.methodName.compareToIgnoreCase("xz") == 0)
						{
							memoryHungryMethod = true;
						}
						else if(this.methodName.compareToIgnoreCase("bzip2") == 0)
						{
							memoryHungryMethod = true;
						}
						else if(this.methodName.compareToIgnoreCase("zip") == 0)
						{
							if(zipMethod.compareToIgnoreCase("lzma") == 0)
							{
								memoryHungryMethod = true;
							}
							else if(zipMethod.compareToIgnoreCase("ppmd") == 0)
							{
								memoryHungryMethod = true;
							}
							else if(zipMethod.compareToIgnoreCase("bzip2") == 0)
							{
								memoryHungryMethod = true;
							}
						}

						// Non-short-circuit & on booleans gives the same result as &&.
						if(memoryHungryMethod & targetSize > 5242880L)
						{
							allowContinue = false;
						}
					}
				}

				if(!allowContinue)
				{
					String message = this.host.getContext().getString(R.string.archive_insufficient_memory);
					this.host.getMessenger().showMessage(message);

					try
					{
						this.outArchive.close();
					}
					catch(AXArchException e)
					{
						;
					}

					this.reportAbort(itemCount);
				}
				else if(!this.applyCompressionSettings())
				{
					this.reportAbort(itemCount);
				}
				else if(!this.isCanceled() && !this.isInterrupted())
				{
					if(!this.collectSourcePaths())
					{
						this.reportAbort(itemCount);
					}
					else if(!this.isCanceled() && !this.isInterrupted())
					{
						this.progressText = this.host.getContext().getString(R.string.archive_updating);
						try
						{
							if(!this.loadArchiveEntries())
							{
								this.reportAbort(itemCount);
								return;
							}
						}
						catch(AXArchException e)
						{
							// Passes currentIndex, still 0 here, as the count.
							this.reportAbort(this.currentIndex++);
							return;
						}

						if(!this.planActions())
						{
							this.reportAbort(itemCount);
						}
						else if(!this.buildUpdateItems())
						{
							this.reportAbort(itemCount);
						}
						else
						{
							// The second start message counts update items, which can exceed the
							// disk paths because each rename adds an item.
							this.reportStart(this.updateItems.size());
							this.tempArchivePath = AXArchives.getTempArchivePath();

							try
							{
								this.outputStream = new AXInputOutputStream(this.tempArchivePath, "rw");
							}
							catch(FileNotFoundException e)
							{
								return;
							}

							try
							{
								// The output archive calls back into this object for each of the
								// update items, writing into the temporary file.
								if(this.outArchive.updateItems(this.outputStream, this.updateItems.size(), this))
								{
									if(!this.isCanceled() && !this.isInterrupted())
									{
										// Failures to delete the old archive are ignored;
										// replaceArchive then falls back to a unique name.
										if(FileUtils.isNetworkPath(this.targetPath))
										{
											try
											{
												SmbFile targetFile = new SmbFile(this.targetPath);
												targetFile.delete();
											}
											catch(MalformedURLException e)
											{
												;
											}
											catch (SmbException e)
											{
												;
											}

										}
										else
										{
											File targetFile = new File(this.targetPath);
											targetFile.delete();
										}

										try
										{
											if(this.replaceArchive())
											{
												// Source files are deleted only after the new
												// archive is in place.
												if(this.deleteOriginals)
												{
													this.deleteSourceFiles();
												}
											}
										}
										catch(IOException e)
										{
											this.statusMessage = e.toString();
										}
									}
									else
									{
										// A stop after a finished update discards the temporary
										// archive and leaves the original as it was.
										File tempFile = new File(this.tempArchivePath);
										tempFile.delete();
									}

									this.outputStream.close();
									// reportAbort posts message 4 and finishes the task, so it
									// also ends this successful path.
									this.reportAbort(this.currentIndex++);
								}
								else
								{
									this.outputStream.close();
									new File(this.tempArchivePath).delete();
									this.reportAbort(this.currentIndex);
								}
							}
							catch(AXArchException e)
							{
								this.statusMessage = e.toString();
								try
								{
									this.outputStream.close();
								}
								catch(IOException ioe)
								{
									;
								}
								new File(this.tempArchivePath).delete();
								this.reportAbort(this.currentIndex);
							}
							catch(OutOfMemoryError e)
							{
								String message = e.getMessage();
								this.host.getMessenger().showMessage(message);
							}
							catch(IOException e)
							{
								;
							}
						}
					}
					else
					{
						this.reportAbort(itemCount);
					}
				}
				else
				{
					this.reportAbort(itemCount);
				}
			}
			else
			{
				this.reportAbort(itemCount);
			}
		}
	}

	/**
	 * Reports progress as the archiver writes. Overall percent is completed/total, so 30 MiB of
	 * 120 MiB gives 25. Bytes beyond items already counted show progress within the current item.
	 * For items of 10 and 20 bytes, with 10 counted and 15 completed, 5 is below 19, giving an
	 * item percent of 25. Once the item's bytes are reached, its size is counted and the cursor
	 * may advance. A requested stop instead closes the open input.
	 */
	public void setCompleted(long completedBytes)
	{
		if(!this.stopRequested && !this.isInterrupted())
		{
			if(this.totalSize != 0)
			{
				int percent = (int) (100.0D * (double) completedBytes / (double) this.totalSize);
				long bytesCompleted = completedBytes - this.completedBytes;
				this.currentItemSize = this.getCurrentItemSize();
				if(this.progressText.length() != 0)
				{
					String message = this.progressText + "+" + FileUtils.formatSize(completedBytes, this.host) + "/ " + FileUtils.formatSize(this.totalSize, this.host);

					this.reportDetail(percent, this.currentIndex + 1, message);
					if(bytesCompleted < this.currentItemSize - 1)
					{
						int itemPercent = 0;
						if(this.currentItemSize > 0)
						{
							itemPercent = (int) (100.0D * (double) bytesCompleted / (double) this.currentItemSize);
						}

						message = this.progressText + "+" + FileUtils.formatSize(completedBytes, this.host) + "/ " + FileUtils.formatSize(this.totalSize, this.host) ;
						this.reportDetail(percent, this.currentIndex + 1, message + ")");
						this.postProgress("AXUpdateArchiveItemsProcessor", 12, percent, itemPercent, message);
					}
					else
					{
						this.completedBytes += this.currentItemSize;
						// The cursor advances here only while the old archive has entries and the
						// cursor is within their count.
						if(this.archiveEntries.size() != 0 && this.currentIndex <= this.archiveEntries.size())
						{
							++this.currentIndex;
						}
					}
				}
			}
		}
		else if(this.currentInput != null)
		{
			try
			{
				this.currentInput.close();
				this.currentInput = null;
			}
			catch(IOException e)
			{
				;
			}
		}

	}

	/**
	 * Ignores the success flag; it advances the cursor and refreshes the size and name used in
	 * progress messages.
	 */
	public void setOperationResult(boolean success)
	{
		++this.currentIndex;
		this.currentItemSize = this.getCurrentItemSize();
		this.updateCurrentPath();
	}

	/**
	 * Stores the total byte count from the archiver, which setCompleted divides by, and posts a
	 * zero-progress message. A requested stop closes the open input instead.
	 */
	public void setTotal(long total)
	{
		if(!this.stopRequested && !this.isInterrupted())
		{
			this.totalSize = total;
			String message = this.progressText + "+  0 / " + FileUtils.formatSize(this.totalSize, this.host);
			this.reportDetail(0, 0, message);
		}
		else if(this.currentInput != null)
		{
			try
			{
				this.currentInput.close();
			}
			catch(IOException e)
			{
				;
			}

			this.currentInput = null;
		}

	}
}
