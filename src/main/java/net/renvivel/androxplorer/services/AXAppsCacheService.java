/*
 * Keeps a static record of the installed, enabled, non-system apps that have a launcher activity,
 * and of their total APK size, rebuilding it on a background thread. requestScan sends an intent
 * to this IntentService, and onHandleIntent either starts a scan or interrupts the running one.
 * startScan hands the work to replaceThread, which publishes the new thread in scanThread and
 * interrupts the previous one. scanApps stops its loop once its own thread is interrupted and
 * messages scanWorker when it ends. The scanning flag and appContext are static and shared by all
 * callers; appContext is set only in requestScan.
 */
package net.renvivel.androxplorer.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class AXAppsCacheService extends IntentService {

	/**
	 * Holds the latest scan thread. replaceThread swaps in a new one, and onHandleIntent takes it
	 * out to cancel a scan.
	 */
	private final static AtomicReference scanThread = new AtomicReference();
	/**
	 * Set true when scanApps begins and false after its loop, including when the loop breaks early
	 * on interrupt.
	 */
	private static boolean scanning = false;
	private static final ScanWorker scanWorker = new ScanWorker();
	/**
	 * Written by requestScan and read by refreshHome, so refreshHome does nothing until a scan has
	 * been requested once.
	 */
	private static AndroXplorerApp appContext = null;
	
	public AXAppsCacheService() {
		super("AXAppsCacheService");
	}

	public static void startWorker() {
		scanWorker.getLooper();
	}
		
	public final static void startScan(Context ctx) {
		replaceThread(scanThread, "AppRefresh", new ScanTask(ctx));
	}

	/**
	 * The enumerate value travels as the "scan" extra; false makes onHandleIntent only interrupt
	 * the current scan. A null ctx is ignored.
	 */
	public final static void requestScan(Context ctx, boolean enumerate) {
		if (ctx == null)
			return;
		appContext = (AndroXplorerApp)ctx.getApplicationContext();
		Intent i = new Intent("net.renvivel.androxplorer.services.action.APPSCACHE", null, ctx, AXAppsCacheService.class);
		i.putExtra("scan", enumerate);
		ctx.startService(i);
	}

	// Starts the task on a new thread and interrupts the one it replaces.
	private final static void replaceThread(
			final AtomicReference threadRef,
			String name,
			Runnable task) {
		Thread t = new ScanThread(threadRef, task);
		t.setName(name);
		// The new thread is published before it starts, so scanApps finds it as its own thread.
		// Only then is the old one interrupted.
		Thread prev = (Thread) threadRef.getAndSet(t);
		t.start();
		if (prev != null) {
			prev.interrupt();
		}
	}
	
	public static void scanApps(final Context ctx) {
		scanning = true;		
		// The thread running this scan. The loop stops once that thread is interrupted,
		// which happens whenever a newer scan replaces it.
		Thread scanThread = Thread.currentThread(); 
		// Clears the previous totals so the counts describe only this pass.
		AppSizeTracker.reset();
		PackageManager pckMan = ctx.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        List<ResolveInfo> pkgAppsList = pckMan.queryIntentActivities(mainIntent, 0);
        Set<String> seenPackages = new HashSet<String>();
        for (ResolveInfo resolveInfo : pkgAppsList) {
        	if (scanThread != null && scanThread.isInterrupted()) break;
        	ComponentInfo activity = resolveInfo.activityInfo;
        	ApplicationInfo ai = activity.applicationInfo;
			// Counts only enabled launcher activities of non-system apps. A package with several
			// launcher activities is added, and its APK size summed, only once.
			if (activity.enabled && ((ai.flags & ApplicationInfo.FLAG_SYSTEM)==0) && seenPackages.add(ai.packageName)) {
				AppSizeTracker.addApp(resolveInfo);
				// sourceDir is the APK path; File.length gives 0 for a missing file, so such an
				// app adds nothing to the size.
				String packageName = resolveInfo.activityInfo.applicationInfo.sourceDir;
				File apk = new File(packageName);
				AppSizeTracker.addSize(apk.length());
			}
        }
        scanning = false;
        // The timestamp is recorded even when the scan was cut short.
        AppSizeTracker.lastSnapshot = TimeUtils.now();
		// Sent after every pass, whether it finished or was interrupted.
		scanWorker.obtainMessage(1, null).sendToTarget();
    }
		
	public static final boolean isScanning() {
		return scanning;
	}

	static void refreshHome() {
		if (AXAppsCacheService.appContext != null) {
			AndroXplorerHomeActivity home = (AndroXplorerHomeActivity)appContext.getBackgroundContext();
			if (home != null) {
				home.updateFileList(Constants.appsScheme, 0, true);
		        home.updateWorkspace(true);
			}
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// With scan=true and no scan running, a scan simply starts. With scan=true while one runs,
		// the old thread is interrupted and a new scan starts. With scan=false, the running scan
		// is only interrupted.
		if ((intent.getBooleanExtra("scan", false)) && (!scanning)) {
			AXAppsCacheService.startScan(this);
		} else {
			Thread scanThread = (Thread)AXAppsCacheService.scanThread.getAndSet(null);
			if (scanThread != null) {
				scanThread.interrupt();
			}	
			if (intent.getBooleanExtra("scan", false)) {
				AXAppsCacheService.startScan(this);			
			}
		}
	}
	

	/**
	 * Takes the same route as requestScan, going through the service rather than starting a thread
	 * directly.
	 */
	public final static void startScan(Context ctx, boolean enumerate) {
		requestScan(ctx, enumerate);
	}

	public final static void requestRefresh(Context ctx, boolean enumerate) {
		requestScan(ctx, enumerate);
	}
}
