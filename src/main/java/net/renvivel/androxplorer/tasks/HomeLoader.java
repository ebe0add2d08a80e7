/*
 * Builds the fixed list of home screen entries on a background thread and hands it to a
 * FileManager. doInBackground wraps loadHomeItems in the manager's loading flag; loadHomeItems
 * creates eight KTabItemSummary entries in a fixed order, each with a themed icon, a label, a path
 * or scheme and summary text. The summary helpers draw on external storage, the cache registry,
 * the app size tracker, content provider queries and the album cache directory. onPostExecute then
 * tells either the home activity or the list view that the home scheme finished loading.
 */
package net.renvivel.androxplorer.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.FileInfoStore;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.items.KTabItemSummary;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorer.provider.ShortcutColumns;
import net.renvivel.androxplorer.services.AXAlbumCacheService;
import net.renvivel.androxplorer.services.AppSizeTracker;
import net.renvivel.androxplorer.services.CacheEntry;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.StorageUtils;

public class HomeLoader extends BaseTask<Void, Void, Boolean> {
	private FileManager listener;
	private FileEntry[] items;
	/**
	 * Size unit label read once in the constructor and passed to every formatSize call.
	 */
	private String bytesLabel;

	public HomeLoader(AndroXplorerApp app, FileManager listener) {
		super(app);
		this.listener = listener;
		bytesLabel = app.getString(R.string.bytes);
	}

	@Override
	public void onProgressUpdate(Void... values) {
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Boolean result) {
		// Nothing is reported when the background context is null; tablets refresh through the
		// home activity, other devices through the list view, both with a count of 0.
		AndroXplorerHomeActivity home = (AndroXplorerHomeActivity) app.getBackgroundContext();
		if (home != null) {
			if (DeviceUtils.isTablet(app.getBackgroundContext())) {
				home.updateFileList(Constants.homeScheme, 0, result);
			} else {
				BrowserListener view = getFileListView();
				if (view != null) {
					view.onLoadComplete(Constants.homeScheme, 0, result);
				}
			}
		}
	}

	@Override
	public void onCancelled() {
	}

	/**
	 * Counts subfolders of the album cache directory that hold at least one entry besides the info
	 * file, and writes into totalSize[0] the sum of the modified field of each one whose info file
	 * loads. totalSize needs at least one slot and is left unchanged when the directory can't be
	 * made or listed; a folder whose info file fails to load is still counted but adds nothing.
	 */
	private int countCachedAlbums(long[] totalSize) {
		int count = 0;
		long totalBytes = 0;
		String path = AXAlbumCacheService.getCachePath(Constants.recycleFolderName);
		File f = new File(path);
		if (f.isDirectory() || f.mkdirs() == true) {
			File[] files = f.listFiles();
			if (files == null) return 0;
			for (File fn : files) {
				// skip folders that hold nothing but the info file
				if (findFirstChild(fn) == null) continue;
				count++;
				FileInfoStore fi = openCacheEntry(fn.getPath());
				if (fi != null) {
					totalBytes += fi.modified;
				}
			}
			totalSize[0] = totalBytes;
		}
		return count;
	}

	/**
	 * First listFiles entry other than the info file; null when the folder is empty, unreadable or
	 * a plain file, which is how countCachedAlbums skips plain files.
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
	 * Slot 0 holds the external storage's total size; slot 1 holds the cache registry entry keyed
	 * by the CRC-64 of path as its size plus the file count in parentheses, e.g. ending in "
	 * (42)", or stays null when no entry is found.
	 */
	private String[] describePath(String path) {
		CacheEntry entry;
		String[] data = new String[2];
		data[0] = FileUtils.formatSize(StorageUtils.getExternalTotalBytes(), bytesLabel);
		entry = CacheRegistry.find(Crc64.computeCrc64(path), -1L);
		if (entry != null) {
			data[1] = FileUtils.formatSize(entry.totalSize, bytesLabel);
			data[1] += new StringBuilder(" (").append(entry.fileCount).append(")").toString();
		}
		return data;
	}

