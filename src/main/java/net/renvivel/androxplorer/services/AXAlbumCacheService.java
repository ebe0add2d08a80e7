package net.renvivel.androxplorer.services;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * The program's cache folders on the external storage (recycle bin, thumbnails) and the thumbnail
 * records stored in them.
 */
public class AXAlbumCacheService {

	static final String imageThumbFolder = ".thumbnails_image";
	static final String videoThumbFolder = ".thumbnails_video";

	/** Image thumbnail cache. */
	public static MediaCacheSession primaryCache = null;
	/** Video thumbnail cache. */
	public static MediaCacheSession secondaryCache = null;
	/** Cache folder paths resolved so far, by name; cleared when the storage goes away. */
	public static final HashMap<String, String> extraCache = new HashMap<String, String>();

	/**
	 * Absolute path of the cache folder called name, created with a .nomedia marker on first use.
	 */
	public static String getCachePath(String name) {
		synchronized (extraCache) {
			String path = extraCache.get(name);
			if (path != null)
				return path;
			File root = new File(Environment.getExternalStorageDirectory(), "Android/data/net.renvivel.androxplorer/cache");
			File dir = new File(root, name);
			if (dir.isDirectory() || dir.mkdirs()) {
				try {
					new File(dir, ".nomedia").createNewFile();
				} catch (IOException e) {
				}
			}
			path = dir.getAbsolutePath();
			extraCache.put(name, path);
			return path;
		}
	}

	/**
	 * Scales bitmap into width x height, stores it as a JPEG record under id in session and
	 * returns the record (12-byte header, then the image). The session may be null: the record is
	 * then only returned.
	 */
	public static byte[] encodeThumbnail(MediaCacheSession session, long id, long sourceId, Bitmap bitmap, int width, int height, long modified) {
		if (bitmap == null)
			return null;
		Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, width, height);
		if (thumb == null)
			thumb = bitmap;
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, image);
		byte[] data = image.toByteArray();
		ByteBuffer record = ByteBuffer.allocate(MediaCacheSession.HEADER_SIZE + data.length);
		record.putLong(modified);
		record.putInt(data.length);
		record.put(data);
		byte[] bytes = record.array();
		if (session != null)
			session.write(id, bytes);
		return bytes;
	}

	public static String resolveAlbumPath(String name) { return getCachePath(name); }

	public static String getCacheDirPath(String name) { return getCachePath(name); }
}
