/*
 * Finds SMB servers on the current Wi-Fi subnet and records each one as an anonymous server entry.
 * startScanOnWifi checks the Wi-Fi state and signal, works out the broadcast address, points jcifs
 * at it and sends a NETCACHE intent. onHandleIntent then starts either one refresh thread for the
 * whole host range or nine threads for slices of it, or starts the stop task when "scan" is false.
 * Each scan thread runs scanHostRange over its slice; a host gets an entry in the server provider
 * and the server-scheme FileManager when it is not the device itself, has no stored entry yet, and
 * lists at least one share. Thread slots are static AtomicReferences reached through threadMap,
 * which onCreate fills. A thread removes its own slot when it ends, and clearing a slot's
 * reference tells its loop to stop.
 */
package net.renvivel.androxplorer.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jcifs.smb.SmbFile;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.ToastHelper;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.NetworkUtils;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class AXNetworkServerService extends IntentService {

  protected static String serviceTag = "AXNetworkServerService";
  private static AndroXplorerApp app;
  private static WifiManager wifiManager;
  private static ContentResolver contentResolver;
  private static final MessageHandler messageHandler = new MessageHandler();
  /**
   * Slots 0 to 9 hold the scan threads and the last reference holds the stop task's thread; each
   * holds the slot's current ManagedThread, or null once stopThreads has emptied it.
   */
  private static final AtomicReference hostScanThread0 = new AtomicReference();
  private static final AtomicReference hostScanThread1 = new AtomicReference();
  private static final AtomicReference hostScanThread2 = new AtomicReference();
  private static final AtomicReference hostScanThread3 = new AtomicReference();
  private static final AtomicReference hostScanThread4 = new AtomicReference();
  private static final AtomicReference hostScanThread5 = new AtomicReference();
  private static final AtomicReference hostScanThread6 = new AtomicReference();
  private static final AtomicReference hostScanThread7 = new AtomicReference();
  private static final AtomicReference hostScanThread8 = new AtomicReference();
  private static final AtomicReference hostScanThread9 = new AtomicReference();
  private static final AtomicReference stopThread = new AtomicReference();

  /**
   * Maps Integer keys 0 to 10 to the slot references above. It is null until onCreate runs, and
   * startRefreshThread and stopScan look their slot up here without a null check.
   */
  static Map threadMap = null;
  /**
   * Starts at 1, is reset by startScanOnWifi, and rises by one for every host any scan thread
   * examines, under the class lock because up to nine threads update it.
   */
  private static int scanProgress = 1;
  /**
   * Number of scan slots that stopThreads and isScanRunning walk; it is also the exclusive upper
   * bound of the split thread ids 1 to 9.
   */
  private static int threadCount = 10;

  static {
    // jcifs client configuration
    jcifs.Config.setProperty("jcifs.resolveOrder", "BCAST");
    // Timeouts are in milliseconds and bound how long one silent host can hold a scan thread on a
    // single probe.
    jcifs.Config.setProperty("jcifs.smb.client.soTimeout", "10000");
    jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "15000");
    jcifs.Config.setProperty("jcifs.smb.client.disablePlainTextPasswords", "true");
    jcifs.Config.setProperty("jcifs.smb.client.attrExpirationPeriod", "0");
    jcifs.Config.setProperty("jcifs.smb.client.listSize", "1200");
    jcifs.Config.setProperty("jcifs.smb.client.listCount", "15");
  }

  public static int getScanProgress() {
    return scanProgress;
  }

  public AXNetworkServerService() {
    super(serviceTag);
  }

  /**
   * Sends scan=false with split=true, so onHandleIntent runs stopScan(true): this starts the stop
   * task, not a scan.
   */
  public static void startNetCache(Context context) {
    if (context == null) {
      return;
    }
    final Intent i = new Intent("net.renvivel.androxplorer.services.action.NETCACHE", null, context,
        AXNetworkServerService.class);
    i.putExtra("scan", false);
    i.putExtra("split", true);
    context.startService(i);
  }

  /**
   * Runs a NetworkRefreshTask in slot threadId under the name NetworkRefresh<id>, replacing any
   * thread already in that slot.
   */
  public static final void startRefreshThread(final Context ctx,
      final String BroadCastAdress, final int threadId) {
    final String threadName = "NetworkRefresh" + threadId;
    startThread((AtomicReference) threadMap.get(threadId), threadName, new NetworkRefreshTask(ctx,
        BroadCastAdress, threadId));
  }

  public static final void scanHostRange(final Context ctx,
      final String broadCastAdress, final int threadId, final AtomicReference aRef) {
    int begin = 0;
    int end = 0;
    String sHost = null;
    String subnet = broadCastAdress.substring(0, broadCastAdress.lastIndexOf("."));
    String cur = NetworkUtils.getWifiIpAddress(wifiManager);
    if (!cur.contains(subnet)) {
      return;
    }

    // Ranges are half-open. Thread 0 alone covers 1 to 254. Threads 1 to 9 split that range into
    // 1, 8, 10, 10, 10, 10, 50, 50 and 105 hosts, a total of 254, so either way scanProgress ends
    // at 255.
    switch (threadId) {
    case 0:
      begin = 1;
      end = getBroadcastLimit();
      break;
    case 1:
      begin = 1;
      end = 1 + 1;
      break;
    case 2:
      begin = 2;
      end = 8 + 2;
      break;
    case 3:
      begin = 10;
      end = 20;
      break;
    case 4:
      begin = 20;
      end = 30;
      break;
    case 5:
      begin = 30;
      end = 40;
      break;
    case 6:
      begin = 40;
      end = 50;
      break;
    case 7:
      begin = 50;
      end = 100;
      break;
    case 8:
      begin = 100;
      end = 150;
      break;
    case 9:
      begin = 150;
      end = getBroadcastLimit();
      break;
    }
    // The tick and the counter update come before the stop check, so a stopped thread still counts
    // the host at which it stopped.
    for (int i = begin; i < end; i++) {
      // progress tick
      messageHandler.obtainMessage(2, null).sendToTarget();
      synchronized (AXNetworkServerService.class) {
        scanProgress++;
      }
      final ManagedThread t = (ManagedThread) aRef.get();
      // Stops when the slot is empty, which is what stopThreads leaves, or when the thread is
      // interrupted or asked to stop. The slot is removed so isScanRunning and stopThreads no
      // longer see it.
      if ((t == null) || ((t != null) && (t.isInterrupted() || t.isStopRequested()))) {
        // notify GUI
        messageHandler.obtainMessage(3, null).sendToTarget();
        // let know the controller that this thread is killed
        threadMap.remove(threadId);
        return;
      }
      sHost = subnet + "." + Integer.toString(i);
      // compareTo returns 0 only for equal strings, so this skips the device's own address.
      if (sHost.compareTo(cur) != 0) {
        final Uri uri = Uri.withAppendedPath(ServerColumns.contentUri, sHost);
        final String[] proj = { "server__id" };
        final Cursor dbserver = contentResolver.query(uri, proj, null, null, null);
        // Starts as true so that a null cursor skips the host. Otherwise moveToFirst is true when
        // a row exists, and only hosts with no stored row are probed.
        boolean mldError = true;
        if (dbserver != null) {
          mldError = dbserver.moveToFirst();
          dbserver.close();
        }

        if (!mldError) {
          try {
            // Lists the shares on the host root; any failure, such as no answer, refusal or a
            // timeout, lands in the empty catch and the host is skipped.
            SmbFile smbfile = new SmbFile("smb://" + sHost + "/");
            if (smbfile.listFiles().length > 0) {
              final long datelast = TimeUtils.now();
              // New hosts are stored as anonymous, with empty name, path and credentials and the
              // current time as last update.
              final ContentValues values = new ContentValues();
              values.put("server__id", sHost);
              values.put("server_path", "");
              values.put("server_lastupdatetime", Long.valueOf(datelast));
              values.put("server_name", "");
              values.put("server_password", "");
              values.put("server_user_name", "");
              values.put("server_domain", "");
              values.put("server_anonymous", Boolean.valueOf(true));
              contentResolver.insert(ServerColumns.contentUri, values);

              // The current server id is reset to -1 before the item is added, and the
              // FileManager's path id is then read back from it.
              ServerColumns.setCurrentServerId(-1L);
              // The server-scheme FileManager is registered under the CRC-64 of the scheme; if
              // none is registered, the row is still inserted but no GUI message is sent.
              final FileManager winfom = DirectoryRegistry
                  .get(Crc64.computeCrc64(Constants.serverScheme));
              if (winfom != null) {
                final int color = ThemedIconResolver.colorByName(FileIconType.AXTI_SERVERS,
                    app.getPanelStateProvider().getThemeName());
                winfom.addItem(new SmbServer("", sHost, datelast, true, "", "", "", "", color),
                    false);
                winfom.setPathId(ServerColumns.getCurrentServerId());
                // Notify GUI
                messageHandler.obtainMessage(1, null).sendToTarget();
              }
            }
          } catch (Exception e) {
            // Ignore Broken Server
          }
        }
      }
    }
    // Normal end of the range: the slot is removed and message 3 sent, as on the early stop.
    threadMap.remove(threadId);
    // Notify GUI
    messageHandler.obtainMessage(3, null).sendToTarget();
  }

  /**
   * Sets the static app and wifiManager that scanHostRange later reads. It returns silently when
   * ctx or app is null or Wi-Fi is off.
   */
  public static void startScanOnWifi(Context ctx, boolean doScan, boolean asyncUpdate) {
    if (ctx == null) {
      return;
    }
    scanProgress = 1;
    app = (AndroXplorerApp) ctx.getApplicationContext();
    if (app == null) {
      return;
    }
    wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

    if ((wifiManager == null) || (!wifiManager.isWifiEnabled())) {
      return;
    }

    List wifiScanlist = wifiManager.getScanResults();
    WifiInfo info = wifiManager.getConnectionInfo();
    if ((wifiScanlist != null) && (info != null)) {
      Iterator wiIt = wifiScanlist.iterator();

      while (wiIt.hasNext()) {
        ScanResult scanResult = (ScanResult) wiIt.next();

        // Finds the scan result of the access point in use by BSSID and stops at the first match.
        // A level of -92 dBm aborts with a toast, while -90 goes ahead.
        String bssid = info.getBSSID();
        if ((bssid != null) && (bssid.equals(scanResult.BSSID))) {
          if (scanResult.level < -90) {
            String msg = app.getString(R.string.wifi_too_weak, new Object[] { Integer
                .toString(scanResult.level) });
            ToastHelper toast = ToastHelper.getInstance(ctx);
            if (toast != null) {
              toast.show(msg, Toast.LENGTH_SHORT);
            }
            return;
          }
          break;
        }
      }
      if (isScanRunning()) {
        return;
      }
      String bCastIPAddress;
      try {
        // The broadcast address becomes jcifs.netbios.baddr, the target of the BCAST name
        // resolution set up in the static block; any exception while getting it aborts without a
        // message.
        InetAddress broadcast = NetworkUtils.getBroadcastAddress(null, wifiManager);
        if (broadcast == null) {
          if (app.getBackgroundContext() != null) {
            ToastHelper.getInstance(app.getBackgroundContext()).show(
                app.getString(R.string.network_cant_get_broadcast_address), Toast.LENGTH_SHORT);
          }
          return;
        }
        bCastIPAddress = broadcast.getHostAddress();
        if (bCastIPAddress == null) {
          String notifyMsg = app.getString(R.string.network_cant_get_broadcast_address) + "!";
          ToastHelper.getInstance(app.getBackgroundContext()).show(notifyMsg, Toast.LENGTH_SHORT);
          return;
        }
        jcifs.Config.setProperty("jcifs.netbios.baddr", bCastIPAddress);
      } catch (Exception localException) {
        return;
      }
      // The broadcast address travels as "path" and asyncUpdate as "split": true gives nine slice
      // threads and false gives one whole-range thread. With doScan false, onHandleIntent stops
      // instead.
      final Intent i = new Intent("net.renvivel.androxplorer.services.action.NETCACHE", null, ctx,
          AXNetworkServerService.class);
      i.putExtra("scan", doScan);
      i.putExtra("path", bCastIPAddress);
      i.putExtra("split", asyncUpdate);
      ctx.startService(i);
    }
  }

  /**
   * Wraps run in a ScanThread bound to aRef and starts it. Whatever thread held the slot before is
   * cancelled only after the new one is running.
   */
  private static final void startThread(AtomicReference aRef, String ThreadName, Runnable run) {
    ManagedThread t = new ScanThread(aRef, run);
    t.setName(ThreadName);
    // published before it starts: scanHostRange takes an empty reference for a stop
    ManagedThread oldT = (ManagedThread) aRef.getAndSet(t);
    t.start();
    if (oldT != null) {
      oldT.cancel();
    }

  }

  /**
   * Uses slot 10, which isScanRunning does not count, so a running stop task never reports as a
   * scan.
   */
  public static final void stopScan(boolean async) {
    startThread((AtomicReference) threadMap.get(10), "NetworkStop", new NetworkStopTask(async));
  }

  /**
   * Exclusive end of the host loop, so the last host probed is .254.
   */
  public static int getBroadcastLimit() {
    return 255;
  }

  /**
   * Progress value at the end of a one-thread scan: it starts at 1 and counts hosts 1 to 254.
   */
  public static int getScanMax() {
    return getBroadcastLimit();
  }

  /**
   * While a scan runs, shows the servers it has found so far.
   */
  public static void requestUpdate(Context ctx) {
    if (ctx == null) {
      return;
    }
    app = (AndroXplorerApp) ctx.getApplicationContext();
    messageHandler.obtainMessage(1, null).sendToTarget();
  }

  /**
   * With lockAll, each of the ten scan slots is emptied and its thread cancelled; otherwise only
   * slot 0, the whole-range scan, is handled. Clearing the map makes isScanRunning report false
   * until onCreate builds it again. Message 3 is sent in every case, even when nothing was
   * running.
   */
  public static void stopThreads(boolean lockAll) {
    if ((threadMap == null) || (threadMap.isEmpty())) {
      messageHandler.obtainMessage(3, null).sendToTarget();
      return;
    }
    if (lockAll) {
      for (int i = 0; i < threadCount; i++) {
        AtomicReference aRef = (AtomicReference) threadMap.get(Integer.valueOf(i));
        if (aRef != null) {
          ManagedThread t = (ManagedThread) aRef.getAndSet(null);
          if (t != null) {
            t.cancel();
          }
        }
      }
      threadMap.clear();

    } else {
      AtomicReference aRef = (AtomicReference) threadMap.get(Integer.valueOf(0));
      if (aRef != null) {
        ManagedThread t = (ManagedThread) aRef.getAndSet(null);
        if (t != null) {
          t.cancel();
          threadMap.clear();
        }
      }
    }
    messageHandler.obtainMessage(3, null).sendToTarget();
  }

  /**
   * True when any scan slot 0 to 9 holds a live thread; emptied slots and finished threads do not
   * count.
   */
  public static boolean isScanRunning() {
    if ((threadMap == null) || (threadMap.isEmpty())) {
      return false;
    }
    for (int i = 0; i < threadCount; i++) {
      AtomicReference aRef = (AtomicReference) threadMap.get(Integer.valueOf(i));
      if (aRef != null) {
        Thread t = (Thread) aRef.get();
        if ((t != null) && (t.isAlive())) {
          return true;
        }
      }
    }
    return false;
  }

  public static void getHandlerLooper() {
    messageHandler.getLooper();
  }

  /**
   * Only acts when the app's background context is set; the cast requires it to be an
   * AndroXplorerHomeActivity.
   */
  static void notifyHomeActivity(boolean b) {
    AndroXplorerHomeActivity mainHomeActivity = (AndroXplorerHomeActivity) app
        .getBackgroundContext();
    if (mainHomeActivity != null) {
      mainHomeActivity.setActionsEnabled(b);
    }
  }

  /**
   * Reloads the server-scheme list on the home activity and then refreshes the current fragment's
   * server folder.
   */
  static void refreshHomeView() {
    AndroXplorerHomeActivity mainHomeActivity = (AndroXplorerHomeActivity) app
        .getBackgroundContext();
    if (mainHomeActivity != null) {
      mainHomeActivity.updateFileList(Constants.serverScheme, 0, true);
      BrowserListener currFrag = mainHomeActivity.getCurrentFragment();
      if (currFrag != null) {
        currFrag.refreshFolder(Constants.serverScheme);
      }
    }
  }

  /**
   * Builds threadMap afresh on each service creation. The AtomicReferences are static, so a thread
   * started by an earlier instance stays reachable through its slot.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    contentResolver = getContentResolver();
    threadMap = new HashMap();
    threadMap.put(Integer.valueOf(0), hostScanThread0);
    threadMap.put(Integer.valueOf(1), hostScanThread1);
    threadMap.put(Integer.valueOf(2), hostScanThread2);
    threadMap.put(Integer.valueOf(3), hostScanThread3);
    threadMap.put(Integer.valueOf(4), hostScanThread4);
    threadMap.put(Integer.valueOf(5), hostScanThread5);
    threadMap.put(Integer.valueOf(6), hostScanThread6);
    threadMap.put(Integer.valueOf(7), hostScanThread7);
    threadMap.put(Integer.valueOf(8), hostScanThread8);
    threadMap.put(Integer.valueOf(9), hostScanThread9);
    threadMap.put(Integer.valueOf(10), stopThread);
  }

  /**
   * Runs on the IntentService worker; it only starts threads and returns, so the scan goes on
   * after the intent has been handled.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    boolean scan = intent.getBooleanExtra("scan", false);
    if (scan) {
      String scanOn = intent.getStringExtra("path");
      boolean split = intent.getBooleanExtra("split", false);
      if (!split) {
        startRefreshThread(this, scanOn, 0);
      } else {
        // Ids 1 to 9; id 0 is kept for the unsplit whole-range scan.
        for (int i = 1; threadCount > i; i++) {
          startRefreshThread(this, scanOn, i);
        }
      }
    } else {
      // When not scanning, the "split" extra is passed on as stopScan's async flag.
      boolean lockAll = intent.getBooleanExtra("split", false);
      stopScan(lockAll);
    }
  }

  public static boolean isScanning() {
    return isScanRunning();
  }

  public static void startScan(Context ctx, boolean doScan, boolean asyncUpdate) {
    startScanOnWifi(ctx, doScan, asyncUpdate);
  }
}