	/**
	 * Loads the info file inside the folder at path, adding a separator only when path lacks one;
	 * null on IOException.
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
	 * Slot 0 starts empty so the count can be appended even without a size: a zero size with 5
	 * apps gives " (5) ", a non-zero size gives the formatted size followed by " (5) "; slot 1
	 * stays empty.
	 */
	private String[] getProgramsSummary() {
		String[] info = new String[] { "", "" };
		long totalBytes = AppSizeTracker.getTotalSize();
		if (totalBytes > 0) {
			info[0] = FileUtils.formatSize(totalBytes, bytesLabel);
		}
		int total = AppSizeTracker.getCount();
		if (total > 0) {
			info[0] += new StringBuilder(" (").append(total).append(") ").toString();
		}
		return info;
	}

	/**
	 * Counts rows of the server content provider; if anything throws, it falls back to the count
	 * of the manager registered under the CRC-64 of the server scheme, or 0 when none is
	 * registered.
	 */
	private int countServers() {
		int count = 0;
		try {
			ContentResolver resolver = app.getBackgroundContext().getContentResolver();
			String[] projection = { "server__id", "server_name", "server_user_name", "server_password",
					"server_path", "server_lastupdatetime", "server_domain", "server_anonymous"
			};
			Cursor c = resolver.query(ServerColumns.CONTENT_URI, projection, null, null, "server__id ASC");
			if (c != null) {
				count = c.getCount();
				c.close();
			}
		} catch (Exception ex) {
			// fall back to the servers already loaded in the browser
			FileManager manager = DirectoryRegistry.getManager(Crc64.computeCrc64(Constants.serverScheme));
			if (manager != null) {
				count = manager.getCount();
			}
		}
		return count;
	}

	/**
	 * Only a positive count is shown, as "(n)"; zero leaves both slots empty.
	 */
	private String[] getServersSummary() {
		String[] info = new String[] { "", "" };
		int count = countServers();
		if (count > 0) {
			info[0] = "(" + count + ")";
		}
		return info;
	}

	/**
	 * Unlike countServers, no exception is caught here, so a failing query propagates out of
	 * doInBackground.
	 */
	private int countShortcuts() {
		int count = 0;
		ContentResolver resolver = app.getBackgroundContext().getContentResolver();
		String[] projection = { "shortcut_id", "shortcut_name", "shortcut_path", "shortcut_lastupdatetime" };
		Cursor c = resolver.query(ShortcutColumns.CONTENT_URI, projection, null, null, "shortcut_id ASC");
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		return count;
	}

	private String[] getShortcutsSummary() {
		String[] info = new String[] { "", "" };
		int count = countShortcuts();
		if (count > 0) {
			info[0] = "(" + count + ")";
		}
		return info;
	}

	/**
	 * Same layout as the programs summary, but the count suffix has no trailing space, e.g. "
	 * (3)".
	 */
	private String[] getRecycleSummary() {
		String[] info = new String[] { "", "" };
		long[] totalSize = new long[1];
		int total = countCachedAlbums(totalSize);
		if (totalSize[0] > 0) {
			info[0] = FileUtils.formatSize(totalSize[0], bytesLabel);
		}
		if (total > 0) {
			info[0] += new StringBuilder(" (").append(total).append(")").toString();
		}
		return info;
	}

	/**
	 * Fixed text, not computed from any source.
	 */
	private String[] getSystemSummary() {
		return new String[] { "(3)", "" };
	}

