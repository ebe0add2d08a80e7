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

/**
 * Runs directory-size scans on one worker thread kept in scanThread; starting a new worker
 * interrupts the old one, and finished scans post message 1 to scanHandler.
 */
public final class AXDirectoryCacheService extends IntentService
{
  /**
   * Holds the current worker thread, or null after a cancel; isScanning and the interruption
   * checks read it.
   */
  private static final AtomicReference scanThread = new AtomicReference();

  private static final ScanHandler scanHandler = new ScanHandler();

  private static ActivityHost appContext = null;

  private static String pendingPath = null;

  /**
   * Registers a directory entry under key paramLong2 with time paramLong3 and size paramLong1,
   * then adds one entry, one subfolder and that size to the parent. The parent may be null for the
   * top directory of a listing.
   */
  public static CacheEntry createEntry(long paramLong1, long paramLong2, long paramLong3, CacheEntry paramCacheEntry)
  {
    CacheEntry localCacheEntry = new CacheEntry(0L, paramLong3, 0, 0, paramLong1, paramCacheEntry);
    CacheRegistry.put(paramLong2, localCacheEntry);
    if (paramCacheEntry != null)
    {
      paramCacheEntry.addCount(1);
      paramCacheEntry.addSubfolders(1);
      paramCacheEntry.addCountAndSize(1, paramLong1);
    }
    return localCacheEntry;
  }

  // cancelScan
  public static final void cancelScan(Context paramContext)
  {
    if (paramContext == null)
      return;
    appContext = ((ActivityHost)paramContext.getApplicationContext());
    if (appContext == null)
      return;
    Intent localIntent = new Intent("net.renvivel.androxplorer.services.action.DIRCACHE", null, paramContext, AXDirectoryCacheService.class);
    localIntent.putExtra("scan", false);
    paramContext.startService(localIntent);
  }

  // scanWithRoot(Context, path)
  public static void scanWithRoot(Context paramContext, String path)
  {
    ArrayList localArrayList = new ArrayList();
    String str1 = "";
    if (ShellUtils.hasBusybox())
      str1 = "busybox ";
    // -a lists files as well as directories and -x keeps du on one filesystem; the path is quoted
    // so spaces survive the shell.
    String str2 = str1 + "du " + " -a" + " -x" + " " + FileUtils.quoteForShell(path);
    String str3 = str2 + "\n";

    Process localProcess = null;
    try
    {
      localProcess = Runtime.getRuntime().exec("su");
      OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(localProcess.getOutputStream());
      BufferedReader localLineReader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
      DataInputStream localDataInputStream = new DataInputStream(localProcess.getErrorStream());

      localOutputStreamWriter.write(str3);
      localOutputStreamWriter.flush();
      
      try
      {
        Thread.sleep(2000);
      }
      catch (InterruptedException localInterruptedException)
      {
      }

      localLineReader.ready();
      
      // exit is queued behind du, so the shell ends after du finishes and nextLine eventually
      // returns null, ending the read loop.
      localOutputStreamWriter.write("exit\n");
      localOutputStreamWriter.flush();
      
      String str4 = localLineReader.readLine();
      
      while (str4 != null)
      {
        localArrayList.add(str4);
        str4 = localLineReader.readLine();
        if ((str4 != null) && (str4.contains("sbin")))
          Log.d("AXDirectoryCacheService", str4);
      }
      try
      {
        localProcess.waitFor();
        localProcess.destroy();
      }
      catch (IllegalThreadStateException localIllegalThreadStateException)
      {
      } 
      catch (InterruptedException localInterruptedException)
      {
      }
      // With no output there is nothing to parse, and the registry keeps whatever it had.
      if (localArrayList.size() > 0)
        parseDuOutput(localArrayList, path);
      localLineReader.close();
      localDataInputStream.close();
      localOutputStreamWriter.close();
    }
    catch (IOException localIOException)
    {
      if (localProcess != null)
        localProcess.destroy();
    }
    scanHandler.obtainMessage(1, null).sendToTarget();
  }

  // startRefresh
  public static final void startRefresh(Context paramContext, String paramString1, String paramString2, int pathFlags)
  {
    RefreshTask localDirectoryCacheRefreshTask = new RefreshTask(paramContext, pathFlags, paramString1, paramString2);
    startThread(scanThread, "DirectoryRefresh", localDirectoryCacheRefreshTask);
  }

