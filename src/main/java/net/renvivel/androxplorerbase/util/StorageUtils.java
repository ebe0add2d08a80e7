/*
 * Builds a fresh StatFs on the external storage directory or the data directory at each call and
 * multiplies a block count by the block size, so each figure is read at the moment it is asked
 * for.
 */
package net.renvivel.androxplorerbase.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Total and available bytes of the external storage and the internal data partition.
 */
public class StorageUtils {

	public static long getExternalTotalBytes() {
		return getTotalBytes(Environment.getExternalStorageDirectory().getPath());
	}

	public static long getExternalAvailableBytes() {
		return getAvailableBytes(Environment.getExternalStorageDirectory().getPath());
	}

	public static long getInternalTotalBytes() {
		return getTotalBytes(Environment.getDataDirectory().getPath());
	}

	public static long getInternalAvailableBytes() {
		return getAvailableBytes(Environment.getDataDirectory().getPath());
	}

	private static long getTotalBytes(String path) {
		final StatFs stat = new StatFs(path);
		// Casting to long before multiplying keeps the product from overflowing int: 1,000,000
		// blocks of 4096 bytes give 4,096,000,000.
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}

	private static long getAvailableBytes(String path) {
		final StatFs stat = new StatFs(path);
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
