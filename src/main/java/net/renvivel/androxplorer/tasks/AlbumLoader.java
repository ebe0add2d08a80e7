/*
 * Builds the list of folders kept in the album cache directory for a FileManager, or reuses that
 * manager's entries when they are still current. isCacheStale runs first on the background thread:
 * it resolves and creates the cache directory, records the panel's sort settings and decides
 * whether a rescan is needed. doInBackground then scans each subfolder, reading its info file
 * through openCacheEntry and its first other entry through findFirstChild, and sorts the result.
 * Progress triples and the final array flow back through onProgressUpdate and onPostExecute to the
 * manager, the home activity and the file list view.
 */
package net.renvivel.androxplorer.tasks;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.FileInfoStore;
import net.renvivel.androxplorer.icons.FileIconResolver;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.fileops.ItemEntry;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.c.FileComparator;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;

public class AlbumLoader extends BaseTask<Void, Integer, Boolean> {
	private FileManager listener;
	/**
	 * Entries handed to the manager in onPostExecute: either a fresh scan or the manager's own
	 * entries re-sorted; null when neither happened.
	 */
	private FileEntry[] items;
	/**
	 * Sort settings read from the current panel in isCacheStale and applied to both fresh and
	 * reused entries.
	 */
	private int sortMode;
	private boolean sortReverse;
	/**
	 * Stays empty until onPreExecute copies the manager's path or isCacheStale finds the cache
	 * directory; onPostExecute treats an empty path with a false result as nothing to show.
	 */
	private String path = "";

	public AlbumLoader(AndroXplorerApp app, FileManager listener) {
		super(app);
		this.listener = listener;
	}

