/*
 * Supplies each row of one panel's file list with a thumbnail bitmap, an icon or folder
 * statistics. getView picks a case for each entry, and when nothing usable is cached it starts a
 * background task. The three listener callbacks record that task's result and refresh the list.
 * Shared maps, keyed by a CRC64 of a path, an entry id or a server IP, track pending requests, the
 * modification stamps of empty results and weakly held bitmaps. Each task kind is capped by a
 * counter that its callback decrements, and inflateLayout resets all of this before reloading
 * entries from the panel's FileManager.
 */
package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import net.renvivel.androxplorer.PanelState;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.fileops.BrowseLocation;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.services.CacheEntry;
import net.renvivel.androxplorer.services.CacheHolder;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorer.services.MediaCacheSession;
import net.renvivel.androxplorer.tasks.IconLoadTask;
import net.renvivel.androxplorer.tasks.SmbServerUpdateTask;
import net.renvivel.androxplorer.tasks.ThumbnailLoader;
import net.renvivel.androxplorerbase.d.BitmapListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.d.IconLoadListener;
import net.renvivel.androxplorerbase.d.SelectionListener;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

public class ThumbnailAdapter extends FileListAdapter implements
		IconLoadListener, SelectionListener, BitmapListener {
	/**
	 * Static, so all adapter instances share it; references are weak, so a cleared bitmap makes
	 * getView decode it again from the disk cache.
	 */
	private static LongSparseArray bitmapRefs = new LongSparseArray();
	public FileEntry[] items2 = null;
	/**
	 * Key to the last-modified value an entry had when its load produced nothing; such an entry is
	 * not requested again until the file changes.
	 */
	private LongSparseArray cachedStamps = new LongSparseArray();
	/**
	 * Key to the stamp at request time; only the presence of a key is checked.
	 */
	private LongSparseArray pendingLoads = new LongSparseArray();
	private MediaCacheSession imageService, videoService;
	// at most four loads of each kind run at the same time
	private int activeBitmapTasks = 0, activeNameTasks = 0, activeIconTasks = 0;
	private int paneIndex;

	public ThumbnailAdapter(Activity context, int paneIndex) {
		super(context);
		this.paneIndex = paneIndex;
		imageService = CacheHolder.getImageSession();
		videoService = CacheHolder.getVideoSession();
	}

	/**
	 * True when an empty result was recorded at or after the entry's current stamp. Example: stamp
	 * 1000 with lastModified 1500 removes the key and returns false, allowing a retry;
	 * lastModified 1000 returns true.
	 */
	private boolean isStampCurrent(long itemId, FileEntry item) {
		if (cachedStamps == null)
			return false;
		if (item == null)
			return false;
		Long stamp = (Long) cachedStamps.get(itemId);
		if (stamp == null)
			return false;
		if (stamp < item.getLastModified()) {
			cachedStamps.remove(itemId);
			return false;
		}
		return true;
	}

	private boolean isPending(long itemId) {
		if (pendingLoads == null)
			return false;
		Long requestStamp = (Long) pendingLoads.get(itemId);
		if (requestStamp == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only file type 2 entries that are not archives get an icon. Until the icon is cached this
	 * returns null and may start an IconLoadTask, which onIconLoaded later caches.
	 */
	private Drawable loadIcon(FileEntry entry, boolean remote,
			FileManager pHandler) {
		Drawable icon = null;
		if ((entry == null) || (MimeTypeHelper.archiveType(entry.getPath(), "") > 0)) {
			return null;
		}

		if (entry.getFileType() == 2) {
			// An .apk is keyed by its own path so each package keeps its icon; other files are
			// keyed by MIME type, so all files of one type share an icon.
			icon = MimeTypeHelper.getCachedThumbnail(FileUtils
					.getDotExtension(entry.getPath()).equalsIgnoreCase(".apk") ? Crc64
					.computeCrc64(entry.getPath())
					: Crc64.computeCrc64(MimeTypeHelper.getMimeType(entry
							.getPath())));

			if (icon == null) {
				// The pending and stamp key is the path CRC, the same key onIconLoaded clears.
				long itemId = Crc64.computeCrc64(entry.getPath());
				if (!isStampCurrent(itemId, entry)) {
					if (!isPending(itemId)) {
						// Nothing starts while four icon tasks run or no handler exists; a later
						// getView call retries.
						if (activeIconTasks < 4 && pHandler != null) {
							pendingLoads.put(itemId, entry.getLastModified());
							new IconLoadTask(this, activity, pHandler.getConnection())
									.execute(new FileEntry[] { entry });
							++activeIconTasks;
						}
					}
				}
			}
		}
		return icon;
	}

	/**
	 * The cache is chosen by whether the MIME type contains "image" or "video"; any other type
	 * yields null. Data is read only when cached for this id and modification stamp.
	 */
	private Bitmap decodeThumbnail(FileEntry entry) {
		Bitmap bitmap = null;
		byte[] imageData = null;
		MediaCacheSession cacheSession = null;
		String mime = entry.getMimeType();

		if (mime.contains("image")) {
			cacheSession = imageService;
		} else if (mime.contains("video")) {
			cacheSession = videoService;
		}

		if (cacheSession != null
				&& cacheSession.isCached(entry.getId(), entry.getLastModified())) {

			imageData = cacheSession.read(entry.getId(), 0);
			if (imageData != null) {
				// RGB_565 stores two bytes per pixel, and inScaled false keeps the decoded size
				// unscaled.
				BitmapFactory.Options bmfOpts = new BitmapFactory.Options();
				bmfOpts.inDither = true;
				bmfOpts.inScaled = false;
				bmfOpts.inPreferredConfig = Bitmap.Config.RGB_565;
				// the first 12 bytes of the cached data are skipped
				bitmap = BitmapFactory.decodeByteArray(imageData, 12, imageData.length - 12,
						bmfOpts);
			} else {
				// An entry reported as cached but unreadable is dropped, so later calls stop
				// trying it.
				cacheSession.remove(entry.getId());
			}
		}
		return bitmap;
	}

	/**
	 * Copies totals from the registry entry keyed by the path CRC. The folder icon depends only on
	 * fileCount, so a folder holding only subfolders gets the empty icon. Without an entry, size
	 * and file count become zero while dir count and icon stay as they were.
	 */
	private void describeEntry(FileEntry entry) {
		if (entry != null) {
			CacheEntry cacheEntry = CacheRegistry.lookup(
					Crc64.computeCrc64(entry.getPath()), -1);
			if (cacheEntry != null) {
				entry.setSize(cacheEntry.totalSize);
				entry.setFileCount(cacheEntry.fileCount);
				entry.setDirCount(cacheEntry.dirCount);

				if (cacheEntry.fileCount > 0) {
					entry.setIcon(ThemedIconResolver.colorByName(
							FileIconType.AXTI_FOLDER, app.getPanelStateProvider().getIconColor()));
				} else {
					entry.setIcon(ThemedIconResolver.colorByName(
							FileIconType.AXTI_FOLDER_EMPTY, app.getPanelStateProvider().getIconColor()));
				}
			} else {
				entry.setSize(0L);
				entry.setFileCount(0);
			}
		}
	}

	/**
	 * Clearing bitmapRefs also empties it for every other adapter. Items are replaced only when
	 * the handler returns a non-null array.
	 */
	public void inflateLayout() {
		activeBitmapTasks = 0;
		activeNameTasks = 0;
		activeIconTasks = 0;

		if (cachedStamps != null) {
			cachedStamps.clear();
		}

		if (pendingLoads != null) {
			pendingLoads.clear();
		}

		if (bitmapRefs != null) {
			bitmapRefs.clear();
		}

		final PanelState currentState = (PanelState) app.getPanelState();
		if (currentState != null) {
			final FileManager pHandler = currentState
					.getPanelHandler(paneIndex);
			if (pHandler != null) {
				FileEntry[] files = pHandler.getEntries();
				if (files != null) {
					items2 = files;
					notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onBitmapLoaded(FileEntry item, Bitmap thumbnail,
			boolean noLoad, long itemId) {
		// A null item only refreshes and leaves the task counter unchanged.
		if (item == null) {
			notifyDataSetChanged();
		} else {
			--activeBitmapTasks;
			// The passed itemId is replaced by the entry id, the key getView used.
			itemId = item.getId();
			pendingLoads.delete(itemId);
			if (thumbnail == null) {
				// With noLoad set, no stamp is stored, so the entry stays eligible for a new load.
				if (!noLoad)
					cachedStamps.put(itemId, item.getLastModified());
				notifyDataSetChanged();
			} else {
				WeakReference<Bitmap> ref = new WeakReference<Bitmap>(thumbnail);
				bitmapRefs.put(itemId, ref);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onIconLoaded(FileEntry item, Drawable icon, boolean noLoad,
			long userTag) {
		// Decremented even for a null item, unlike onBitmapLoaded.
		--activeIconTasks;
		if (item != null) {
			long itemId = Crc64.computeCrc64(item.getPath());
			pendingLoads.delete(itemId);
			if (icon == null) {
				if (!noLoad)
					cachedStamps.put(itemId, item.getLastModified());
				notifyDataSetChanged();
			} else {
				// Uses the same key rule as loadIcon, so the next getView finds the icon in the
				// cache.
				MimeTypeHelper.cacheThumbnail(icon, FileUtils
						.getDotExtension(item.getPath()).equalsIgnoreCase(".apk") ? Crc64
						.computeCrc64(item.getPath())
						: Crc64.computeCrc64(MimeTypeHelper.getMimeType(item
								.getPath())));
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Receives SmbServerUpdateTask results; the list refreshes only while the panel shows the
	 * server list.
	 */
	@Override
	public void onSelectionChanged(FileEntry item, boolean cached) {
		--activeNameTasks;
		if (item == null) {
			if (app.getPanelState().getCurrentPath().equals(
					net.renvivel.androxplorerbase.util.Constants.serverScheme)) {
				notifyDataSetChanged();
			}
		} else {
			// The key is the IP's CRC, matching the key getView used when it started the task.
			long itemId = Crc64.computeCrc64(((SmbServer) item).getIp());
			pendingLoads.delete(itemId);
			if (!cached) {
				cachedStamps.put(itemId, item.getLastModified());
			}
			if (app.getPanelState().getCurrentPath().equals(
					net.renvivel.androxplorerbase.util.Constants.serverScheme)) {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return (items2 == null) ? 0 : items2.length;
	}

	@Override
	public Object getItem(int position) {
		return (items2 == null) ? null : items2[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Cases are tried in order: SMB server, storage root, file type 1 (thumbnail), local file type
	 * 2 (icon), anything else (directory totals). Only the thumbnail case can pass a bitmap.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Drawable icon = null;

		final FileEntry entry = items2[position];

		Bitmap bitmap;

		FileManager pHandler = app.getPanelState().getPanelHandler(paneIndex);
		// The handler is cast to BrowseLocation to learn whether the panel is remote.
		boolean isRemote = (pHandler == null) ? false : ((BrowseLocation) pHandler)
				.isRemote();

		final boolean isSdCard = FileUtils.isExternalStorageRoot(entry.getPath(),
				this.app);

		if (entry instanceof SmbServer) {
			String serverId = ((SmbServer) entry).getIp();
			long itemId = Crc64.computeCrc64(serverId);
			// the server has not been probed yet while its name is still its id
			if (entry.getName().equals(serverId)) {
				if (!isStampCurrent(itemId, entry)) {
					if (!isPending(itemId)) {
						if (activeNameTasks < 4) {
							// Servers are probed only when the panel is not remote.
							if (!isRemote) {
								pendingLoads.put(itemId, entry.getLastModified());
								new SmbServerUpdateTask(entry, this, app)
										.execute();
								++activeNameTasks;
							}
						}
					}
				}
			}
			bitmap = null;
		} else if (isSdCard) {
			entry.setIcon(ThemedIconResolver.colorByName(
					FileIconType.AXTI_SDCARD, app.getPanelStateProvider().getIconColor()));
			entry.setStorageRoot(true);

			// A path equal, ignoring case, to separator + "sdcard" is looked up under the external
			// storage directory's absolute path instead.
			final String sdCardPath = entry.getPath()
					.equalsIgnoreCase(
							FileUtils.separator + "sdcard") ? Environment
							.getExternalStorageDirectory().getAbsolutePath()
							: entry.getPath();
			// Storage roots update totals from the registry but, unlike describeEntry, leave them
			// unchanged when no entry exists.
			long itemId = Crc64.computeCrc64(sdCardPath);
			CacheEntry cacheEntry = CacheRegistry.lookup(itemId, -1);
			if (cacheEntry != null) {
				entry.setSize(cacheEntry.totalSize);
				entry.setDirCount(cacheEntry.dirCount);
				entry.setFileCount(cacheEntry.fileCount);
			}
			bitmap = null;
		} else if (entry.getFileType() == 1) {
			long itemId;

			itemId = entry.getId();
			// A key can be present while its weak reference is already cleared, so ref.get() may
			// still give null.
			if ((bitmapRefs == null)
					|| (bitmapRefs.get(entry.getId()) == null)) {
				bitmap = null;
			} else {
				WeakReference<Bitmap> ref = (WeakReference<Bitmap>) bitmapRefs
						.get(entry.getId());
				bitmap = (Bitmap) ref.get();
			}

			itemId = entry.getId();
			if (bitmap == null) {
				bitmap = decodeThumbnail(entry);
				if (bitmap != null) {
					WeakReference<Bitmap> ref = new WeakReference<Bitmap>(
							bitmap);
					bitmapRefs.put(itemId, ref);
				} else {
					if (!isStampCurrent(itemId, entry)) {
						if (!isPending(itemId)) {
							// Remote panels never start thumbnail tasks and show only what the
							// disk cache holds.
							if (!isRemote && pHandler != null && activeBitmapTasks < 4) {
								pendingLoads.put(itemId, entry.getLastModified());
								new ThumbnailLoader(this, pHandler.getConnection())
										.execute(new FileEntry[] { entry });
								++activeBitmapTasks;
							}
						}
					}
				}
			}
		} else if (entry.getFileType() == 2 && !isRemote) {
			// On a remote panel, type 2 entries skip this branch and fall through to the directory
			// branch.
			icon = loadIcon(entry, isRemote, pHandler);
			bitmap = null;
		} else {
			if (entry.isDirectory()) {
				describeEntry(entry);
			}
			bitmap = null;
		}
		// A null bitmap and icon leave the row to whatever icon the entry already carries.
		return createItemView(convertView, parent, entry, bitmap, icon);
	}

}