  // scanDirectory(Context, path, String exclude1, String exclude2)
  public static void scanDirectory(Context paramContext, String path, String exclude1, String exclude2)
  {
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
    Stack localStack1 = new Stack();
    Stack localStack2 = new Stack();
    localStack1.clear();
    localStack2.clear();

    File localFile1 = new File(path, "");
    File[] arrayOfFile1 = localFile1.listFiles();
    CacheEntry localCacheEntry1 = null;
    int m = 0;
    if (arrayOfFile1 != null)
      m = arrayOfFile1.length;
    // Registry keys are the CRC-64 of the path string, so the same directory must always be
    // spelled the same way.
    long key = Crc64.computeCrc64(localFile1.getPath());
    CacheEntry localCacheEntry2 = null;
    String str = localFile1.getParent();
    if (str != null)
    {
      localCacheEntry2 = CacheRegistry.get(Crc64.computeCrc64(localFile1.getParent()), -1L);
      if (localCacheEntry2 != null)
      {
        // The parent's totals are zeroed before this directory is counted again.
        localCacheEntry2.fileCount = 0;
        localCacheEntry2.totalSize = 0L;
      }
    }
    localCacheEntry1 = new CacheEntry(0L, localFile1.lastModified(), m, 0, 0L, localCacheEntry2);
    CacheRegistry.put(key, localCacheEntry1);

    Thread localThread = (Thread)scanThread.get();
    long l1;
    // Without a registered worker only the top entry is stored and no message is sent.
    if (localThread != null)
    {
	    if (arrayOfFile1 != null)
	    {
	      // running total of the sizes of the files seen so far
	      long l2 = 0L;
	      int n = 0;
	      int i1 = arrayOfFile1.length;
	      int i2 = 0;
	      while (i2 < i1)
	      {
	        File localFile2 = arrayOfFile1[i2];
	        if (localFile2.isDirectory())
	        {
	          CacheEntry localCacheEntry3 = null;
	          // A directory whose path appears in either exclude string is rescanned even if
	          // cached. Both strings must be non-null; scanRoots passes "" when nothing is
	          // excluded.
	          if ((!exclude1.contains(localFile2.getAbsolutePath())) && (!exclude2.contains(localFile2.getAbsolutePath())))
	            localCacheEntry3 = CacheRegistry.get(Crc64.computeCrc64(localFile2.getAbsolutePath()), -1L);
	          if (localCacheEntry3 != null)
	          {
	            localCacheEntry1.totalSize += localCacheEntry3.totalSize;
	            localCacheEntry1.fileCount += localCacheEntry3.fileCount;
	            localCacheEntry3.parent = localCacheEntry1;
	            n++;
	          }
	          else
	          {
	            localStack1.push(localFile2);
	            localStack2.push(localCacheEntry1);
	            n++;
	          }
	        }
	        else
	        {
	          l2 += localFile2.length();
	          localCacheEntry1.addSize(l2);
	          n++;
	        }
	        i2++;
	      }
	      localCacheEntry1.addCount(n);
	      localCacheEntry1.addCountAndSize(localCacheEntry1.fileCount, localCacheEntry1.totalSize);
    	}
    	else
    	{
    		// An unreadable top directory still posts message 1 so the caller is not left waiting.
    		scanHandler.obtainMessage(1, null).sendToTarget();
    		return;
    	}
      while (localStack1.isEmpty() == false)
      {
        if (localThread == null)
          return;
        File localFile3 = (File)localStack1.pop();
        CacheEntry localCacheEntry4 = (CacheEntry)localStack2.pop();
        File[] arrayOfFile2 = localFile3.listFiles();
        if (arrayOfFile2 != null)
        {
          int i3 = 0;
          l1 = 0L;
          long l3 = Crc64.computeCrc64(localFile3.getAbsolutePath());
          CacheEntry localCacheEntry5 = new CacheEntry(0L, localFile3.lastModified(), 0, 0, 0L, localCacheEntry4);
          File[] arrayOfFile3 = arrayOfFile2;
          int i4 = arrayOfFile3.length;
          int i5 = 0;
          while (i5 < i4)
          {
            File localFile4 = arrayOfFile3[i5];
            if (localFile4.isDirectory())
            {
              i3++;
              localStack1.push(localFile4);
              localStack2.push(localCacheEntry5);
            }
            else
            {
              // Interruption is checked once per file; an interrupted walk returns without posting
              // a message.
              if ((localThread != null) && (localThread.isInterrupted()))
              {
                return;
              }
              i3++;
              l1 += localFile4.length();
            }
            i5++;
          }
          // The count includes both subdirectories and files of this directory.
          localCacheEntry5.childCount = i3;
          localCacheEntry5.localSize = l1;
          localCacheEntry5.totalSize = l1;
          localCacheEntry5.fileCount = i3;
          localCacheEntry5.addCountAndSize(i3, l1);
          CacheRegistry.put(l3, localCacheEntry5);
        }
      }
      scanHandler.obtainMessage(1, null).sendToTarget();
    }
  }

