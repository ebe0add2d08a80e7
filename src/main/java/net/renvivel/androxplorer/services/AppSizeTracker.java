package net.renvivel.androxplorer.services;

import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result of the last apps scan: the launcher apps found and the summed size of their APKs.
 */
public class AppSizeTracker {

	public static final List<ResolveInfo> apps = Collections.synchronizedList(new ArrayList<ResolveInfo>());
	private static long totalSize = 0L;
	/** Time the last scan ended, 0 before the first one. */
	public static long lastSnapshot = 0L;

	public static synchronized void reset() {
		apps.clear();
		totalSize = 0L;
	}

	public static void addApp(ResolveInfo info) {
		apps.add(info);
	}

	public static synchronized void addSize(long size) {
		totalSize += size;
	}

	public static synchronized long getTotalSize() {
		return totalSize;
	}

	public static int getAppCount() {
		return apps.size();
	}

	public static long getLastChange() {
		return lastSnapshot;
	}

	public static int getCount() { return getAppCount(); }
}
