/*
 * Builds a new archive from the selected files and folders: it gathers their paths, picks a format
 * from the preferences, checks free memory, sets codec properties, and writes to a temporary file
 * that is then moved to the chosen location. run drives this sequence on the task thread. The
 * native update call then calls back into getProperty, getStream, isNewData, isNewProperties,
 * setTotal and setCompleted, which look up the shared filePaths and updateItems lists by index.
 * collectFiles fills filePaths, and buildIndexItems and buildUpdateItems add one entry per path in
 * the same order, so update index i refers to path i. When encryption is configured, the task
 * pauses until setPassword stores a password and resumes it.
 */
package net.renvivel.threads;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.renvivel.androxplorer.ArchiveSettings;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.archives.AXArchException;
import net.renvivel.androxplorer.archives.AXArchives;
import net.renvivel.androxplorer.archives.ArchiveIOException;
import net.renvivel.androxplorer.archives.ICryptoGetTextPassword;
import net.renvivel.androxplorer.archives.ISequentialInStream;
import net.renvivel.androxplorer.archives.io.AXInputOutputStream;
import net.renvivel.androxplorer.archives.update.AXOutArchive;
import net.renvivel.androxplorer.archives.update.IArchiveUpdateCallback;
import net.renvivel.androxplorer.folders.FileEntry;
import net.renvivel.enums.PropID;
import net.renvivel.util.FileUtils;

