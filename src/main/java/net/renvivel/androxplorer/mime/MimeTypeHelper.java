/*
 * Maps file paths to MIME types, sorts them into archive and media kinds, and keeps a process-wide
 * thumbnail cache. init must run first because it parses the mimetypes XML resource into the
 * shared registry that getMimeType queries. The archive and media checks build on getMimeType, so
 * before init every lookup yields an empty string. The cache is a LongSparseArray keyed by a
 * caller-chosen long hash, and each access locks on that array.
 */
package net.renvivel.androxplorer.mime;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import net.renvivel.androxplorer.R;
import android.util.LongSparseArray;
import net.renvivel.androxplorerbase.util.FileUtils;

import org.xmlpull.v1.XmlPullParserException;

public final class MimeTypeHelper {
	/**
	 * Filled by init; while it is null, getMimeType returns an empty string for every path.
	 */
	private static MimeTypeRegistry mimeTypes = null;
	/**
	 * Holds thumbnails as Object under a long hash; init replaces it with a fresh empty array,
	 * which drops every cached entry.
	 */
	static LongSparseArray<Object> cache = new LongSparseArray<Object>();
	
	public static int archiveType(String filePath,String mimetype) {
		// 2 for the first archive group, 1 for the second, 0 for zipx, -1 otherwise
		if (mimetype.length()==0) mimetype = MimeTypeHelper.getMimeType(filePath);
		// The zipx test comes first because contains("application/zip") also matches
		// "application/zipx", which would otherwise return 2.
		if (mimetype.contains("application/zipx")) return 0;
		// Matching is by substring, so "application/x-bzip2" also falls in this group and returns
		// 2.
		if (mimetype.contains("application/zip") 
					|| mimetype.contains("application/x-7z-compressed" )
					|| mimetype.contains("application/x-bzip") 
					|| mimetype.contains("application/x-gzip") 
					|| mimetype.contains("application/x-tar") 
					|| mimetype.contains("application/x-xz") ) return 2;
		if (mimetype.contains("application/x-rar-compressed") 
				|| mimetype.contains("application/rar") 
				|| mimetype.contains("application/vnd.ms-cab-compressed") 			
				|| mimetype.contains("application/arj") 			
				|| mimetype.contains("application/wim") 			
				|| mimetype.contains("application/xar") 			
				|| mimetype.contains("application/x-compress") 			
				|| mimetype.contains("application/x-visio") 			
				|| mimetype.contains("application/x-squashfs") 			
				|| mimetype.contains("application/x-rpm") 			
				|| mimetype.contains("application/x-ppmd") 			
				|| mimetype.contains("application/x-apple-diskimage") 			
				|| mimetype.contains("application/x-iso9660-image") 			
				|| mimetype.contains("application/x-cpio") 			
				|| mimetype.contains("application/x-cramfs") 			
				|| mimetype.contains("application/x-deb") 			
				|| mimetype.contains("application/dmg") 			
				|| mimetype.contains("application/x-lha") 			
				|| mimetype.contains("application/x-lzh") 			
				|| mimetype.contains("application/x-lzx") 			
				|| mimetype.contains("application/x-lzma86") 			
				|| mimetype.contains("application/x-mbr") 			
				|| mimetype.contains("application/x-ntfs") 			
				|| mimetype.contains("application/x-msi") ) return 1;
		return -1;
	}
	
	public static Drawable getCachedThumbnail(long hashcode){
		if(cache == null)
			return null;
		// Locking on the array orders reads, inserts and evictions made from different threads.
		synchronized(cache){
			// Null when no thumbnail is cached under this hash.
			return (Drawable)cache.get(hashcode);
		}
	}
	
	public static void cacheThumbnail(Drawable thumbnail, long hashcode){
		if(cache == null)
			return;
		synchronized(cache){
			cache.put(hashcode, thumbnail);
		}
	}

	public static void evictThumbnail(long hashcode){
		if(cache == null)
			return;
		synchronized(cache){
			cache.remove(hashcode);
		}
	}

	public static boolean isMediaMimeType(String mimetype) {
		// A substring test, so any type that names image, video or audio anywhere counts, e.g.
		// "video/mp4" or "audio/mpeg".
		return mimetype.contains("image") ||
				mimetype.contains("video") ||
				mimetype.contains("audio");
	}
	
	public static boolean isMediaFile(String filePath) {
		return isMediaMimeType(getMimeType(filePath));
	}

	/**
	 * 1 for an image, video or audio type, 0 otherwise; an empty mimetype is looked up from the
	 * path.
	 */
	public static int getMediaType(String filePath, String mimetype) {
		if (mimetype.length()==0) mimetype = getMimeType(filePath);
		return isMediaMimeType(mimetype) ? 1 : 0;
	}

	/**
	 * True for a folder that holds a media file.
	 */
	public static boolean isMediaFolder(String path) {
		// Only direct children are checked, and only by their names; list returns null for a
		// non-directory or on an I/O error, which gives false.
		String[] names = new File(path).list();
		if (names != null) {
			for (String name : names) {
				if (isMediaFile(name)) return true;
			}
		}
		return false;
	}
	
    public static boolean isAxkfFile(String filePath) {
        return getMimeType(filePath).contains("application/x-renvivel-axkf");
    }
	
	public static String getMimeType(String filepath) {
		// Returns an empty string rather than null when init has not run, the path is null, it has
		// no extension, or the registry knows no type for it.
		String mimetype = "";
		if(mimeTypes==null) return mimetype;
		if(filepath==null) return mimetype;
		String ext = FileUtils.getExtension(filepath);
		if(ext.length()==0) return mimetype;
		mimetype = mimeTypes.getMimeType(filepath);
		if(mimetype == null){
			mimetype = "";
		}
		return mimetype;
	}
	
	public static void init(Context context) {
		// Reset before parsing so thumbnails cached under an earlier init are discarded.
		cache = new LongSparseArray<Object>();
		MimeTypesXmlParser xmlParser = new MimeTypesXmlParser();
		XmlResourceParser parser = context.getResources().getXml(R.xml.mimetypes);
		try {
			mimeTypes = xmlParser.parse(parser);
		} catch (XmlPullParserException e) {
			Log.e("AXMimeTypeHelper", "getMimeTypes: XmlPullParserException",e);
			// Parse failures are rethrown unchecked, so a broken mimetypes resource makes init
			// fail instead of returning without a registry.
			throw new RuntimeException("getMimeTypes: XmlPullParserException");
		} catch (IOException e) {
			Log.e("AXMimeTypeHelper", "getMimeTypes: IOException",e);
			throw new RuntimeException("getMimeTypes: IOException");
		} finally {
			// The resource parser is closed on every path, including after a failed parse.
			parser.close();
		}
	}
}
