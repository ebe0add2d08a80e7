package net.renvivel.androxplorer.services;

import android.os.Environment;

import java.util.HashMap;

/**
 * Folder-size cache shared by the directory scan and the lists, keyed by the CRC-64 of the path.
 */
public class CacheRegistry {

	private static final HashMap<Long, CacheEntry> entries = new HashMap<Long, CacheEntry>();

	/**
	 * Returns the entry for key, or null. With a lastModified other than -1 the entry must carry
	 * that time, so a folder changed since its scan is not served stale totals.
	 */
	public static CacheEntry get(long key, long lastModified) {
		CacheEntry entry;
		synchronized (entries) {
			entry = entries.get(key);
		}
		if ((entry != null) && (lastModified != -1L) && (entry.lastModified != lastModified))
			return null;
		return entry;
	}

	public static void put(long key, CacheEntry entry) {
		synchronized (entries) {
			entries.put(key, entry);
		}
	}

	/**
	 * Stores a new entry under key; the values are those of the CacheEntry constructor.
	 */
	public static void addRecord(long key, long localSize, long lastModified, int childCount, int dirCount, long totalSize, CacheEntry parent) {
		put(key, new CacheEntry(localSize, lastModified, childCount, dirCount, totalSize, parent));
	}

	public static void remove(long key) {
		synchronized (entries) {
			entries.remove(key);
		}
	}

	public static void clear() {
		synchronized (entries) {
			entries.clear();
		}
	}

	/**
	 * The cache is filled from the external storage, so it is in use only while that is mounted.
	 */
	public static boolean isEnabled() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static CacheEntry lookup(long key, long lastModified) { return get(key, lastModified); }

	public static CacheEntry find(long key, long lastModified) { return get(key, lastModified); }

	public static CacheEntry getEntry(long key, long lastModified) { return get(key, lastModified); }

	public static void putEntry(long key, CacheEntry entry) { put(key, entry); }

	public static void store(long key, CacheEntry entry) { put(key, entry); }

	public static void removeEntry(long key) { remove(key); }

	public static void evict(long key) { remove(key); }

	public static void clearAll() { clear(); }
}