public class AXCreateArchiveProcessor extends ArchiveTaskBase implements
ICryptoGetTextPassword, IArchiveUpdateCallback, ArchiveProgressListener
{
	/**
	 * Filled once by getPropIndexMap and shared by every instance, since it is static.
	 */
	private static int[] propIdIndexMap = null;
	/**
	 * Each element is cast to FolderItem in run.
	 */
	private net.renvivel.androxplorer.core.ArchiveEntry[] sourceItems;
	/**
	 * Target path built in the constructor; openOutArchive appends the lowercase format name as an
	 * extension.
	 */
	private String archivePath = null;
	private String tempArchivePath;
	/**
	 * Prefix removed from each collected path to form the name stored in the archive; its length
	 * plus one separator character is cut off.
	 */
	private String baseDirPath = null;
	private AXOutArchive outArchive = null;
	/**
	 * Paths of every collected folder and file, sorted in run; the dirIndex of plan and update
	 * entries points into this list.
	 */
	private List filePaths;
	/**
	 * Read only by getProperty, for PATH on entries with a non-negative clientIndex; nothing in
	 * this class adds to it.
	 */
	private List itemPaths;
	private List updateItems;
	private List indexItems;
	private String password = "";
	/**
	 * Size of filePaths after sorting; a value of 1 with no folder scanned selects the single-file
	 * format.
	 */
	private int fileCount;
	private String codecName;
	private long totalFileBytes;
	/**
	 * Set as soon as collectFiles runs, so a lone folder is never treated as a single file.
	 */
	private boolean scanStarted = false;
	/**
	 * Name of the file being compressed, used as the prefix of each progress text.
	 */
	private String statusText="";
	/**
	 * Stream most recently returned by getStream; cancel checks in setTotal and setCompleted close
	 * it and reset it to null.
	 */
	private AXInputOutputStream currentInStream = null;
	private AXInputOutputStream outStream = null;
	/**
	 * Incremented on every getStream call, including calls that return null, and reported as the
	 * second progress value.
	 */
	private int streamIndex = 0;
	/**
	 * totalSize, completedBase and currentFileSize split the codec's running byte count into
	 * overall and per-file progress.
	 */
	private long totalSize;
	private long completedBase = 0;
	private long currentFileSize = 0;
	/**
	 * Set by configureArchive for zip and 7z only; when true, run pauses for a password.
	 */
	private boolean encrypted;
	/**
	 * Sends a kind-3 text message tagged with the class name; it is called with empty text before
	 * pausing for a password and after a password is rejected.
	 */
	private void logMessage(String message)
	{
		sendTextMessage("AXCreateArchiveProcessor",3,message);
	}
	/**
	 * Sends a kind-2 message with the item count and then shows progress; it is called once before
	 * scanning, again with fileCount before compressing, and from setPassword.
	 */
	private void startProgress(int itemCount)
	{
		sendMessage("AXCreateArchiveProcessor", 2, itemCount);
		showProgress("AXCreateArchiveProcessor");
	}
	/**
	 * Depth-first scan that adds the folder's own path before the paths of its children, so
	 * folders appear as entries too. Only files add their length to totalFileBytes. A null listing
	 * is treated as an empty folder and returns true. A stop request returns false, and the false
	 * result propagates up through every recursion level.
	 */
	private boolean collectFiles(FileEntry rootFolder)
	{

		scanStarted = true;
		filePaths.add(rootFolder.getPath());
		FileEntry[] children = rootFolder.listFiles();
		if (children == null) return true;
		for (FileEntry child: children)
		{

			if (isStopRequested() || isInterrupted()) return false;
			if (child.isDirectory())
			{
				if (! collectFiles(child)) return false;
			}
			else
			{
				filePaths.add(child.getPath());
				totalFileBytes += child.length();
			}
		}
		return true;
	}

	/**
	 * Sends a kind-11 progress message with two numbers and a text.
	 */
	private void reportStatus(int itemNumber, int totalItems, String statusText)
	{
		sendProgressMessage("AXCreateArchiveProcessor", 11, itemNumber,totalItems,statusText);
	}

	/**
	 * Sends a kind-4 message with the count, then marks the task complete.
	 */
	private void finishProgress(int itemCount)
	{
		sendMessage("AXCreateArchiveProcessor",4,itemCount);
		completeTask();
	}
	/**
	 * check the low memory threshold
	 * and return a dictionary size
	 * for the compression
	 *
	 */
	private int getDictionarySize()
	{

		// The default 1 MiB is kept only on API levels above 10, in the 16–32 MiB band, for codecs
		// other than PPMD and BZIP2.
		int dictionarySize = 1048576;
		ActivityManager activityManager = (ActivityManager) app.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		memoryInfo.availMem = memoryInfo.threshold;
		// Integer division converts the threshold to MiB. Because the band tests are strict,
		// exactly 32 or 64 MiB, and anything at or below 16 MiB, fall into the final else. For
		// example, a threshold of 32 MiB with PPMD gives 64 MiB.
		memoryInfo.threshold = memoryInfo.threshold / (1024 * 1024);
		// On API levels above 10, codecs other than PPMD and BZIP2 get 2 or 4 MiB in the upper
		// bands; older releases get 256 KiB in every band.
		if (Build.VERSION.SDK_INT > 10)
		{
			if (memoryInfo.threshold > 16 && memoryInfo.threshold < 32)
			{
				if (codecName.compareToIgnoreCase("PPMD") == 0)
				{
					dictionarySize = 4*1024*1024;
				}
				else if (codecName.compareToIgnoreCase("BZIP2") == 0)
					dictionarySize = 100*1024;
			}
			else if (memoryInfo.threshold > 32 && memoryInfo.threshold < 64)
			{
				if (codecName.compareToIgnoreCase("PPMD") == 0)
				{
					dictionarySize = 16*1024*1024;
				}
				else if (codecName.compareToIgnoreCase("BZIP2") == 0)
					dictionarySize = 100*1024;
				else
				{
					dictionarySize = 2*1024*1024;
				}
			}
			else
			{
				if (codecName.compareToIgnoreCase("PPMD") == 0)
					dictionarySize = 64*1024*1024;
				else if (codecName.compareToIgnoreCase("BZIP2") == 0)
					dictionarySize = 200*1024;
				else
					dictionarySize = 4*1024*1024;
			}
		}
		else
		{

			if (memoryInfo.threshold > 16 && memoryInfo.threshold < 32)
			{
				if (codecName.compareToIgnoreCase("PPMD") == 0)
				{
					dictionarySize = 4*1024*1024;
				}
				else if (codecName.compareToIgnoreCase("BZIP2") == 0)
					dictionarySize = 100*1024;
				else
				{
					dictionarySize = 256*1024;
				}
			}
			else if (memoryInfo.threshold > 32 && memoryInfo.threshold < 64)
			{
				if (codecName.compareToIgnoreCase("PPMD") == 0)
				{
					dictionarySize = 16*1024*1024;
				}
				else if (codecName.compareToIgnoreCase("BZIP2") == 0)
					dictionarySize = 100*1024;
				else
				{
					dictionarySize = 256*1024;
				}
			}
			else
			{
				if (codecName.compareToIgnoreCase("PPMD") == 0)
					dictionarySize = 64*1024*1024;
				else if (codecName.compareToIgnoreCase("BZIP2") == 0)
					dictionarySize = 200*1024;
				else
					dictionarySize = 256*1024;
			}
		}
		return dictionarySize;
	}
	/**
	 * Returns true with no properties set for Tar and WIM, which leaves encrypted unchanged. A
	 * failing setLevel is ignored, but any AXArchException from setProperty returns false, and run
	 * then does nothing further. Dictionary sizes are passed as decimal byte counts with a "B"
	 * suffix; for example, 4194304 becomes "4194304B".
	 */
	private boolean configureArchive()
	{

		if ((codecName.compareToIgnoreCase("Tar") == 0) 
				|| (codecName.compareToIgnoreCase("WIM") == 0)) 
			return true;

		int level = app.getPreferences().getArchiveSettings().compressionLevel;
		try
		{
			outArchive.setLevel(level);
		}
		catch (AXArchException e)
		{
		}

		try
		{
			outArchive.setProperty("x", level);
			if (codecName.compareToIgnoreCase("Tar") == 0)
			{
				return true;
			}

			// XZ sets only "0d"; because the next test is a separate if, XZ is then checked
			// against the BZIP2, zip and 7z branches and matches none of them.
			if (codecName.compareToIgnoreCase("XZ") == 0)
			{

				int dictionarySize = getDictionarySize();
				String sizeText = Integer.toString(dictionarySize);
				sizeText = sizeText+"B";
				outArchive.setProperty("0d", sizeText);
			}
			if (codecName.compareToIgnoreCase("BZIP2") == 0)
			{

				int dictionarySize = getDictionarySize();
				String sizeText = Integer.toString(dictionarySize);
				sizeText = sizeText+"B";
				outArchive.setProperty("d", sizeText);

			}
			else if (codecName.compareToIgnoreCase("zip") == 0)
			{
				ArchiveSettings outSettings = app.getPreferences().getArchiveSettings();
				String method = outSettings.zipMethod;
				// A compression level of 0 forces COPY whatever zip method is configured.
				if (outSettings.compressionLevel == 0)
					method = "COPY";
				// Only the LZMA, PPMD and BZip2 zip methods also receive a dictionary size.
				if (method.compareToIgnoreCase("LZMA") == 0 ||
						method.compareToIgnoreCase("PPMD") == 0 ||
						method.compareToIgnoreCase("BZip2") == 0)
				{

					outArchive.setProperty("M", method);
					int dictionarySize = getDictionarySize();
					String sizeText = Integer.toString(dictionarySize);
					sizeText = sizeText+"B";
					outArchive.setProperty("d", sizeText);
				}
				else
				{
					outArchive.setProperty("M", method);
				}
				if ((outSettings.zipEncrypt)==true)
				{
					encrypted = true;
					boolean strong = outSettings.useAes;
					// ZIPCRYPTO is used unless useAes is set, in which case AES256 is used.
					String cm = "ZIPCRYPTO";
					if (strong) cm = "AES256";
					outArchive.setProperty("EM", cm);
				}
				else
				{
					encrypted = false;
				}

			}

			else if(codecName.compareToIgnoreCase("7z") == 0)
			{
				ArchiveSettings outSettings = app.getPreferences().getArchiveSettings();
				String method = outSettings.sevenZipMethod;
				// LZMA, LZMA2 and BZIP2 get a dictionary size through "0d", PPMD gets a memory
				// size through "0mem", and any other method gets neither.
				outArchive.setProperty("0", method);
				if (method.compareToIgnoreCase("LZMA") == 0
						|| method.compareToIgnoreCase("LZMA2") == 0
						|| method.compareToIgnoreCase("BZIP2") == 0)
				{
					int dictionarySize = getDictionarySize();
					String sizeText = Integer.toString(dictionarySize);
					sizeText = sizeText + "B";
					outArchive.setProperty("0d", sizeText);
				}
				else if (method.compareToIgnoreCase("PPMD") == 0)
				{
					int dictionarySize = getDictionarySize();
					String sizeText = Integer.toString(dictionarySize);
					sizeText = sizeText + "B";
					outArchive.setProperty("0mem", sizeText);

				}
				if(outSettings.sevenZipEncrypt == true)
				{
					encrypted = true;
					// Header encryption is switched explicitly on or off to match the
					// encryptHeaders setting.
					boolean emh = outSettings.encryptHeaders;
					if (emh) outArchive.setProperty("he","on");
					else outArchive.setProperty("he", "off");
				}
				else
				{
					encrypted = false;
				}

			}
			return true;
		}
		catch (AXArchException e)
		{
			return false;
		}
	}
	/**
	 * Creates one plan entry per collected path, in list order, with state 2 and dirIndex set to
	 * the path's position. It returns false on a stop request, which leaves the list partly
	 * filled.
	 */
	private boolean buildIndexItems()
	{

		int dirLength = baseDirPath.length();
		int fileCount = filePaths.size();
		for (int i = 0; i < fileCount; i++)
		{

			if (isStopRequested() || isInterrupted()) return false;
			PlanEntry ie = new PlanEntry();
			((String) filePaths.get(i)).substring(dirLength+1);

			// new item that has to be added to the archive
			ie.state = 2;
			ie.dirIndex = i;
			indexItems.add(ie);
		}
		return true;
	}
	/**
	 * Copies each plan entry into an update entry marked as neither anti nor old data, so
	 * isNewData and isNewProperties answer true for every index.
	 */
	private boolean buildUpdateItems()
	{

		int indexItemCount = indexItems.size();
		for (int i = 0; i < indexItemCount; i++)
		{

			if (isStopRequested() || isInterrupted()) return false;
			PlanEntry ie = (PlanEntry) indexItems.get(i);
			ArchiveItemEntry ue = new ArchiveItemEntry();
			ue.isAnti = false;
			ue.dirIndex = ie.dirIndex;
			ue.archiveIndex = ie.archiveIndex;
			ue.newProperties = true;
			ue.newData = true;
			updateItems.add(ue);
		}
		return true;
	}
	/**
	 * An existing target is never overwritten, and a unique path is used instead. Remote targets
	 * are copied in 8192-byte chunks, and cancelling deletes the partly written copy. Local
	 * targets are renamed, or copied when the rename fails.
	 */
	private boolean moveArchiveToTarget() throws IOException
	{
		// remote targets get a copy of the temporary archive, local ones a rename
		if (FileUtils.isRemotePath(archivePath))
		{

			// A remote target receives a byte copy of the temporary file over SMB.
			String archiveFileName = archivePath;
			File tmpSrc = new File(tempArchivePath);
			SmbFile outDestFile = new SmbFile(archiveFileName);
			if (outDestFile.exists())
			{
				archiveFileName = FileUtils.getUniquePath(archivePath);
				outDestFile = new SmbFile(archiveFileName);
			}

			FileInputStream fis = new FileInputStream(tmpSrc);
			SmbFileOutputStream fos = null;
			try
			{
				fos = new SmbFileOutputStream(outDestFile, false);
				int bytesRead = 0;
				byte[] buf = new byte[8192];
				// The loop ends when read returns 0 or -1.
				while( (bytesRead = fis.read(buf)) > 0)
				{

					fos.write(buf, 0, bytesRead);
					// The cancel check runs after each chunk is written, so at most one 8192-byte
					// chunk is written after a cancel before the partial file is deleted.
					if (cancelled || isInterrupted())
					{
						resultMessage = getApp().getContext().getString(R.string.canceled);
						outDestFile.delete();
						fis.close();
						fos.close();
						return false;
					}
				}
			}
			catch (IOException e)
			{
				fis.close();
				if (fos != null) fos.close();
				throw e;
			}
			fis.close();
			fos.close();
		}
		else
		{

			String archiveFileName = archivePath;

			File tmpSrc = new File(tempArchivePath);
			File outDestFile = new File(archiveFileName);
			if (outDestFile.exists())
			{
				archiveFileName = FileUtils.getUniquePath(archivePath);
				outDestFile = new File(archiveFileName);
			}
			// When the rename fails, the file is copied and the temporary file is deleted.
			if (!tmpSrc.renameTo(outDestFile))
			{
				AXRenameArchiveItemsProcessor.copyFile(tmpSrc, outDestFile);
				tmpSrc.delete();
			}
		}
		return true;
	}

	/**
	 * Uses singleFileFormat when exactly one path exists and no folder was scanned, and
	 * archiveFormat otherwise. A null or empty format shows a message and falls back to Zip. For
	 * example, "photos" with Zip becomes "photos.zip". If the native library fails to load or the
	 * archive fails to initialise, the method returns false and outArchive stays null.
	 */
	private boolean openOutArchive()
	{


		boolean singleFile = (fileCount == 1) && (scanStarted != true);
		if (singleFile)
			codecName = app.getPreferences().getArchiveSettings().singleFileFormat;
		else
			codecName = app.getPreferences().getArchiveSettings().archiveFormat;
		if (codecName == null || codecName.length() == 0)
		{
			String message = app.getContext().getString(R.string.archive_codec_memory_limit);
			
			app.getNotifier().showMessage(message);
			
			codecName = "Zip";
		}
		archivePath += "." + codecName.toLowerCase();
		FileUtils.getUniquePath(archivePath);
		AXOutArchive newArchive = new AXOutArchive();
		try
		{
			if (!AXArchives.loadLibrary(app.getPreferences().getLibraryPath()))
			{
				return false;
			}
			if (AXArchives.initOutArchive(newArchive, codecName))
				outArchive = newArchive;
			else
				return false;
			return true;
		}
		catch (AXArchException e)
		{
			return false;
		}
		catch (ArchiveIOException e)
		{
			return false;
		}
	}

	/**
	 * The target path comes from a FileEntry built from path and location, while the raw path
	 * becomes the base that is stripped from entry names.
	 */
	public AXCreateArchiveProcessor(Handler h, net.renvivel.androxplorer.core.ExplorerHost xpl,
			net.renvivel.androxplorer.core.ArchiveEntry[] items, String location,String path)
	{
		super(h, xpl);
		sourceItems = items;
		updateItems = new ArrayList();
		indexItems = new ArrayList();
		itemPaths = new ArrayList();
		filePaths = new ArrayList();
		FileEntry root = new FileEntry(path, location);
		archivePath = root.getPath();
		baseDirPath = path;
	}
	/**
	 * codecName must already be set by openOutArchive. For zip, a non-ASCII password shows a
	 * message, sends an empty text message and returns without resuming, so the task stays paused.
	 * Any other password is stored, the task is resumed, and progress restarts with fileCount.
	 */
	@Override
	public final void setPassword(String password,boolean encrypted)
	{

		if (codecName.compareToIgnoreCase("zip") == 0)
		{
			if (!FileUtils.isAscii(password))
			{
				String message = app.getContext().getString(R.string.archive_password_not_ascii);

				app.getNotifier().showMessage(message);
				logMessage("");
				return;
			}
		}
		this.password = password;
		resumeTask();
		startProgress(fileCount);
	}
	/**
	 * completed is the codec's cumulative byte count. Example: totalSize 1000, completedBase 0,
	 * currentFileSize 400 and completed 250 give 25% overall and 62% for the file. At completed
	 * 400, currentComplete 400 exceeds 399, so only the overall report is sent and completedBase
	 * advances to 400.
	 */
	public void setCompleted(long completed)
	{
		if (cancelled || isInterrupted() )
		{
			if (currentInStream != null)
			{
				try
				{
					currentInStream.close();
				}
				catch (IOException e)
				{
				}
				currentInStream = null;
			}
			return;
		}
		// A zero total would divide by zero, so no progress is reported.
		if (totalSize == 0) return;
		int percentComplete = (int) (completed*100.0/totalSize);

		long currentComplete = completed - completedBase;

		if (currentComplete > (currentFileSize -1))
		{

			reportStatus(percentComplete, streamIndex,
					(statusText+"+"+FileUtils.formatSize(completed,app)+"/ "+FileUtils.formatSize(totalSize,app)));
			completedBase += currentFileSize;
		}
		else
		{
			// An empty current file would divide by zero in the per-file percentage.
			if (currentFileSize == 0) return;
			int percentComplete1 = (int) (currentComplete*100.0/currentFileSize);
			reportStatus(percentComplete, streamIndex,
					(statusText+"+"+ FileUtils.formatSize(completed,app)+"/ "+FileUtils.formatSize(totalSize,app)));

			sendProgressMessage("AXCreateArchiveProcessor", 12, percentComplete,percentComplete1,
					(statusText+"+"+ FileUtils.formatSize(completed,app)+"/ "+FileUtils.formatSize(totalSize,app)));
		}
	}

	/**
	 * Returns an empty string until setPassword stores a password.
	 */
	public Object cryptoGetTextPassword()
	{

		return password;
	}

	/**
	 * No item is taken from an existing archive, so every index maps to -1.
	 */
	@Override
	public int getOldArchiveItemIndex(int itemIndex)
	{

		return -1;
	}

	/**
	 * For entries on disk, the PropID is translated through getPropIndexMap and answered from the
	 * file. Properties that are not handled, and entries not on disk, fall through to the generic
	 * answers below.
	 */
	public Object getProperty(int index, PropID propID)
	{

		ArchiveItemEntry updateData = (ArchiveItemEntry) updateItems.get(index);
		if (updateData.existsOnDisk())
		{
			String path = (String)filePaths.get(updateData.dirIndex);
			FileEntry fileEntry = new FileEntry(path,"");

			switch (getPropIndexMap()[propID.ordinal()])
			{
			case 4://PropID.PATH:
			{
				// For example, base "/sdcard/docs" and path "/sdcard/docs/a/b.txt" give "a/b.txt".
				// For a remote base, one fewer character is removed.
				int dirLength = baseDirPath.length();

				if (FileUtils.isRemotePath(baseDirPath))
					dirLength--;
				String filteredPath = new String((String) filePaths.get(updateData.dirIndex));
				filteredPath = filteredPath.substring(dirLength+1);

				return new String(filteredPath);
			}
			case 7: //PropID.IS_FOLDER:
				return fileEntry.isDirectory();
			case 8: //PropID.SIZE:
			{
				Long l = new Long(fileEntry.length());
				return l;
			}
			// The attributes slot answers null.
			case 10: 
				return null;
			case 11: 
			// The creation, last access and last write slots all return the file's last-modified
			// time.
			case 12: 
			case 13: 
				Date fileDate = new Date(fileEntry.lastModified());
				return fileDate;
			default:
				break;
			}
		}
		// IS_ANTI is always false here. Anti entries report size 0 and null for everything else,
		// and other entries report a path only through itemPaths.
		Object result = null;
		if (propID == PropID.IS_ANTI)
		{
			result = false;
		}
		else if (updateData.isAnti)
		{

			switch (getPropIndexMap()[propID.ordinal()])
			{
			case 4://PropID.PATH:
			case 7: //PropID.IS_FOLDER:
				break;
			case 8: //PropID.SIZE:
				result = 0L;
				break;
			default:
			}
		}
		else if (propID == PropID.PATH && updateData.clientIndex >= 0)
		{
			result = itemPaths.get(updateData.clientIndex);
		}
		return result;
	}
	/**
	 * streamIndex advances before any check, so skipped or missing files still count. On success,
	 * the method records the file's size and name for setCompleted and setTotal.
	 */
	public ISequentialInStream getStream(int index)
	{
		streamIndex++;
		if (cancelled || isInterrupted()) return null;
		ArchiveItemEntry updateData = (ArchiveItemEntry)updateItems.get(index);
		if (!updateData.existsOnDisk()) return null;
		String path = (String) filePaths.get(updateData.dirIndex);
		FileEntry fileEntry = new FileEntry(path,"");
		if (!fileEntry.exists()) return null;
		currentFileSize = fileEntry.length();
		statusText = FileUtils.getFileName(path);
		try
		{
			// The stream is kept in currentInStream so cancel handling and run can close it.
			AXInputOutputStream inFile = new AXInputOutputStream(path,"r");
			currentInStream = inFile;
			return inFile;
		}
		catch (FileNotFoundException fnf)
		{
			return null;
		}
	}
	@Override
	public boolean isNewData(int index)
	{

		ArchiveItemEntry updateData = (ArchiveItemEntry) updateItems.get(index);
		return updateData.newData;
	}

	@Override
	public boolean isNewProperties(int index)
	{

		ArchiveItemEntry updateData = (ArchiveItemEntry) updateItems.get(index);
		return updateData.newProperties;
	}

	/**
	 * Stores the codec's total byte count and reports zero progress against it, unless a cancel
	 * has been requested, in which case it closes the open stream.
	 */
	public void setTotal(long total)
	{
		if (cancelled || isInterrupted())
		{
			if (currentInStream != null)
			{
				try
				{
					currentInStream.close();
				}
				catch (IOException e)
				{
				}
				currentInStream = null;
			}
			return;
		}
		totalSize = total;
		reportStatus(0, 0, (statusText+" +  0 / "+ FileUtils.formatSize(totalSize,app)));
	}

	/**
	 * First collects paths from every source item and stops at the first stop request or failed
	 * scan. Then it sorts the paths, opens the archive, checks memory headroom, configures it,
	 * waits for a password if encrypted, builds the entry lists, and writes the temporary archive
	 * through update.
	 */
	@Override
	public void run()
	{
		System.gc();
		boolean result = false;
		if (sourceItems != null)
		{
			int itemsCount = sourceItems.length;
			startProgress(itemsCount);
			result = true;

			totalFileBytes = 0;
			for (int i = 0; i < itemsCount; i++)
			{
				reportStatus(i, itemsCount, app.getContext().getString(R.string.wait));

				if (isStopRequested() || isInterrupted())
				{
					finishProgress(itemsCount);
					result = false;
					break;
				}
				// Folders are scanned recursively; a file adds its own path and reported size.
				net.renvivel.androxplorer.folders.FolderItem folderItem = (net.renvivel.androxplorer.folders.FolderItem) sourceItems[i];
				if (folderItem.isDirectory())
				{
					result = collectFiles(folderItem.file);
					if(!result)
					{
						finishProgress(itemsCount);
						break;
					}
				}
				else
				{
					filePaths.add(folderItem.getPath());
					totalFileBytes += folderItem.getSize();
				}
			}
		}
		if (result)
		{
			// String sorting puts each folder before its contents, because a prefix sorts before
			// any longer string.
			Collections.sort(filePaths);
			fileCount = filePaths.size();

			statusText = app.getContext().getString(R.string.archive_compressing);
			startProgress(fileCount);
			if (openOutArchive())
			{

				boolean memResult = true;
				ArchiveSettings outSettings = app.getPreferences().getArchiveSettings();
				ActivityManager activityManager = (ActivityManager) app.getContext().getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(memoryInfo);
				// Headroom is the available memory minus the low-memory threshold.
				long availableMem = (memoryInfo.availMem)-(memoryInfo.threshold);
				long sourceArchiveSize = totalFileBytes;
				// Creation is refused below 11 MiB of headroom when the zip method setting is
				// bzip2.
				if (availableMem < 11*1024*1024 && (outSettings.zipMethod.compareToIgnoreCase("bzip2") == 0))
				{
					memResult = false;
				}
				else if(availableMem < 6*1024*1024)
				{
					ArchiveSettings settings = app.getPreferences().getArchiveSettings();
					boolean memoryIntensive = false;
					if (codecName.compareToIgnoreCase("7z") == 0)
						memoryIntensive = true;
					else if (codecName.compareToIgnoreCase("xz") == 0)
						memoryIntensive = true;
					else if (codecName.compareToIgnoreCase("bzip2") == 0)
						memoryIntensive = true;
					else if (codecName.compareToIgnoreCase("zip") == 0)
					{
						if (settings.zipMethod.compareToIgnoreCase("lzma") == 0)
						{
							memoryIntensive = true;
						}
						else if (settings.zipMethod.compareToIgnoreCase("ppmd") == 0)
						{
							memoryIntensive = true;
						}
						else if (settings.zipMethod.compareToIgnoreCase("bzip2") == 0)
							memoryIntensive = true;
					}

					// With under 6 MiB of headroom, creation is refused only when the format or
					// zip method is memory intensive and the collected source size exceeds 5 MiB.
					if (memoryIntensive && sourceArchiveSize > 5*1024*1024)
					{
						memResult = false;
					}
				}
				// On refusal, the opened archive is closed and progress is finished without
				// anything being written.
				if (memResult == false)
				{
					String message = app.getContext().getString(R.string.archive_insufficient_memory);

					app.getNotifier().showMessage(message);
					try
					{
						outArchive.close();
					}
					catch (AXArchException e)
					{
					}
					finishProgress(fileCount);
				}
				else
				{
					if (configureArchive())
					{

						if (!isStopRequested() && !isInterrupted())
						{

							// When encryption was configured, an empty text message is sent and
							// the task is paused; setPassword is what stores the password and
							// resumes the task.
							if (encrypted) 
							{
								logMessage("");
								pauseTask();
							}

							if (buildIndexItems())
							{

								if (buildUpdateItems())
								{
									// The archive is written to a temporary path first and moved
									// to the target only when update succeeds and no stop was
									// requested.
									tempArchivePath = AXArchives.createTempPath();
									try
									{
										outStream = new AXInputOutputStream(tempArchivePath, "rw");
									}
									catch (FileNotFoundException e)
									{
										finishProgress(fileCount);
										return;
									}

									boolean updateResult = false;
									try
									{
										// update drives the callbacks of this class for
										// updateItems.size() entries, writing into outStream.
										updateResult = outArchive.update(outStream,
												updateItems.size(), this);
										if (updateResult)
										{
											outStream.close();
											// A stop during update discards the temporary archive
											// instead of moving it.
											if (isStopRequested() || isInterrupted())
											{
												File delFile = new File(tempArchivePath);
												delFile.delete();
											}
											else
											{
												try
												{
													moveArchiveToTarget();
												}
												catch (IOException e)
												{
													resultMessage = e.toString();
												}
											}
										}
										else
										{
											outStream.close();
										}
										if (currentInStream != null)
										{

											currentInStream.close();
										}

										finishProgress(fileCount);
									}
									catch (AXArchException ae)
									{
										// Archive errors are cleared, their message is shown, and
										// the temporary file is removed before progress finishes.
										net.renvivel.androxplorer.archives.ArchiveErrors.clear();
										app.getNotifier().showMessage(ae.getMessage());
										try
										{
											outStream.close();
										}
										catch (IOException e)
										{
										}
										new File(tempArchivePath).delete();
										finishProgress(fileCount);
									}
									catch (OutOfMemoryError memoryError)
									{
										String message = memoryError.getMessage();
										
										app.getNotifier().showMessage(message);
									}
									catch (IOException ioe)
									{
										Log.e("AXCreateArchiveProcessor",ioe.getMessage());
									}

								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The per-item result is ignored.
	 */
	public void setOperationResult(boolean operationResult)
	{
	}

	/**
	 * Builds an array indexed by PropID ordinal that holds the fixed numbers getProperty switches
	 * on. Each assignment is guarded, so a constant missing from PropID at run time leaves its
	 * slot at 0, which matches no case in getProperty and falls to its default branch. The array
	 * is built on first call and then reused.
	 */
	private static int[] getPropIndexMap()
	{
		if (propIdIndexMap == null)
		{
			propIdIndexMap = new int[PropID.values().length];
			try {
				propIdIndexMap[PropID.ATTRIBUTES.ordinal()] = 10;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.BLOCK.ordinal()] = 28;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.CLUSTER_SIZE.ordinal()] = 34;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.COMMENT.ordinal()] = 29;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.COMMENTED.ordinal()] = 15;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.CRC.ordinal()] = 20;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.CREATION_TIME.ordinal()] = 11;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.DICTIONARY_SIZE.ordinal()] = 19;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.ENCRYPTED.ordinal()] = 16;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.EXTENSION.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.FILE_SYSTEM.ordinal()] = 25;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.FREE_SPACE.ordinal()] = 33;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.GROUP.ordinal()] = 27;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.HANDLER_ITEM_INDEX.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.HOST_OS.ordinal()] = 24;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.IS_ANTI.ordinal()] = 22;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.IS_FOLDER.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.LAST_ACCESS_TIME.ordinal()] = 12;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.LAST_WRITE_TIME.ordinal()] = 13;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.LOCAL_NAME.ordinal()] = 36;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.METHOD.ordinal()] = 23;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.NAME.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.NO_PROPERTY1.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.NO_PROPERTY2.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.PACKED_SIZE.ordinal()] = 9;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.PATH.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.POSITION.ordinal()] = 30;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.PREFIX.ordinal()] = 31;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.PROVIDER.ordinal()] = 37;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.SIZE.ordinal()] = 8;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.SOLID.ordinal()] = 14;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.SPLIT_AFTER.ordinal()] = 18;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.SPLIT_BEFORE.ordinal()] = 17;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.TOTAL_SIZE.ordinal()] = 32;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.TYPE.ordinal()] = 21;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.UNKNOWN.ordinal()] = 39;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.USER.ordinal()] = 26;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.USER_DEFINED.ordinal()] = 38;
			} catch (NoSuchFieldError e) {
			}
			try {
				propIdIndexMap[PropID.VOLUME_NAME.ordinal()] = 35;
			} catch (NoSuchFieldError e) {
			}
		}
		return propIdIndexMap;
	}
}
