/*
 * Loads the saved server list from the server content provider into a FileManager, skipping the
 * query when the manager's copy is current. isStale compares the manager's timestamp with the
 * provider's current server id and its icon theme with the panel's. loadServers then turns each
 * row into an SmbServer, sorts them and stamps the manager with that id. onPostExecute and
 * onCancelled push the array, clear the loading flag and notify the home activity and the list
 * view.
 */
package net.renvivel.androxplorer.tasks;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Vector;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.c.FileComparator;
import net.renvivel.androxplorerbase.util.Constants;

public class ServerLoader extends BaseTask<Void, Void, Boolean> {
	private FileManager listener;
	private FileEntry[] items;
	private int sortMode;
	private boolean sortReverse;

	public ServerLoader(AndroXplorerApp app, FileManager loader) {
		super(app);
		listener = loader;
	}

	/**
	 * Stale when the manager's timestamp is below the current server id or its icon theme differs;
	 * e.g. timestamp 5 with current id 7 is stale, and after a load stamps 7 it is not, until the
	 * id or theme changes. A null listener or app means not stale.
	 */
	private boolean isStale() {
		boolean stale = false;

		if (listener != null && app != null) {
			long lastUpdate = listener.getLastModified();
			long serverId = ServerColumns.getCurrentServerId();
			if (lastUpdate < serverId) {
				stale = true;
			} else if (listener.getIconTheme().equals(app.getPanelStateProvider().getIconColor()) == false) {
				stale = true;
			}
		}
		return stale;
	}

	@Override
	public Boolean doInBackground(Void... args) {
		return loadServers();
	}

	public Boolean loadServers() {
		Boolean result = false;

		if (isStale()) {
			// publishProgress with no values just makes onProgressUpdate show the loading view for
			// the server scheme.
			publishProgress();
			listener.setLoading(true);
			listener.setSelection(0);

			Cursor c;
			ContentResolver resolver = this.app.getBackgroundContext().getContentResolver();
			String[] projection = { "server__id", "server_name", "server_user_name", "server_password", "server_path",
					"server_lastupdatetime", "server_domain", "server_anonymous"
			};
			c = resolver.query(ServerColumns.CONTENT_URI, projection, null, null, "server__id ASC");

			Vector<FileEntry> v = new Vector<FileEntry>();

			if (c != null) {

				if (c.moveToFirst()) {
					do {
						// Each row becomes an SmbServer carrying the icon for the current theme.
						int iconId = ThemedIconResolver.colorByName(FileIconType.AXTI_SERVERS, app.getPanelStateProvider().getIconColor());
						v.add(new SmbServer(c, iconId));
					} while (c.moveToNext());
				}

				c.close();
				// An empty table still stamps the timestamp, so it isn't queried again until the
				// id changes; result is false and items stays null.
				if (v.size() == 0) {
					listener.setTimestamp(ServerColumns.getCurrentServerId());
					listener.setLoading(false);
					result = false;
				} else {
					// create the result array
					items = new SmbServer[v.size()];
					v.toArray(items);
					// sort the servers list
					Arrays.sort(items, new FileComparator(sortMode, sortReverse));
					// set lastUpdate time on the listener
					listener.setTimestamp(ServerColumns.getCurrentServerId());
					listener.setLoading(false);

					result = true;
				}
			} else
				result = false;
		}
		return result;
	}

	@Override
	public void onProgressUpdate(Void... values) {
		BrowserListener view = getFileListView();
		if (view != null) {
			view.showLoading(Constants.serverScheme);
		}
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Boolean result) {
		// items is null when no load happened, so total is 0 then; the home activity is always
		// told success, while the view gets the real result.
		listener.setLoading(false);
		listener.setItems(items);

		int total = 0;
		if (items != null) total = items.length;

		AndroXplorerHomeActivity home = (AndroXplorerHomeActivity) app.getBackgroundContext();
		if (home != null) {
			home.updateFileList(Constants.serverScheme, total, true);
		}

		BrowserListener view = getFileListView();
		if (view != null) {
			// The icon theme is recorded only after a successful load and only when a view exists.
			if (result) listener.setIconTheme(app.getPanelStateProvider().getIconColor());
			view.onLoadComplete(Constants.serverScheme, total, result);
		}
	}

	@Override
	public void onCancelled() {
		// Mirrors onPostExecute but always reports failure to the view and leaves the stored icon
		// theme unchanged.
		listener.setLoading(false);
		listener.setItems(items);

		int total = 0;
		if (items != null) total = items.length;

		AndroXplorerHomeActivity home = (AndroXplorerHomeActivity) app.getBackgroundContext();
		if (home != null) {
			home.updateFileList(Constants.serverScheme, total, true);
		}

		BrowserListener view = getFileListView();
		if (view != null) {
			view.onLoadComplete(Constants.serverScheme, total, false);
		}
	}
}
