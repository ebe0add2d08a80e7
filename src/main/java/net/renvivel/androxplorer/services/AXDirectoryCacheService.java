/*
 * Builds a cache of directory sizes and entry counts, stored in CacheRegistry under the CRC64 of
 * each path. queueScan and cancelScan send intents to this service. onHandleIntent either starts a
 * RefreshTask on a worker thread through startRefresh, or clears and interrupts that worker. Root
 * paths are measured by running du in an su shell and parsing its output (scanWithRoot,
 * parseDuOutput), while external and SD storage are walked with listFiles (scanDirectory). Each
 * finished pass posts message 1 to scanHandler. scanThread holds the current worker and is shared
 * by every path; appContext is set only by queueScan or cancelScan, so scanRoots and
 * refreshHomeActivity depend on one of those having run first.
 */
package net.renvivel.androxplorer.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.LongSparseArray;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicReference;

import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.shell.ShellUtils;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

public final class AXDirectoryCacheService extends IntentService
{
  /**
   * The worker currently registered: startThread swaps a new thread in, onHandleIntent with scan
   * false swaps in null, and isScanning and both scans read it.
   */
  private static final AtomicReference scanThread = new AtomicReference();

  private static final ScanHandler scanHandler = new ScanHandler();

  /**
   * Assigned by queueScan and cancelScan from the caller's application context; scanRoots and
   * refreshHomeActivity dereference it without a null check.
   */
  private static ActivityHost appContext = null;

  private static String pendingPath = null;

  /**
   * Registers a directory entry under key pathKey with time lastModified and size totalSize,
   * then adds one entry, one subfolder and that size to the parent. The parent may be null for the
   * top directory of a listing.
   */
  public static CacheEntry createEntry(long totalSize, long pathKey, long lastModified, CacheEntry parent)
  {
    CacheEntry entry = new CacheEntry(0L, lastModified, 0, 0, totalSize, parent);
    CacheRegistry.put(pathKey, entry);
    if (parent != null)
    {
      parent.addCount(1);
      parent.addSubfolders(1);
      parent.addCountAndSize(1, totalSize);
    }
    return entry;
  }

  // cancelScan
  public static final void cancelScan(Context context)
  {
    if (context == null)
      return;
    // Stored before the intent is sent so later static calls use the same host.
    appContext = ((ActivityHost)context.getApplicationContext());
    if (appContext == null)
      return;
    Intent intent = new Intent("net.renvivel.androxplorer.services.action.DIRCACHE", null, context, AXDirectoryCacheService.class);
    // With scan false, onHandleIntent takes the branch that nulls scanThread and interrupts the
    // running worker.
    intent.putExtra("scan", false);
    context.startService(intent);
  }

  // scanWithRoot(Context, path)
  public static void scanWithRoot(Context context, String path)
  {
    ArrayList lines = new ArrayList();
    String busyboxPrefix = "";
    if (ShellUtils.hasBusybox())
      busyboxPrefix = "busybox ";
    // -a lists files as well as directories and -x keeps du on one filesystem; the path is quoted
    // for the shell, and the busybox applet is used when present.
    String command = busyboxPrefix + "du " + " -a" + " -x" + " " + FileUtils.quoteForShell(path);
    String commandLine = command + "\n";

    Process process = null;
    try
    {
      // The du line and then exit are written to the root shell's stdin, so the shell runs du,
      // exits, and closes its stdout, which ends the read loop.
      process = Runtime.getRuntime().exec("su");
      OutputStreamWriter writer = new OutputStreamWriter(process.getOutputStream());
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      DataInputStream errorStream = new DataInputStream(process.getErrorStream());

      writer.write(commandLine);
      writer.flush();
      
      try
      {
        // Gives du two seconds before exit is queued; interruption only cuts the wait short.
        Thread.sleep(2000);
      }
      catch (InterruptedException e)
      {
      }

      reader.ready();
      
      writer.write("exit\n");
      writer.flush();
      
      // Collects every output line until the shell closes the stream.
      String line = reader.readLine();
      
      while (line != null)
      {
        lines.add(line);
        line = reader.readLine();
        if ((line != null) && (line.contains("sbin")))
          Log.d("AXDirectoryCacheService", line);
      }
      try
      {
        process.waitFor();
        process.destroy();
      }
      catch (IllegalThreadStateException e)
      {
      } 
      catch (InterruptedException e)
      {
      }
      // Output is parsed only when du printed something; an empty result leaves the registry
      // untouched.
      if (lines.size() > 0)
        parseDuOutput(lines, path);
      reader.close();
      errorStream.close();
      writer.close();
    }
    catch (IOException e)
    {
      if (process != null)
        process.destroy();
    }
    // Posted even after an IOException, so each call ends with a completion message.
    scanHandler.obtainMessage(1, null).sendToTarget();
  }

