package net.renvivel.androxplorer.services;

/**
 * One folder of the size cache: its own entries and files, and the totals of everything below it.
 */
public class CacheEntry {

	/** Size of the files directly in the folder. */
	public long localSize;
	public long lastModified;
	/** Number of entries directly in the folder. */
	public int childCount;
	/** Number of subfolders counted into this entry. */
	public int dirCount;
	/** Number of files and folders below the folder, at any depth. */
	public int fileCount;
	/** Size of all files below the folder, at any depth. */
	public long totalSize;
	public CacheEntry parent;
	/** The folder's path as its listing names it. */
	public String path;
	/** Text shown after a folder's description in the lists. */
	public String details;
	/** Number of times the entry was updated from a listing. */
	public int scanCount;
	/** Size of the largest entry any listing of the folder has held. */
	public long peakSize;

	public CacheEntry(long localSize, long lastModified, int childCount, int dirCount, long totalSize, CacheEntry parent) {
		this.localSize = localSize;
		this.lastModified = lastModified;
		this.childCount = childCount;
		this.dirCount = dirCount;
		this.totalSize = totalSize;
		this.parent = parent;
	}

	public synchronized void addCount(int count) {
		fileCount += count;
	}

	public synchronized void addSubfolders(int count) {
		dirCount += count;
	}

	/**
	 * Takes the running total of the sizes of the folder's own files; what it grew by since the
	 * last call is added to the folder's total.
	 */
	public synchronized void addSize(long size) {
		totalSize += size - localSize;
		localSize = size;
	}

	/**
	 * Adds a count and a size to the totals of every folder above this one.
	 */
	public void addCountAndSize(int count, long size) {
		for (CacheEntry e = parent; e != null; e = e.parent) {
			synchronized (e) {
				e.fileCount += count;
				e.totalSize += size;
			}
		}
	}

	/**
	 * Adds a count and a size to the totals of this folder and of every folder above it.
	 */
	public void queueAction(int count, long size) {
		synchronized (this) {
			fileCount += count;
			totalSize += size;
		}
		addCountAndSize(count, size);
	}
}