	@Override
	public Boolean doInBackground(Void... args) {
		Boolean result = false;

		// No scan happens when the cache is still current or its directory could not be made;
		// result then stays false and onPostExecute falls back to the manager's count.
		if (isCacheStale() == true) {
			listener.setLoading(true);
			// A -1 in the first slot tells onProgressUpdate to show the loading indicator before
			// any folder is counted.
			publishProgress(-1, 0, 0);
			File directory = new File(path, "");
			int totalFiles = 0;
			int current = 0;
			int folders = 0;
			if (isCancelled() == true) return false;
			// listFiles returns null for an unreadable directory, which leaves result false and
			// items untouched.
			File[] files = directory.listFiles();
			if (files != null) {
				totalFiles = files.length;
				Vector<FileEntry> fileList = new Vector<FileEntry>();
				for (File file : files) {
					current++;
					if (isCancelled() == true) return null;
					// Only subfolders become entries; plain files in the cache directory just
					// advance the current counter.
					if (file.isDirectory() == true) {
						// Reports (entries visited, folders so far, total entries); e.g. the
						// fourth entry being the second folder out of ten gives (4, 2, 10).
						publishProgress(current, ++folders, totalFiles);
						File child = findFirstChild(file);
						// Folders holding nothing besides the info file are skipped; the icon,
						// mime type and child path of each entry come from that first other child.
						if (child != null) {
							int iconId = FileIconResolver.iconForFile(child, app);
							int defColor = ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT, app.getPanelStateProvider().getIconColor());
							FileInfoStore fi = openCacheEntry(file.getPath());
							// A folder whose info file fails to load is skipped, so every entry's
							// label and times come from that file.
							if (fi != null) {
								ItemEntry item = new ItemEntry(fi.label, fi.created, fi.modified, fi.active, child.getPath(), iconId, file.getPath());
								// The entry is flagged as having a custom icon whenever the
								// resolved icon differs from the theme's default icon id.
								if (iconId != defColor) item.setCustomIcon(true);
								// A child whose path is the external storage root gets the sdcard
								// string as its display name.
								if (FileUtils.isSameAsExternalRoot(child.getPath())) {
									item.setDisplayName(app.getString(R.string.sdcard));
								}
								String mimeType = MimeTypeHelper.getMimeType(child.getPath());
								item.setMimeType(mimeType);

								FileUtils.updateFileAction(item, mimeType, app.getBackgroundContext());
								fileList.add(item);
							}
						}
					}
				}
				ItemEntry[] albums = new ItemEntry[fileList.size()];
				fileList.toArray(albums);
				// Fresh results are sorted with the panel settings captured in isCacheStale.
				Arrays.sort(albums, new FileComparator(sortMode, sortReverse));
				items = albums;
				listener.setTimestamp(-1L);
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onPostExecute(Boolean result) {
		int total = 0;
		listener.setLoading(false);
		listener.setItems(items);
		// Three outcomes: nothing resolved gives 0; a false result with a known path reports the
		// manager's current count, which is the reuse case; a successful scan reports the new
		// array length and also pushes the panel's view mode and icon theme to the manager and
		// refreshes the home activity.
		if (result == false && path.length() == 0) {
			total = 0;
		} else {
			if (result == false) {
				total = listener.getCount();
			} else {
				if (items != null) total = items.length;
				listener.setViewMode(app.getPanelStateProvider().getViewMode(app.getPanelState().getCurrentIndex()));
				listener.setIconTheme(app.getPanelStateProvider().getIconColor());
				// The cast relies on the background context being the home activity.
				AndroXplorerHomeActivity home = (AndroXplorerHomeActivity) app.getBackgroundContext();
				if (home != null) {
					home.updateFileList(Constants.recycleScheme, total, true);
				}
			}
		}
		// The view is notified in all three cases with the total just worked out.
		BrowserListener view = getFileListView();
		if (view != null) {
			view.onLoadComplete(Constants.recycleScheme, total, result);
		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		BrowserListener view = getFileListView();
		if (view != null && values != null) {
			if (values[0] == -1) view.showLoading(path);
			// The boxed values are copied into an int array for the view; every update, including
			// the -1 start marker, is forwarded.
			int[] progress = new int[values.length];
			for (int i = 0; i < values.length; i++) {
				progress[i] = values[i];
			}
			view.onLoadProgress(path, progress);
		}
	}

	@Override
	public void onPreExecute() {
		listener.setLoading(true);
		// Only an empty manager shows the loading screen up front, using the manager's own path.
		if (listener.getCount() == 0) {
			BrowserListener view = getFileListView();
			if (view != null) {
				path = listener.getPath();
				view.showLoading(path);
			}
		}
	}

	@Override
	public void onCancelled() {
		BrowserListener view = getFileListView();
		// The manager's loading flag is not cleared here; only the view is notified, with whatever
		// path has been set by then.
		if (view != null) view.onItemDeleted(path);
	}

	/**
	 * Returns the first listFiles entry that isn't the info file, or null for an empty, unreadable
	 * or non-directory folder; listFiles gives no ordering guarantee, so which child wins can
	 * vary.
	 */
	private File findFirstChild(File folder) {
		File first = null;
		File[] files = folder.listFiles();
		if (files != null) {
			for (File fn : files) {
				if (fn.getName().equals(Constants.rcFileName)) continue;
				first = fn;
				break;
			}
		}
		return first;
	}

	/**
	 * Adds exactly one separator, so "/x/a" and "/x/a/" both lead to the same info file path, and
	 * returns null when loading that file throws IOException.
	 */
	private FileInfoStore openCacheEntry(String path) {
		FileInfoStore fi;
		String fixed = path;
		if (!fixed.endsWith(FileUtils.separator)) fixed += FileUtils.separator;
		fixed += Constants.rcFileName;
		fi = new FileInfoStore(fixed);
		try {
			fi.load();
		} catch (IOException e) {
			fi = null;
		}
		return fi;
	}

	/**
	 * Returns false without setting path when the cache directory neither exists nor can be
	 * created, which makes doInBackground load nothing.
	 */
	public boolean isCacheStale() {
		boolean isStale = false;
		String path = AXAlbumCacheService.getCachePath(Constants.recycleFolderName);
		File f = new File(path);
		if (f.isDirectory() || f.mkdirs() == true) {
			this.path = path;
			File nomedia = new File(path, Constants.nomediaFileName);
			// Creates an empty no-media marker once; a failure to create it is ignored.
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
				}
			}
			// get sorting mode and sort options
			int panelId = app.getPanelState().getCurrentIndex();
			sortMode = app.getPanelStateProvider().getSortMode(panelId);
			sortReverse = app.getPanelStateProvider().isSortReversed(panelId);
			File files = new File(path, "");
			if (files.exists()) {
				// Checks run in order and the first that hits marks the cache stale: no cache
				// mark, an empty manager, an unknown (zero) modification time on either side, a
				// changed directory time, a changed view mode, or a changed icon theme.
				if (listener.getCacheMark() == 0) {
					isStale = true;
				} else {
					int count = listener.getCount();
					if (count == 0) {
						isStale = true;
					} else {
						long currentModTime = files.lastModified();
						long lastModTime = listener.getLastModified();
						if (currentModTime != 0L && lastModTime != 0L) {
							if (currentModTime != lastModTime) {
								isStale = true;
							} else if (listener.getViewMode() != app.getPanelStateProvider().getViewMode(panelId)) {
								isStale = true;
							} else if (listener.getIconTheme().equals(app.getPanelStateProvider().getIconColor()) == false) {
								isStale = true;
							} else if (count > 0) {
								// load the cached items
								items = listener.getEntries();
								FileComparator cmp = new FileComparator(sortMode, this.sortReverse);
								Arrays.sort(items, cmp);
							}
						} else {
							isStale = true;
						}
					}
				}
			}
		}
		return isStale;
	}

}
