/*
 * Builds a thumbnail bitmap for one file entry and hands it to a listener. doInBackground runs
 * createThumbnail on the first parameter. For audio, createThumbnail decodes embedded art. For
 * images and videos, it tries the matching cache session first. On a cache miss it generates a
 * bitmap, writes it into the cache, and decodes the stored bytes back. The entry and the
 * hasThumbnail flag are set during that work and read later by deliverBitmap in onPostExecute, so
 * each instance serves a single entry. The listener receives the entry, the bitmap, the flag and
 * the request id given at construction.
 */
package net.renvivel.androxplorer.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.IOException;

import net.renvivel.androxplorer.fileops.FileItem;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorer.services.CacheHolder;
import net.renvivel.androxplorer.services.MediaCacheSession;
import net.renvivel.androxplorer.ui.ImageDecoder;
import net.renvivel.androxplorerbase.d.BitmapListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.task.WorkerTask;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class ThumbnailLoader extends WorkerTask<FileEntry, Void, Bitmap> {

    long startTime;
    private FileEntry entry;
    private BitmapListener listener;
    /**
     * Starts true and is cleared on each failure path. A null entry or an unmatched mime type
     * returns null with the flag still true.
     */
    private boolean hasThumbnail = true;
    /**
     * Stored from the constructor and passed back unchanged with the result.
     */
    long requestId = -1;

    public ThumbnailLoader(BitmapListener listener, long requestId) {
        this.listener = listener;
        this.requestId = requestId;
    }

    /**
     * Reads only when the session reports an entry for this id and modification time. It decodes
     * as RGB_565 without scaling.
     */
    private Bitmap decodeFromCache(MediaCacheSession session) {
        Bitmap bitmap = null;
        if (session.hasEntry(entry.getId(), entry.getLastModified())) {
            byte[] decodedBytes = session.readEntry(entry.getId(), 0L);
            if (decodedBytes != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = true;
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // Decoding starts at offset 12, so the first 12 bytes of the record are skipped. A
                // 1012-byte record decodes its last 1000 bytes.
                bitmap = BitmapFactory.decodeByteArray(decodedBytes, 12, decodedBytes.length - 12, options);
            } else {
                // A listed entry with no readable bytes is removed. The caller then sees null and
                // regenerates the thumbnail, which rewrites the entry.
                session.removeEntry(entry.getId());
            }
        }
        return bitmap;
    }

    /**
     * Uses the same 12-byte offset and options as decodeFromCache, so a fresh thumbnail is decoded
     * exactly as a later cache hit would be. Null bytes clear hasThumbnail.
     */
    private Bitmap decodeBytes(byte[] decodedBytes) {
        Bitmap bitmap = null;
        if (decodedBytes != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 12, decodedBytes.length - 12, options);
        } else {
            hasThumbnail = false;
        }
        return bitmap;
    }

    private boolean isNotPlaylist() {
        boolean notPlaylist = true;
        // The extension is lowercased first, so "Mix.M3U" and "mix.m3u" both count as playlists
        // and get no art extraction.
        String ext = FileUtils.getExtension(entry.getPath()).toLowerCase();
        String[] exclude = {"m3u"};

        for (String excludeExt : exclude) {
            if (excludeExt.equals(ext)) {
                notPlaylist = false;
                break;
            }
        }
        return notPlaylist;
    }

    /**
     * Returns null with hasThumbnail cleared for playlists, for missing or undecodable art, and
     * for retriever failures. Embedded art is decoded from its full byte range, with no offset.
     */
    private Bitmap extractEmbeddedArt() throws IOException {
        Bitmap bitmap = null;
        if (isNotPlaylist()) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(entry.getPath());
                byte[] artData = mmr.getEmbeddedPicture();
                if (artData != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = true;
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeByteArray(artData, 0, artData.length, options);
                    if (bitmap == null)
                        hasThumbnail = false;
                } else {
                    hasThumbnail = false;
                }
            } catch (IllegalArgumentException ex) {
                hasThumbnail = false;
            } catch (OutOfMemoryError e) {
                hasThumbnail = false;
            } catch (RuntimeException ex) {
                hasThumbnail = false;
            } finally {
                // The retriever is released on every path, and a failure during release is ignored
                // so that it cannot replace the result.
                try {
                    mmr.release();
                } catch (RuntimeException ignored) {
                }
            }
        } else {
            hasThumbnail = false;
        }
        return bitmap;
    }

    /**
     * On a cache miss, a bitmap is decoded from the file and encoded into the image session with
     * the entry's modification time. The encoded bytes are then decoded again, so the caller gets
     * the cached form.
     */
    private Bitmap loadImageThumbnail() {
        Bitmap bitmap;
        MediaCacheSession session = CacheHolder.getImageSession();

        if (session == null) {
            bitmap = null;
        } else {
            bitmap = decodeFromCache(session);
        }

        ExplorerFile file = null;
        if (entry instanceof FileItem) {
            file = new ExplorerFile(entry.getPath());
        }

        if (bitmap == null) {
            bitmap = ImageDecoder.decodeItemIcon(new ExplorerFile(entry.getPath(), ""));
            if (bitmap == null) {
                hasThumbnail = false;
            } else {
                long modified = entry.getLastModified();
                byte[] encodedBytes = AXAlbumCacheService.encodeThumbnail(
                        session, entry.getId(), entry.getId(), bitmap, 128, 96, modified);
                bitmap = decodeBytes(encodedBytes);
            }
        }
        return bitmap;
    }

    /**
     * Follows the same cache, encode and re-decode path as images, using the video session and a
     * mini-kind frame from ThumbnailUtils.
     */
    private Bitmap loadVideoThumbnail() {
        Bitmap bitmap;
        MediaCacheSession session = CacheHolder.getVideoSession();
        if (session == null) {
            bitmap = null;
        } else {
            bitmap = decodeFromCache(session);
        }
        if (bitmap == null) {
            // Paths reported as SMB skip frame extraction, and so does a device that cannot create
            // video thumbnails. Both end with bitmap null and hasThumbnail cleared.
            boolean isSmb = (entry instanceof FileItem) && new ExplorerFile(entry.getPath()).isSmb();

            if (DeviceUtils.canCreateVideoThumbnail() && !isSmb) {
                try {

                    bitmap = ThumbnailUtils
                            .createVideoThumbnail(entry.getPath(),
                                    MediaStore.Images.Thumbnails.MINI_KIND);
                } catch (Exception e) {
                    // Returns at once, so nothing is written to the cache for a video whose
                    // extraction threw.
                    hasThumbnail = false;
                    return null;
                }
            }

            if (bitmap == null) {
                hasThumbnail = false;
            } else {
                long modified = entry.getLastModified();
                byte[] encodedBytes = AXAlbumCacheService.encodeThumbnail(
                        session, entry.getId(), entry.getId(), bitmap, 128, 96, modified);
                bitmap = decodeBytes(encodedBytes);
            }
        }
        return bitmap;
    }

    /**
     * Only params[0] is used. A file that no longer exists clears hasThumbnail and returns null
     * before the mime type is read.
     */
    protected Bitmap createThumbnail(FileEntry... params) {
        Bitmap bitmap = null;

        entry = params[0];
        startTime = TimeUtils.now();
        if (entry != null) {
            ExplorerFile file = new ExplorerFile(entry.getPath());
            if (!file.exists()) {
                hasThumbnail = false;
                return null;
            }
            String mimeType = entry.getMimeType();

            // Audio is handled only when the device can extract art and the path is not SMB.
            // Otherwise the mime checks below run, so an audio type that contains neither "image"
            // nor "video" returns null with the flag unchanged.
            if (mimeType.contains("audio") && DeviceUtils.canExtractAudioArt() && !FileUtils.isSmbPath(entry.getPath())) {
                try {
                    bitmap = extractEmbeddedArt();
                } catch (Exception e) {
                    hasThumbnail = false;
                }
            } else if (mimeType.contains("image")) {
                bitmap = loadImageThumbnail();
            } else if (mimeType.contains("video")) {
                bitmap = loadVideoThumbnail();
            }
        }
        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(FileEntry... params) {
        return createThumbnail(params);
    }

    /**
     * With no listener set, the result is dropped.
     */
    protected void deliverBitmap(Bitmap bitmap) {
        if (listener != null) {
            listener.onBitmapLoaded(entry, bitmap, hasThumbnail, requestId);
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverBitmap(result);
    }
}