	/**
	 * Always returns true; the array keeps insertion order, with the device entry first and the
	 * update entry last.
	 */
	private boolean loadHomeItems() {
		Vector<FileEntry> v = new Vector<FileEntry>();

		// get the current theme
		String theme = app.getPanelStateProvider().getIconColor();

		// =============================
		// Item0: MyDevice.
		// =============================
		KTabItemSummary item;
		int iconId;
		String label = app.getString(R.string.home_mydevice);
		iconId = ThemedIconResolver.colorByName(FileIconType.AXTI_MYDEVICE, theme);
		item = new KTabItemSummary(iconId, label, FileUtils.separator);
		item.setSummary(Build.MODEL);
		// The brand is upper-cased only when non-null; a null brand is passed through as null.
		item.setDetail(Build.BRAND != null ? Build.BRAND.toUpperCase() : Build.BRAND);
		v.add(item);

		// Item1: SDCARD
		label = app.getString(R.string.sdcard);
		iconId = ThemedIconResolver.colorByName(FileIconType.AXTI_SDCARD, theme);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String data[] = describePath(path);
		item = new KTabItemSummary(iconId, label, path);
		item.setSummary(data[0]);
		item.setDetail(data[1]);
		v.add(item);

		// Item2: My Programs
		label = app.getString(R.string.home_myprogram);
		iconId = ThemedIconResolver.colorByName(FileIconType.AXTI_MYPROGRAMS, theme);
		path = Constants.appsScheme;
		data = getProgramsSummary();
		item = new KTabItemSummary(iconId, label, path);
		// The programs, servers, shortcuts and system entries are marked virtual; the device,
		// storage, recycle and update entries are not.
		item.setVirtual(true);
		item.setSummary(data[0]);
		item.setDetail(data[1]);
		v.add(item);

		// Item3: Servers
		label = app.getString(R.string.home_myservers);
		iconId = ThemedIconResolver.colorByName(FileIconType.AXTI_SERVERS, theme);
		path = Constants.serverScheme;
		data = getServersSummary();
		item = new KTabItemSummary(iconId, label, path);
		item.setVirtual(true);
		item.setSummary(data[0]);
		item.setDetail(data[1]);
		v.add(item);

		// Item4: Shortcuts
		label = app.getString(R.string.home_myshortcuts);
		iconId = ThemedIconResolver.colorByName(FileIconType.AXTI_SHORTCUTS, theme);
		path = Constants.shortcutScheme;
		data = getShortcutsSummary();
		item = new KTabItemSummary(iconId, label, path);
		item.setVirtual(true);
		item.setSummary(data[0]);
		item.setDetail(data[1]);
		v.add(item);

		// Item5: System files
		label = app.getString(R.string.home_mysystem);
		iconId = ThemedIconResolver.colorByName(FileIconType.AXTI_SYSTEM, theme);
		path = Constants.systemScheme;
		data = getSystemSummary();
		item = new KTabItemSummary(iconId, label, path);
		item.setVirtual(true);
		item.setSummary(data[0]);
		item.setDetail(data[1]);
		v.add(item);

		// Item 6: Recycle
		iconId = ThemedIconResolver.colorByName(FileIconType.AXTI_RECYCLE, theme);
		label = app.getString(R.string.home_recycle);
		path = Constants.recycleScheme;
		data = getRecycleSummary();
		item = new KTabItemSummary(iconId, label, path);
		item.setSummary(data[0]);
		item.setDetail(data[1]);
		v.add(item);

		// Item 7: AX Pro update
		label = app.getString(R.string.home_update_axpro);
		path = Constants.axproScheme;
		data = new String[1];
		data[0] = app.getString(R.string.home_update_axpro_desc);
		// The update entry uses a fixed drawable instead of a themed icon and sets no detail.
		item = new KTabItemSummary(R.drawable.ic_ax_pro, label, path);
		item.setSummary(data[0]);
		v.add(item);

		// create the item array
		items = new KTabItemSummary[v.size()];
		v.toArray(items);

		// send the list to the listener
		listener.setItems(items);
		// Records the theme these icons were resolved with.
		listener.setIconTheme(app.getPanelStateProvider().getIconColor());
		return true;
	}

	@Override
	public Boolean doInBackground(Void... args) {
		Boolean result = false;
		// The loading flag is set and cleared around the build here rather than in onPreExecute or
		// onPostExecute.
		listener.setLoading(true);
		result = loadHomeItems();
		listener.setLoading(false);
		return result;
	}
}