  // startRefresh
  public static final void startRefresh(Context context, String path, String extra, int action)
  {
    // Runs on a thread named DirectoryRefresh; any earlier worker is interrupted by startThread.
    RefreshTask task = new RefreshTask(context, action, path, extra);
    startThread(scanThread, "DirectoryRefresh", task);
  }

  // scanDirectory(Context, path, String exclude1, String exclude2)
  public static void scanDirectory(Context context, String path, String exclude1, String exclude2)
  {
	// These early returns post no completion message, unlike the unlistable-directory case below.
	if (!FileUtils.isStorageAvailable(false)) {
		return;
    }
    if (path == null)
    {
      return;
    }
    if (path.length() == 0)
    {
      return;
    }
    // The two stacks are pushed and popped together, so each popped directory comes with the entry
    // that becomes its parent.
    Stack pendingDirs = new Stack();
    Stack pendingParents = new Stack();
    pendingDirs.clear();
    pendingParents.clear();

    File topDir = new File(path, "");
    File[] topChildren = topDir.listFiles();
    CacheEntry topEntry = null;
    int topChildCount = 0;
    if (topChildren != null)
      topChildCount = topChildren.length;
    long key = Crc64.computeCrc64(topDir.getPath());
    CacheEntry parentEntry = null;
    String parentPath = topDir.getParent();
    if (parentPath != null)
    {
      // The cached parent's fileCount and totalSize are zeroed before topEntry is linked under it.
      parentEntry = CacheRegistry.get(Crc64.computeCrc64(topDir.getParent()), -1L);
      if (parentEntry != null)
      {
        parentEntry.fileCount = 0;
        parentEntry.totalSize = 0L;
      }
    }
    topEntry = new CacheEntry(0L, topDir.lastModified(), topChildCount, 0, 0L, parentEntry);
    CacheRegistry.put(key, topEntry);

    // The walk runs only while some worker is registered; with none, the top entry is stored and
    // nothing else happens.
    Thread worker = (Thread)scanThread.get();
    long dirSize;
    if (worker != null)
    {
	    if (topChildren != null)
	    {
	      // running total of the sizes of the files seen so far
	      long topFilesSize = 0L;
	      int topEntryCount = 0;
	      int topChildTotal = topChildren.length;
	      int topIndex = 0;
	      while (topIndex < topChildTotal)
	      {
	        File topChild = topChildren[topIndex];
	        if (topChild.isDirectory())
	        {
	          CacheEntry cachedEntry = null;
	          // A subdirectory whose path occurs as a substring of exclude1 or exclude2 is never
	          // taken from the cache, so it is rescanned; any other cached one is reused, its
	          // totals folded into topEntry and reparented to it.
	          if ((!exclude1.contains(topChild.getAbsolutePath())) && (!exclude2.contains(topChild.getAbsolutePath())))
	            cachedEntry = CacheRegistry.get(Crc64.computeCrc64(topChild.getAbsolutePath()), -1L);
	          if (cachedEntry != null)
	          {
	            topEntry.totalSize += cachedEntry.totalSize;
	            topEntry.fileCount += cachedEntry.fileCount;
	            cachedEntry.parent = topEntry;
	            topEntryCount++;
	          }
	          else
	          {
	            pendingDirs.push(topChild);
	            pendingParents.push(topEntry);
	            topEntryCount++;
	          }
	        }
	        else
	        {
	          topFilesSize += topChild.length();
	          topEntry.addSize(topFilesSize);
	          topEntryCount++;
	        }
	        topIndex++;
	      }
	      topEntry.addCount(topEntryCount);
	      topEntry.addCountAndSize(topEntry.fileCount, topEntry.totalSize);
    	}
    	else
    	{
    		// An unlistable top directory still reports completion.
    		scanHandler.obtainMessage(1, null).sendToTarget();
    		return;
    	}
      // Depth-first: the most recently pushed directory is processed next.
      while (pendingDirs.isEmpty() == false)
      {
        if (worker == null)
          return;
        File dir = (File)pendingDirs.pop();
        CacheEntry dirParent = (CacheEntry)pendingParents.pop();
        File[] dirListing = dir.listFiles();
        // A directory that cannot be listed gets no registry entry.
        if (dirListing != null)
        {
          int dirEntryCount = 0;
          dirSize = 0L;
          long dirKey = Crc64.computeCrc64(dir.getAbsolutePath());
          // Created before its children are read so each subdirectory can be pushed with it as
          // parent.
          CacheEntry dirEntry = new CacheEntry(0L, dir.lastModified(), 0, 0, 0L, dirParent);
          File[] dirChildren = dirListing;
          int dirChildTotal = dirChildren.length;
          int dirIndex = 0;
          while (dirIndex < dirChildTotal)
          {
            File dirChild = dirChildren[dirIndex];
            if (dirChild.isDirectory())
            {
              dirEntryCount++;
              pendingDirs.push(dirChild);
              pendingParents.push(dirEntry);
            }
            else
            {
              // Interruption is checked only on files, and returning here skips the completion
              // message.
              if ((worker != null) && (worker.isInterrupted()))
              {
                return;
              }
              dirEntryCount++;
              dirSize += dirChild.length();
            }
            dirIndex++;
          }
          // These values cover only the directory's direct children; nested directories get their
          // own entries that point back here.
          dirEntry.childCount = dirEntryCount;
          dirEntry.localSize = dirSize;
          dirEntry.totalSize = dirSize;
          dirEntry.fileCount = dirEntryCount;
          dirEntry.addCountAndSize(dirEntryCount, dirSize);
          CacheRegistry.put(dirKey, dirEntry);
        }
      }
      scanHandler.obtainMessage(1, null).sendToTarget();
    }
  }

