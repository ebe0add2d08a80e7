package net.renvivel.androxplorer.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicReference;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.media.MediaScanHelper;
import net.renvivel.androxplorer.mime.MimeTypeHelper;

/**
 * Files wait in two stacks kept in step: pendingEntries holds the file and pendingNames the
 * matching name or mime type.
 */
public class AXMediaScanService extends IntentService
{
  public static AndroXplorerApp app = null;
  public static Stack pendingEntries = null;
  public static Stack pendingNames = null;
  private static final AtomicReference scanThread = new AtomicReference();

  /**
   * startMediaScan
   */
  public static final void startMediaScan()
  {
    Runnable localMediaScanTask = new MediaScanTask();
    startThread(scanThread, "MediaScan", localMediaScanTask);
  }

  /**
   * requestScan(Context) starts the scan service when entries are queued
   */
  public static void requestScan(Context paramContext)
  {
    if (paramContext == null)
      return;
    // app is set before the empty check, so processQueue can use it later.
    app = (AndroXplorerApp)paramContext.getApplicationContext();
    if (pendingEntries.isEmpty() == true)
      return;

    Intent localIntent = new Intent("net.renvivel.androxplorer.services.action.MEDIASCAN", null, paramContext, AXMediaScanService.class);
   paramContext.startService(localIntent);
  }

  static
  {   
    AXMediaScanService.pendingEntries = new Stack();
    AXMediaScanService.pendingNames = new Stack();
  }

  /**
   * add file to scan list
   */
  public static void enqueueFile(File entry, String futureFile)
  {
    // Every enqueue pushes one item to each stack so the pairs line up.
    pendingEntries.push(new ExplorerFile(entry));
    if ((futureFile != null) && (futureFile.length() > 0))
    {
      pendingNames.add(futureFile);
      return;
    }
    String mimeType = MimeTypeHelper.getMimeType(entry.getPath());
    pendingNames.add(mimeType);
  }

  /**
   * add entry to scan list
   */
  public static void enqueueEntry(ExplorerFile paramExplorerFile, String futureFile )
  {
    pendingEntries.push(paramExplorerFile);
    if ((futureFile != null) && (futureFile.length() > 0))
    {
      pendingNames.add(futureFile);
      return;
    }
    
    String mimeType = MimeTypeHelper.getMimeType(paramExplorerFile.getPath());
    pendingNames.add(mimeType);
  }

  /**
   * processQueue & call MediaScanHelper
   */
  public static void processQueue()
  {
    ArrayList list = new ArrayList();
    ArrayList names = new ArrayList();
    String path;
    // Pairs are taken newest first, the name popped with its entry.
    while((!pendingEntries.isEmpty()) )
    {
      Object emptycheck = pendingNames.pop();
      ExplorerFile entry = (ExplorerFile)pendingEntries.pop();
      if ((emptycheck == null) || (((String)emptycheck).length() <= 0))
        continue;
      path = (String)emptycheck;  
      names.add(path);
      list.add(entry);
    }
    String[] pathsArray = new String[names.size()];
    names.toArray(pathsArray);

    ExplorerFile[] filesArray = new ExplorerFile[list.size()];
    list.toArray(filesArray);

    // Relies on app having been set by requestScan.
    MediaScanHelper.scanFiles(filesArray, pathsArray, app.getBackgroundContext());
  }

  /**
   * startThread: starts a new worker thread and interrupts the one it replaces.
   */
  private static final void startThread(AtomicReference reference, String name, Runnable runnable)
  {
    Thread localThread1 = new ScanThread(reference, runnable);
    localThread1.setName(name);
    Thread localThread2 = (Thread)reference.getAndSet(localThread1);
    localThread1.start();
    if (localThread2 != null)
    	localThread2.interrupt();
  }

  public AXMediaScanService()
  {
    super("AXMediaScanService");
  }

@Override
protected void onHandleIntent(Intent intent)
{
	// Each intent starts a fresh worker and interrupts any earlier one.
	startMediaScan();
}
}
