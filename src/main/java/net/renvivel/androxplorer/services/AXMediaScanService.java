/*
 * Queues files for media scanning and hands them to MediaScanHelper on a worker thread.
 * enqueueFile and enqueueEntry push an entry and a matching string onto two parallel static
 * stacks. requestScan stores the application and starts the service when the queue is not empty.
 * onHandleIntent starts a MediaScanTask through startThread, replacing and interrupting any
 * earlier worker. processQueue drains both stacks in pairs and passes them to
 * MediaScanHelper.scanFiles, which needs app to have been set by requestScan.
 */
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

public class AXMediaScanService extends IntentService
{
  public static AndroXplorerApp app = null;
  /**
   * Parallel to pendingNames: each enqueue pushes exactly one value onto each stack, so the pairs
   * stay aligned.
   */
  public static Stack pendingEntries = null;
  public static Stack pendingNames = null;
  private static final AtomicReference scanThread = new AtomicReference();

  /**
   * startMediaScan
   */
  public static final void startMediaScan()
  {
    Runnable task = new MediaScanTask();
    startThread(scanThread, "MediaScan", task);
  }

  /**
   * requestScan(Context) starts the scan service when entries are queued
   */
  public static void requestScan(Context context)
  {
    if (context == null)
      return;
    // The application is stored before the empty check, so it is set even when no service starts.
    app = (AndroXplorerApp)context.getApplicationContext();
    if (pendingEntries.isEmpty() == true)
      return;

    Intent intent = new Intent("net.renvivel.androxplorer.services.action.MEDIASCAN", null, context, AXMediaScanService.class);
   context.startService(intent);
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
    // The paired string is futureFile when it is non-empty, otherwise the MIME type derived from
    // the file path.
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
  public static void enqueueEntry(ExplorerFile entry, String futureFile )
  {
    pendingEntries.push(entry);
    if ((futureFile != null) && (futureFile.length() > 0))
    {
      pendingNames.add(futureFile);
      return;
    }
    
    String mimeType = MimeTypeHelper.getMimeType(entry.getPath());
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
    while((!pendingEntries.isEmpty()) )
    {
      // Entries and strings are popped together; a pair whose string is null or empty is dropped,
      // e.g. when no MIME type was found.
      Object emptycheck = pendingNames.pop();
      ExplorerFile entry = (ExplorerFile)pendingEntries.pop();
      if ((emptycheck == null) || (((String)emptycheck).length() <= 0))
        continue;
      path = (String)emptycheck;  
      names.add(path);
      list.add(entry);
    }
    // Both arrays keep the same order, so index i of the paths array belongs to index i of the
    // files array.
    String[] pathsArray = new String[names.size()];
    names.toArray(pathsArray);

    ExplorerFile[] filesArray = new ExplorerFile[list.size()];
    list.toArray(filesArray);

    MediaScanHelper.scanFiles(filesArray, pathsArray, app.getBackgroundContext());
  }

  /**
   * startThread: starts a new worker thread and interrupts the one it replaces.
   */
  private static final void startThread(AtomicReference reference, String name, Runnable runnable)
  {
    Thread newThread = new ScanThread(reference, runnable);
    newThread.setName(name);
    // The new thread is published before it starts and the previous one is interrupted, as in the
    // directory cache service.
    Thread oldThread = (Thread)reference.getAndSet(newThread);
    newThread.start();
    if (oldThread != null)
    	oldThread.interrupt();
  }

  public AXMediaScanService()
  {
    super("AXMediaScanService");
  }

@Override
protected void onHandleIntent(Intent intent)
{
	// Every intent starts a fresh worker, interrupting the previous one.
	startMediaScan();
}
}