  // queueScan(Context, scanEnabled, path, extra, action)
  public static final void queueScan(Context paramContext, boolean paramBoolean, String paramString1, String paramString2, int paramInt)
  {
    if (paramContext == null)
      return;
    if ((isScanning()) && (paramInt != 3))
      return;
    pendingPath = paramString1;
    appContext = ((ActivityHost)paramContext.getApplicationContext());
    if (appContext == null)
      return;
    Intent localIntent = new Intent("net.renvivel.androxplorer.services.action.DIRCACHE", null, paramContext, AXDirectoryCacheService.class);
    localIntent.putExtra("scan", paramBoolean);
    localIntent.putExtra("path", paramString1);
    localIntent.putExtra("action", paramInt);
    localIntent.putExtra("extra", paramString2);
    paramContext.startService(localIntent);
  }

  // parseDuOutput
  public static void parseDuOutput(List list, String path)
  {
    File localFile1 = new File(path);
    String localCacheEntry1 = localFile1.getParent();
    
    CacheEntry localCacheEntry2 = null;
    if (localCacheEntry1 != null)
    {
      localCacheEntry2 = CacheRegistry.get(Crc64.computeCrc64(localFile1.getParent()), -1L);
    }
    LongSparseArray<CacheEntry> localEntryMap = new LongSparseArray<CacheEntry>();
    
    Thread localThread = (Thread)scanThread.get();

    int i = list.size();
    
    for (int j = 0; j < i; j++)
    {
      String str1 = (String)list.get(i - 1 - j);
      // Each line is "size<tab>path"; the size is the text before the first separator and the path
      // starts at it. Lines without a separator are skipped.
      int k = str1.indexOf(FileUtils.separator);
      if (k < 0)
        continue;
      String str2 = str1.substring(0, k);
      String str3 = str1.substring(k);
      String str4 = str2.trim();
      File localFile2 = new File(str3);
      long lastModified = localFile2.lastModified();
      // du counts 1024-byte blocks by default, so 12 becomes 12288 bytes.
      long sizeKB = Long.parseLong(str4) * 1024L;
      if ((localThread != null) && (localThread.isInterrupted()))
        break;
      long key = Crc64.computeCrc64(str3);
      // For any path but the root the parent comes only from this pass; the top directory's parent
      // is not in the map, so it gets null.
      if (!str3.equals(FileUtils.separator))
      {
        Long localLong = Long.valueOf(Crc64.computeCrc64(localFile2.getParent()));
        localCacheEntry2 = (CacheEntry)localEntryMap.get(localLong.longValue());
      }
      if (localFile2.isDirectory())
      {
        localCacheEntry2 = createEntry(sizeKB, key, lastModified, localCacheEntry2);
        localEntryMap.put(key, localCacheEntry2);
      }
      else
      if (localCacheEntry2 != null)
      {
        localCacheEntry2.addCount(1);
        localCacheEntry2.addSubfolders(1);
        localCacheEntry2.addCountAndSize(1, 0L);
      }
    }
  }

  /**
   * startThread: starts a new worker thread and interrupts the one it replaces.
   */
  private static final void startThread(AtomicReference reference, String name, Runnable runnable)
  {
    Thread localThread1 = new ScanThread(reference, runnable);
    localThread1.setName(name);
    // The new thread is published before it starts, so the walk finds it as its own thread; the
    // old one is then swapped out and interrupted.
    Thread localThread2 = (Thread)reference.getAndSet(localThread1);
    localThread1.start();
    if (localThread2 != null)
      localThread2.interrupt();
  }

