package net.renvivel.androxplorer.services;

import java.io.File;

/**
 * Hands out the image and video thumbnail caches, opening them again after an invalidation.
 */
public class CacheHolder {

	public static synchronized MediaCacheSession getImageSession() {
		MediaCacheSession s = AXAlbumCacheService.primaryCache;
		if ((s == null) || !s.isValid()) {
			s = new MediaCacheSession(new File(AXAlbumCacheService.getCachePath(AXAlbumCacheService.imageThumbFolder)));
			AXAlbumCacheService.primaryCache = s;
		}
		return s;
	}

	public static synchronized MediaCacheSession getVideoSession() {
		MediaCacheSession s = AXAlbumCacheService.secondaryCache;
		if ((s == null) || !s.isValid()) {
			s = new MediaCacheSession(new File(AXAlbumCacheService.getCachePath(AXAlbumCacheService.videoThumbFolder)));
			AXAlbumCacheService.secondaryCache = s;
		}
		return s;
	}

	/**
	 * The cache that follows files when they are moved or renamed.
	 */
	public static MediaCacheSession get() {
		return getImageSession();
	}

	public static MediaCacheSession getSession() { return get(); }
}