  // queueScan(Context, scanEnabled, path, extra, action)
  public static final void queueScan(Context context, boolean scanEnabled, String path, String extra, int action)
  {
    if (context == null)
      return;
    // While a worker is alive only action 3 gets through; every other request is dropped.
    if ((isScanning()) && (action != 3))
      return;
    pendingPath = path;
    appContext = ((ActivityHost)context.getApplicationContext());
    if (appContext == null)
      return;
    Intent intent = new Intent("net.renvivel.androxplorer.services.action.DIRCACHE", null, context, AXDirectoryCacheService.class);
    // These extras are read back by onHandleIntent and passed to startRefresh.
    intent.putExtra("scan", scanEnabled);
    intent.putExtra("path", path);
    intent.putExtra("action", action);
    intent.putExtra("extra", extra);
    context.startService(intent);
  }

  // parseDuOutput
  public static void parseDuOutput(List list, String path)
  {
    File topDir = new File(path);
    String parentPath = topDir.getParent();
    
    CacheEntry parentEntry = null;
    if (parentPath != null)
    {
      parentEntry = CacheRegistry.get(Crc64.computeCrc64(topDir.getParent()), -1L);
    }
    LongSparseArray<CacheEntry> entriesByKey = new LongSparseArray<CacheEntry>();
    
    Thread worker = (Thread)scanThread.get();

    int lineCount = list.size();
    
    for (int lineIndex = 0; lineIndex < lineCount; lineIndex++)
    {
      // du prints a directory after its contents, so reading backwards meets each directory before
      // its entries and its entry is already in entriesByKey.
      String line = (String)list.get(lineCount - 1 - lineIndex);
      // Each line is the size, whitespace, then the path; splitting at the first separator keeps
      // the leading separator in entryPath.
      int separatorIndex = line.indexOf(FileUtils.separator);
      if (separatorIndex < 0)
        continue;
      String rawSize = line.substring(0, separatorIndex);
      String entryPath = line.substring(separatorIndex);
      String sizeText = rawSize.trim();
      File entryFile = new File(entryPath);
      long lastModified = entryFile.lastModified();
      // Sizes are read as 1024-byte units, e.g. "12\t/data/x" gives 12288 bytes; a non-numeric
      // prefix throws NumberFormatException, which is not caught here.
      long sizeBytes = Long.parseLong(sizeText) * 1024L;
      if ((worker != null) && (worker.isInterrupted()))
        break;
      long key = Crc64.computeCrc64(entryPath);
      if (!entryPath.equals(FileUtils.separator))
      {
        // The parent is looked up only among directories created during this parse.
        Long parentKey = Long.valueOf(Crc64.computeCrc64(entryFile.getParent()));
        parentEntry = (CacheEntry)entriesByKey.get(parentKey.longValue());
      }
      if (entryFile.isDirectory())
      {
        // Directories get their own entry with the du size and become the parent for the lines
        // that follow.
        parentEntry = createEntry(sizeBytes, key, lastModified, parentEntry);
        entriesByKey.put(key, parentEntry);
      }
      else
      if (parentEntry != null)
      {
        parentEntry.addCount(1);
        parentEntry.addSubfolders(1);
        parentEntry.addCountAndSize(1, 0L);
      }
    }
  }

