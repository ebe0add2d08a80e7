/*
 * Loads the shortcut list as a background task. doInBackground queries the shortcut provider,
 * builds one entry per row and sorts the entries. onPostExecute then gives the array to the file
 * manager and reports the count to the home activity and the list view. The file manager's loading
 * flag is set while the query runs. It is cleared when the query fails, when reading finishes, and
 * in onCancelled.
 */
package net.renvivel.androxplorer.tasks;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Vector;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.fileops.ArchiveFile;
import net.renvivel.androxplorer.icons.FileIconResolver;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.provider.ShortcutColumns;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.c.FileComparator;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * Reads the saved shortcuts from the provider into ArchiveFile entries, sorted with the panel's
 * sort settings.
 */
public class ShortcutLoader extends BaseTask<Void, Void, Boolean> {
	private FileManager listener;
	private FileEntry[] items;

	public ShortcutLoader(AndroXplorerApp app, FileManager loader) {
		super(app);
		listener = loader;
	}

	@Override
	public Boolean doInBackground(Void... args) {
		// Publishing with no values makes onProgressUpdate show the loading state on the UI thread
		// before the query starts.
		publishProgress();
		listener.setLoading(true);
		// The panel index is read once, so the final sort uses the settings of the panel that was
		// current when loading began.
		int panel = app.getPanelState().getCurrentIndex();
		ContentResolver resolver = app.getBackgroundContext().getContentResolver();
		String[] projection = { "shortcut_id", "shortcut_name", "shortcut_path", "shortcut_lastupdatetime" };
		// Rows come in ascending id order; since Arrays.sort on objects is stable, entries the
		// comparator ranks equal keep that order.
		Cursor c = resolver.query(ShortcutColumns.contentUri, projection, null, null, "shortcut_id ASC");
		// A failed query leaves items null, so onPostExecute hands null to the file manager and
		// reports a count of 0 with result false.
		if (c == null) {
			listener.setLoading(false);
			return false;
		}
		Vector<FileEntry> v = new Vector<FileEntry>();
		if (c.moveToFirst()) {
			do {
				// Stopping here still closes the cursor; AsyncTask then calls onCancelled instead
				// of onPostExecute.
				if (isCancelled()) break;
				String name = c.getString(c.getColumnIndex("shortcut_name"));
				String path = c.getString(c.getColumnIndex("shortcut_path"));
				long lastUpdate = c.getLong(c.getColumnIndex("shortcut_lastupdatetime"));
				// The icon, MIME type and file action all come from the saved path, not from the
				// shortcut name.
				int icon = FileIconResolver.iconForEntry(new ExplorerFile(path, ""), app);
				ArchiveFile item = new ArchiveFile(icon, listener, name, path, lastUpdate);
				String mimeType = MimeTypeHelper.getMimeType(path);
				item.setMimeType(mimeType);
				FileUtils.updateFileAction(item, mimeType, app.getBackgroundContext());
				v.add(item);
			} while (c.moveToNext());
		}
		c.close();
		items = new ArchiveFile[v.size()];
		v.toArray(items);
		Arrays.sort(items, new FileComparator(app.getPanelStateProvider().getSortMode(panel),
				app.getPanelStateProvider().isSortReversed(panel)));
		listener.setLoading(false);
		return true;
	}

	@Override
	public void onProgressUpdate(Void... values) {
		BrowserListener view = getFileListView();
		if (view != null) {
			view.showLoading(Constants.shortcutScheme);
		}
	}

	@Override
	public void onPostExecute(Boolean result) {
		// Runs on the UI thread; items is null only when the cursor was null.
		listener.setItems(items);
		int total = items != null ? items.length : 0;
		AndroXplorerHomeActivity home = (AndroXplorerHomeActivity) app.getBackgroundContext();
		if (home != null) {
			home.updateFileList(Constants.shortcutScheme, total, true);
		}
		BrowserListener view = getFileListView();
		if (view != null) {
			view.onLoadComplete(Constants.shortcutScheme, total, result);
		}
	}

	@Override
	public void onCancelled() {
		listener.setLoading(false);
		BrowserListener view = getFileListView();
		if (view != null) {
			view.onItemDeleted(Constants.shortcutScheme);
		}
	}
}
