/*
 * Starts Android media scanning for a set of files or for the whole external storage root.
 * scanFiles sends all paths with their MIME types to the static MediaScannerConnection.scanFile
 * when DeviceUtils.supportsBatchScan() is true; otherwise it hands them to a BatchMediaScanner
 * that holds its own connection until every scan completes.
 */
package net.renvivel.androxplorer.media;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorerbase.ui.DeviceUtils;

public class MediaScanHelper {
	

	/**
	 * Does nothing when context is null. Otherwise it broadcasts MEDIA_MOUNTED for the external
	 * storage root, or on KitKat and later requests a media scan of that root.
	 */
	public static void sendMountBroadcast(Context context) {
		if (context!=null) {
			IntentFilter f = new IntentFilter("android.intent.action.MEDIA_SCANNER_STARTED");
			f.addDataScheme("file");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				MediaScannerConnection.scanFile(context, new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);
			} else {
				context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		}
	}
	/**
	 * Keeps the order of files, so paths[i] pairs with mimetypes[i] in the batch call.
	 */
	private static String[] extractPaths(ExplorerFile[] files) {
		String[] paths = new String[files.length];
		int index = 0;
		
		for (ExplorerFile file : files) {
			paths[index] = file.getPath();
			++index;
		}
		
		return paths;
	}
	public static void scanFiles(ExplorerFile[] files,String[] mimetypes,Context context) {
		if (DeviceUtils.supportsBatchScan()) {
			Log.d("AXMediaScannerHelper","scanMultipleFiles");
			// With a null listener, this batch gives no completion callback.
			MediaScannerConnection.scanFile(context, extractPaths(files), mimetypes, null);
		} else {
			scanWithConnection(files, mimetypes, context);
		}
	}
	public static void scanWithConnection(ExplorerFile[] files,String[] mimetypes,Context context) {
		// The scanner is not stored; connect only starts the binding, and the scanning happens in
		// its callbacks.
		new BatchMediaScanner(context,files,mimetypes).connect();
	}
}