  /**
   * startThread: starts a new worker thread and interrupts the one it replaces.
   */
  private static final void startThread(AtomicReference reference, String name, Runnable runnable)
  {
    Thread newThread = new ScanThread(reference, runnable);
    newThread.setName(name);
    // The new thread is published before it starts, so the walk finds it as its own thread; the
    // old one is then swapped out and interrupted.
    Thread oldThread = (Thread)reference.getAndSet(newThread);
    newThread.start();
    if (oldThread != null)
      oldThread.interrupt();
  }

  /**
   * A thread that has finished but is still stored in scanThread yields false.
   */
  public static boolean isScanning()
  {
    Thread worker = (Thread)scanThread.get();
    if(worker != null)
      return worker.isAlive();
    else
    	return false;
  }

  public static void ensureLooper()
  {
    // Calling this static method initializes the class and with it the shared handler.
    scanHandler.getLooper();
  }

  // scanRoots
  static final void scanRoots(Context context, int action, String path, String extra)
  {
    // A low-action refresh of the root discards the whole cache first.
    if ((action < 2) && (path.equals(FileUtils.separator)))
      CacheRegistry.clear();
    // Root scans need a ready list provider and an action below 2.
    if ((appContext.getListProvider() != null) && (appContext.getListProvider().isReady((String[]) null)) && (action < 2))
    {
      if (path.equals(FileUtils.separator))
      {
        String root = FileUtils.separator;
        // du -x stays on one filesystem, so directories such as system, data, dev, sys, acct and
        // dbdata, which may sit on their own mounts, each get their own pass when present.
        scanWithRoot(context, root);
        File systemDir = new File(root, "system");
        if(systemDir.exists())
      	  scanWithRoot(context, systemDir.getPath());

        File dbdataDir = new File(root, "dbdata");
        if(dbdataDir.exists())
            scanWithRoot(context, dbdataDir.getPath());
        
        File devDir = new File(root, "dev");
        if(devDir.exists())
            scanWithRoot(context, devDir.getPath());
        
        File sysDir = new File(root, "sys");
        if(sysDir.exists())
            scanWithRoot(context, sysDir.getPath());

        File acctDir = new File(root, "acct");
        if(acctDir.exists())
            scanWithRoot(context, acctDir.getPath());

        File dataDir = new File(root, "data");
        if(dataDir.exists())
            scanWithRoot(context, dataDir.getPath());
        
      }
      else
      {
        File pathDir = new File(path);
        if (pathDir.exists())
          scanWithRoot(context, pathDir.getPath());
      }
    }
    // Actions 1 and 2 walk storage only for a root refresh, with no exclusions; action 3 or higher
    // walks it only when path or extra contains the storage path, and passes both as exclusions.
    if (action > 0)
    {
      String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
      if (action < 3)
      {
        if (path.equals(FileUtils.separator))
          scanDirectory(context, externalPath, "", "");
      }
      else if ((path.contains(externalPath)) || (extra.contains(externalPath)))
        scanDirectory(context, externalPath, path, extra);
      // The SD path gets the same treatment when the provider reports a non-empty one.
      String sdPath = appContext.getListProvider().getSdPath();
      if(!FileUtils.isEmptyPath(sdPath))
      {
        if (action < 3)
        {
          if (path.equals(FileUtils.separator))
            scanDirectory(context, sdPath, "", "");
        }
        else if ((path.contains(sdPath)) || (extra.contains(sdPath)))
          scanDirectory(context, sdPath, path, extra);
      }
    }
  }

  
  static void refreshHomeActivity()
  {
	  // The background context is cast to the home activity, which reloads the root listing and
	  // asks its current fragment to refresh the root folder.
	  AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity)appContext.getBackgroundContext();
      if (activity != null)
      {
    	  String root = FileUtils.separator;
    	  activity.updateFileList(root, 0, true);
    	  BrowserListener fragment = activity.getCurrentFragment();
    	  if (fragment != null)
    		  fragment.refreshFolder(root);
      }
  }
  
  public AXDirectoryCacheService()
  {
    super("AXDirectoryCacheService");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // A scan request starts a refresh; anything else cancels the current worker.
    if (intent.getBooleanExtra("scan", false))
    {
      startRefresh(this, intent.getStringExtra("path"), intent.getStringExtra("extra"), intent.getIntExtra("action", 0));
    }
    else
    {
      Thread worker = (Thread)scanThread.getAndSet(null);
      if (worker != null)
        worker.interrupt();
    }
  }
}
