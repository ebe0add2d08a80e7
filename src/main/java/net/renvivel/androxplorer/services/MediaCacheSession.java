package net.renvivel.androxplorer.services;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * Thumbnail store: one file per record in a cache folder, named after the record's id. A record
 * starts with a 12-byte header (8 bytes modification time of the source, 4 bytes data length)
 * followed by the image data.
 */
public class MediaCacheSession {

	public static final int HEADER_SIZE = 12;

	private final File dir;
	private volatile boolean valid = true;

	public MediaCacheSession(File dir) {
		this.dir = dir;
	}

	private File recordFile(long id) {
		return new File(dir, Long.toHexString(id));
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * True when a record exists for id and was made from a source with this modification time.
	 */
	public synchronized boolean hasEntry(long id, long modified) {
		if (!valid)
			return false;
		File f = recordFile(id);
		if (!f.isFile())
			return false;
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(f));
			return in.readLong() == modified;
		} catch (IOException e) {
			return false;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	/**
	 * Returns the record of id from offset on (header included when offset is 0), or null.
	 */
	public synchronized byte[] readEntry(long id, long offset) {
		if (!valid)
			return null;
		File f = recordFile(id);
		if (!f.isFile() || (offset < 0) || (offset > f.length()))
			return null;
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(f, "r");
			byte[] data = new byte[(int) (f.length() - offset)];
			in.seek(offset);
			in.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	synchronized boolean write(long id, byte[] record) {
		if (!valid)
			return false;
		if (!dir.isDirectory() && !dir.mkdirs())
			return false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(recordFile(id));
			out.write(record);
			return true;
		} catch (IOException e) {
			recordFile(id).delete();
			return false;
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	public synchronized void remove(long id) {
		recordFile(id).delete();
	}

	/**
	 * Moves the record of oldId to newId and stamps it with the new modification time, for a
	 * source file that was moved or renamed.
	 */
	public synchronized boolean updateEntry(long oldId, long newId, long modified) {
		if (!valid)
			return false;
		File src = recordFile(oldId);
		File dst = recordFile(newId);
		if (!src.isFile())
			return false;
		if (oldId != newId) {
			dst.delete();
			if (!src.renameTo(dst))
				return false;
		}
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(dst, "rw");
			out.writeLong(modified);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	/**
	 * Drops the session, e.g. when the storage holding it goes away; CacheHolder opens a new one.
	 */
	public void invalidate() {
		valid = false;
	}

	public boolean isCached(long id, long modified) { return hasEntry(id, modified); }

	public byte[] read(long id, long offset) { return readEntry(id, offset); }

	public void removeEntry(long id) { remove(id); }

	public boolean update(long oldId, long newId, long modified) { return updateEntry(oldId, newId, modified); }
}
