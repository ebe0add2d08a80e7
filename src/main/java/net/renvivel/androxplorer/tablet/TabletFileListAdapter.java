/*
 * Supplies list rows for the tablet panel from an array of entries loaded by inflateLayout,
 * decorating each row in getView by its kind: server entries, external-storage roots, files of
 * type 1 (bitmaps), files of type 2 (drawables) and directories. Missing previews are fetched by
 * three background tasks that report back through this adapter's listener callbacks, each of which
 * updates the shared state and calls notifyDataSetChanged so getView runs again and finds the
 * result. Three sparse maps coordinate this: finished thumbnails, pending loads, and failure
 * timestamps that block retries until the file's last-modified time moves past them. At most one
 * task of each kind runs at a time, and starting a new one cancels the previous one.
 */
package net.renvivel.androxplorer.tablet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.PanelState;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.BrowseLocation;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.services.CacheEntry;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorer.tasks.IconLoadTask;
import net.renvivel.androxplorer.tasks.SmbServerUpdateTask;
import net.renvivel.androxplorer.tasks.ThumbnailLoader;
import net.renvivel.androxplorerbase.d.BitmapListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.d.IconLoadListener;
import net.renvivel.androxplorerbase.d.SelectionListener;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

public class TabletFileListAdapter extends net.renvivel.androxplorer.ui.FileListAdapter
		implements IconLoadListener, SelectionListener, BitmapListener {

	/**
	 * Loads bitmaps for type-1 entries; cancelled and replaced whenever getView starts another.
	 */
	private ThumbnailLoader iconTask;

	/**
	 * Loads drawables for type-2 entries; only one is in flight, and the older one is cancelled.
	 */
	private IconLoadTask apkIconTask;

	/**
	 * Refreshes a server entry whose name still equals its IP; cancelled when getView starts
	 * another.
	 */
	private SmbServerUpdateTask appIconTask;

	/**
	 * Rows shown by the adapter; stays null, so getCount is 0, until inflateLayout finds entries.
	 */
	private FileEntry[] items3 = null;
	protected LayoutInflater inflater2 = null;

	String bytesLabel2;
	protected String sdcardPath;
	protected String sdcardRoot;

	// thumbnails by entry id, shared by all adapters
	private static LongSparseArray bitmapCache = new LongSparseArray();
	// last-modified time of entries whose preview could not be loaded
	private LongSparseArray timestampCache = new LongSparseArray();
	// entries with a preview load in progress
	private LongSparseArray pendingLoads = new LongSparseArray();

	private AndroXplorerApp app2;

	/**
	 * Caches the application, inflater and label strings once; view mode 1 is set before any row
	 * is built.
	 */
	public TabletFileListAdapter(Activity activity) {
		super(activity);
		app2 = (AndroXplorerApp) activity.getApplicationContext();
		inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bytesLabel2 = app2.getString(R.string.bytes);
		sdcardPath = app2.getDateFormatMonth();
		sdcardRoot = app2.getDateFormatYear();
		setViewMode(1);
	}

	/**
	 * Returns a cached drawable for a type-2 entry, or null, starting a background load on a miss.
	 * The cache key is the path CRC for .apk files and the MIME-type CRC otherwise, so two .txt
	 * files share one cached icon while each APK keeps its own. Archives skip all of this and get
	 * null.
	 */
	private Drawable getIconDrawable(final FileEntry entryItem, boolean isRemote, FileManager mgr) {

		Drawable icon = null;

		if (MimeTypeHelper.archiveType(entryItem.getPath(), "") > 0) {
			// archive
		} else {
			if (entryItem.getFileType() == 2) {
				long crc;
				boolean b = FileUtils.getDotExtension(entryItem.getPath()).equalsIgnoreCase(".apk");
				if (b)
					crc = Crc64.computeCrc64(entryItem.getPath());
				else
					crc = Crc64.computeCrc64(MimeTypeHelper.getMimeType(entryItem.getPath()));

				icon = MimeTypeHelper.getCachedThumbnail(crc);
				if (icon == null) {
					// Pending and failure tracking use the path CRC, which is the key
					// onIconLoaded removes.
					crc = Crc64.computeCrc64(entryItem.getPath());
					// A load starts only with a file manager, no still-valid failure record and
					// none already pending; the pending mark is set before execute so the next
					// getView doesn't start a duplicate.
					if (mgr != null && !isTimestampCurrent(crc, entryItem) && !isPending(crc)) {
						if (apkIconTask != null) {
							// Cancelling keeps one icon load in flight; per onIconLoaded, a
							// cancelled result records no failure, so that entry is retried later.
							apkIconTask.cancel(true);
							apkIconTask = null;
						}
						pendingLoads.put(crc, entryItem.getLastModified());
						apkIconTask = new IconLoadTask(this, app2.getBackgroundContext(), mgr.getConnection());
						apkIconTask.execute(new FileEntry[] { entryItem });
					}
				}

			}
		}
		return icon;
	}

	/**
	 * Fills a directory entry's size, file count and details from the directory cache keyed by
	 * path CRC, choosing the filled or empty folder icon by childCount; with no cache entry, size
	 * and count are zeroed and icon and details are left as they were.
	 */
	private void describeEntry(FileEntry entry) {
		CacheEntry ce;
		ce = CacheRegistry.lookup(Crc64.computeCrc64(entry.getPath()), -1);
		if (ce != null) {
			entry.setSize(ce.totalSize);
			entry.setFileCount(ce.fileCount);

			entry.setDetails(ce.details);

			if (ce.childCount > 0) {
				entry.setIcon(ThemedIconResolver.colorByName(FileIconType.AXTI_FOLDER, app2.getPanelStateProvider().getIconColor()));
			} else {
				entry.setIcon(ThemedIconResolver.colorByName(FileIconType.AXTI_FOLDER_EMPTY, app2.getPanelStateProvider().getIconColor()));
			}

		} else {
			entry.setSize(0L);
			entry.setFileCount(0);
		}
	}

	private boolean isPending(long crc) {
		if (pendingLoads == null)
			return false;
		return (pendingLoads.get(crc) != null);
	}

	/**
	 * True only while a failure is recorded for the key and the file hasn't changed since.
	 * Example: recorded 1000, file now modified at 1200 gives 1000 < 1200, so the record is
	 * deleted and false returned, allowing a retry; at 1000 it stays true.
	 */
	private boolean isTimestampCurrent(long crc, FileEntry item) {

		if (timestampCache == null)
			return false;

		Long ts = (Long) timestampCache.get(crc);
		if (ts == null)
			return false;
		if (ts < item.getLastModified()) {
			timestampCache.delete(crc);
			return false;
		}

		return true;
	}

	/**
	 * Resets all load state and reloads the rows. Clearing the static bitmapCache also empties
	 * thumbnails for every other adapter. If no file manager is registered for the scheme, or it
	 * has no entries, the previous rows stay and no refresh happens.
	 */
	public void inflateLayout() {

		if (timestampCache != null)
			timestampCache.clear();
		if (pendingLoads != null)
			pendingLoads.clear();
		if (bitmapCache != null)
			bitmapCache.clear();

		PanelState ps = (PanelState) app2.getPanelState();
		if (ps != null) {
			// The dashboard detail pane lists the loader of the dashboard scheme, not the workspace path.
			FileManager fm = DirectoryRegistry.get(Crc64.computeCrc64(ps.getDashboardScheme()));
			if (fm != null) {
				FileEntry[] data = fm.getEntries();
				if (data != null) {
					items3 = data;
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Keys by getId, matching the thumbnail lookup in getView. A failure that wasn't
	 * cancelled is recorded so it isn't retried until the file changes; a cancelled one is retried
	 * on the next getView.
	 */
	@Override
	public void onBitmapLoaded(FileEntry entryItem, Bitmap bitmap, boolean isCancelled, long time) {
		if (entryItem != null) {
			long norID = entryItem.getId();
			if (pendingLoads != null) {
				pendingLoads.remove(norID);
			}
			if (bitmap == null) {
				if (!isCancelled) {
					// cache "timeout"
					timestampCache.put(norID, entryItem.getLastModified());
				}
				notifyDataSetChanged();
			} else {
				// Only a weak reference is kept, so the bitmap may be collected; getView then
				// finds null and starts a reload.
				WeakReference<Bitmap> weakRef = new WeakReference<Bitmap>(bitmap);
				bitmapCache.put(norID, weakRef);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onIconLoaded(FileEntry entryItem, Drawable drawable, boolean isCancelled, long time) {
		if (entryItem != null) {
			// Pending and failure state use the path CRC, the key getIconDrawable sets them under.
			long crcID = Crc64.computeCrc64(entryItem.getPath());
			if (pendingLoads != null) {
				pendingLoads.remove(crcID);
			}
			if (drawable == null) {
				if (!isCancelled) {
					// cache "timeout"
					timestampCache.put(crcID, entryItem.getLastModified());
				}
				notifyDataSetChanged();
			} else {
				// cache icons under the same CRC keys that
				// MimeTypeHelper.getCachedThumbnail looks up
				final boolean b = FileUtils.getDotExtension(entryItem.getPath()).equalsIgnoreCase(".apk");
				if (b)
					crcID = Crc64.computeCrc64(entryItem.getPath());
				else
					crcID = Crc64.computeCrc64(MimeTypeHelper.getMimeType(entryItem.getPath()));
				MimeTypeHelper.cacheThumbnail(drawable, crcID);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Casts to SmbServer, so it must receive only server entries. A completed update is recorded
	 * under the IP CRC with the entry's last-modified time, which makes getView skip further
	 * updates until that time changes; a cancelled one leaves no record and is retried. Rows
	 * refresh only while the active panel is the server list.
	 */
	@Override
	public void onSelectionChanged(FileEntry entryItem, boolean isCancelled) {
		if (!isCancelled) {
			long crcID = Crc64.computeCrc64(((SmbServer) entryItem).getIp());
			timestampCache.put(crcID, entryItem.getLastModified());
		}
		if (app2.getPanelState().getActivePanelPathString().equals(Constants.serverScheme))
			notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items3 == null ? 0 : items3.length;
	}

	@Override
	public Object getItem(int position) {
		if (items3 != null && position >= 0 && position < getCount())
			return items3[position];
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No bounds or null check: position must index the array whose length getCount reported.
		FileEntry entryItem = items3[position];

		Bitmap bitmap = null;
		Drawable icon = null;

		FileManager mgr = app2.getPanelState().getFileManager();

		// isRemote is false when there is no file manager.
		boolean isRemote = (mgr != null) ? ((BrowseLocation) mgr).isRemote() : false;
		boolean isSdcardRoot = FileUtils.isExternalStorageRoot(entryItem.getPath(), app2);

		if (entryItem instanceof SmbServer) {
			String serverName = ((SmbServer) entryItem).getIp();

			// An update is requested only while the server's name still equals its IP, and not on
			// a remote location or while a completed update is still recorded.
			if (serverName.equals(entryItem.getName())) {
				long crc = Crc64.computeCrc64(serverName);

				if (!isTimestampCurrent(crc, entryItem) && !isRemote) {
					if (appIconTask != null) {
						appIconTask.cancel(true);
						appIconTask = null;
					}
					appIconTask = new SmbServerUpdateTask(entryItem, this, app2);
					appIconTask.execute();
				}
			}
		} else if (isSdcardRoot) {
			CacheEntry ce;
			String sdPath = entryItem.getPath();
			// Storage roots always get the SD icon and the root flag; size, details and count are
			// set only when the cache has them.
			entryItem.setIcon(ThemedIconResolver.colorByName(FileIconType.AXTI_SDCARD, app2.getPanelStateProvider().getIconColor()));
			entryItem.setStorageRoot(true);
			// the /sdcard alias is cached under the real external storage path
			if (sdPath.equalsIgnoreCase(FileUtils.separator + "sdcard")) {
				sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			ce = CacheRegistry.lookup(Crc64.computeCrc64(sdPath), -1);
			if (ce != null) {
				entryItem.setSize(ce.totalSize);
				entryItem.setDetails(ce.details);
				entryItem.setFileCount(ce.fileCount);
			}

		} else {

			// Local type-1 entries use bitmaps keyed by getId; SMB paths get no preview.
			if (entryItem.getFileType() == 1 && !FileUtils.isSmbPath(entryItem.getPath())) {
				long crc = entryItem.getId();
				WeakReference<Bitmap> weakRef;
				if (bitmapCache != null && (weakRef = (WeakReference<Bitmap>) bitmapCache.get(crc)) != null) {
					bitmap = weakRef.get();
				}
				// try to reload the bitmap
				if (bitmap == null) {
					crc = entryItem.getId();
					// Same guards as icon loads, keyed by getId, the key onBitmapLoaded clears and
					// records under.
					if (mgr != null && !isTimestampCurrent(crc, entryItem) && !isPending(crc)) {
						if (iconTask != null) {
							iconTask.cancel(true);
							iconTask = null;
						}
						pendingLoads.put(crc, entryItem.getLastModified());
						iconTask = new ThumbnailLoader(this, mgr.getConnection());
						iconTask.execute(new FileEntry[] { entryItem });
					}
				}
			} else if (entryItem.getFileType() == 2 && !FileUtils.isSmbPath(entryItem.getPath())) {
				icon = getIconDrawable(entryItem, isRemote, mgr);
			} else {

				// Remaining entries, including SMB files of type 1 and 2, get only directory
				// details, and only if they are directories.
				if (entryItem.isDirectory()) {
					describeEntry(entryItem);
				}
			}
		}

		// bitmap and icon stay null unless a cache lookup above found them.
		return createItemView(convertView, parent, entryItem, bitmap, icon);
	}

}
