/*
 * Reacts to package and storage broadcasts, but only while the application has a background
 * context. An added or removed package requests an app rescan. A mounted medium queues a directory
 * scan from the root and tells the app. An ejected medium cancels directory scanning, invalidates
 * or clears the image, video and album caches, tells the app, and finally clears the cache
 * registry.
 */
package net.renvivel.androxplorer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.util.FileUtils;

public class AXBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		
		String action = intent.getAction();
		if (action == null) return;
		// AXAppsCacheService.requestScan later casts this same application context to
		// AndroXplorerApp.
		ActivityHost app = (ActivityHost)ctx.getApplicationContext(); 

		// With no background context there is no home screen to refresh, so broadcasts start no
		// scans.
		if ((app.getBackgroundContext() == null)) return;

		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			AXAppsCacheService.requestScan(ctx, true);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			AXAppsCacheService.requestScan(ctx, true);
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			// Nothing to do.
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			AXDirectoryCacheService.queueScan(ctx, true, FileUtils.separator, "", 1);
			app.onMediaMounted();
		} else if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(action)) {
			// Nothing to do.
		} else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
			AXDirectoryCacheService.cancelScan(ctx);
			// Each cache is checked for null because it may not have been created yet.
			if (CacheHolder.getImageSession() != null) CacheHolder.getImageSession().invalidate();
			if (CacheHolder.getVideoSession() != null) CacheHolder.getVideoSession().invalidate();
			if (AXAlbumCacheService.primaryCache != null) AXAlbumCacheService.primaryCache.invalidate();
			if (AXAlbumCacheService.secondaryCache != null) AXAlbumCacheService.secondaryCache.invalidate();
			if (AXAlbumCacheService.extraCache != null) AXAlbumCacheService.extraCache.clear();
			app.onMediaEjected();
            // Runs last, after the individual caches are invalidated and the app has been
            // notified.
            CacheRegistry.clearAll(); 
		}

	}
	
}