  /**
   * True only while the registered worker thread is alive.
   */
  public static boolean isScanning()
  {
    Thread localThread = (Thread)scanThread.get();
    if(localThread != null)
      return localThread.isAlive();
    else
    	return false;
  }

  public static void ensureLooper()
  {
    scanHandler.getLooper();
  }

  // scanRoots
  static final void scanRoots(Context paramContext, int paramInt, String paramString1, String paramString2)
  {
    if ((paramInt < 2) && (paramString1.equals(FileUtils.separator)))
      CacheRegistry.clear();
    if ((appContext.getListProvider() != null) && (appContext.getListProvider().isReady((String[]) null)) && (paramInt < 2))
    {
      // Because -x stops at filesystem boundaries, these top-level directories, which can be
      // separate mounts, get their own du pass.
      if (paramString1.equals(FileUtils.separator))
      {
        String str1 = FileUtils.separator;
        scanWithRoot(paramContext, str1);
        File localFile1 = new File(str1, "system");
        if(localFile1.exists())
      	  scanWithRoot(paramContext, localFile1.getPath());

        File localFile2 = new File(str1, "dbdata");
        if(localFile2.exists())
            scanWithRoot(paramContext, localFile2.getPath());
        
        File localFile3 = new File(str1, "dev");
        if(localFile3.exists())
            scanWithRoot(paramContext, localFile3.getPath());
        
        File localFile4 = new File(str1, "sys");
        if(localFile4.exists())
            scanWithRoot(paramContext, localFile4.getPath());

        File localFile5 = new File(str1, "acct");
        if(localFile5.exists())
            scanWithRoot(paramContext, localFile5.getPath());

        File localFile6 = new File(str1, "data");
        if(localFile6.exists())
            scanWithRoot(paramContext, localFile6.getPath());
        
      }
      else
      {
        File localFile1 = new File(paramString1);
        if (localFile1.exists())
          scanWithRoot(paramContext, localFile1.getPath());
      }
    }
    if (paramInt > 0)
    {
      String str2 = Environment.getExternalStorageDirectory().getAbsolutePath();
      if (paramInt < 3)
      {
        if (paramString1.equals(FileUtils.separator))
          scanDirectory(paramContext, str2, "", "");
      }
      else if ((paramString1.contains(str2)) || (paramString2.contains(str2)))
        scanDirectory(paramContext, str2, paramString1, paramString2);
      // The secondary storage path is scanned by the same rules and skipped when empty.
      String str3 = appContext.getListProvider().getSdPath();
      if(!FileUtils.isEmptyPath(str3))
      {
        if (paramInt < 3)
        {
          if (paramString1.equals(FileUtils.separator))
            scanDirectory(paramContext, str3, "", "");
        }
        else if ((paramString1.contains(str3)) || (paramString2.contains(str3)))
          scanDirectory(paramContext, str3, paramString1, paramString2);
      }
    }
  }

  
  /**
   * Sends the home activity and its current fragment back to the root; nothing happens without an
   * activity.
   */
  static void refreshHomeActivity()
  {
	  AndroXplorerHomeActivity localActivity = (AndroXplorerHomeActivity)appContext.getBackgroundContext();
      if (localActivity != null)
      {
    	  String str = FileUtils.separator;
    	  localActivity.updateFileList(str, 0, true);
    	  BrowserListener localFragment = localActivity.getCurrentFragment();
    	  if (localFragment != null)
    		  localFragment.refreshFolder(str);
      }
  }
  
  public AXDirectoryCacheService()
  {
    super("AXDirectoryCacheService");
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent.getBooleanExtra("scan", false))
    {
      startRefresh(this, paramIntent.getStringExtra("path"), paramIntent.getStringExtra("extra"), paramIntent.getIntExtra("action", 0));
    }
    else
    {
      // getAndSet(null) makes isScanning false at once, before the interrupted thread exits.
      Thread localThread = (Thread)scanThread.getAndSet(null);
      if (localThread != null)
        localThread.interrupt();
    }
  }
}
