/*
 * Deletes the chosen server records through the app's content provider, building one URI per
 * server by appending its getIp value to the ServerColumns content URI. doInBackground then looks
 * up the server-list manager in DirectoryRegistry by the CRC64 of the server scheme, resets its
 * timestamp and drops each entry from it. It returns false when no such manager is registered,
 * even though the rows were already deleted. onPostExecute reports the count, shows a toast and
 * refreshes the server list.
 */
package net.renvivel.androxplorer.fileTasks;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;

public class DeleteServersTask extends ProgressTask {

	public FileManager target;
	private ContentResolver cr;

	public DeleteServersTask(AndroXplorerApp application, FileManager target) {
		super(application);
		this.target = target;
		this.cr = application.getContentResolver();
		progressType = ProgressType.PROGRESS_DELETE_SERVERS;
	}

	private void deleteServers() {
		processedCount = 0;
		// Each entry is cast to SmbServer, so the list must hold only servers. The count covers
		// delete requests, not confirmed deleted rows.
		for (final FileEntry data : (List<FileEntry>) listeners) {
			processedCount++;
			SmbServer server = (SmbServer) data;
			deleteServer(server.getIp());
		}
	}

	private void deleteServer(String id) {
		// The delete call's row count is not checked.
		Uri uri = Uri.withAppendedPath(ServerColumns.contentUri, id);
		cr.delete(uri, null, null);
	}

	@Override
	public void finishTask() {
		// Only detaches listeners; no result or toast is reported on this path.
		detachListeners();
	}

	@Override
	public void onCancelled() {
	}

	public Boolean doInBackground(Void... params) {
		deleteServers();
		long key = Crc64.computeCrc64(Constants.serverScheme);
		FileManager fs = DirectoryRegistry.find(key);
		if (fs != null) {
			fs.setTimestamp(-1L);
			for (final FileEntry data : (List<FileEntry>) listeners) {
				fs.removeEntry(data);
			}
			return true;
		}
		return false;
	}

	public void onPostExecute(Boolean result) {
		detachListeners();
		BrowserListener browserListener = getProgressListener();
		if (browserListener != null) {
			browserListener.onLoadComplete(Constants.serverScheme, processedCount, result.booleanValue());
			if (processedCount > 0) {
				String message = application.getResources().getQuantityString(
						R.plurals.menu_deleted_items, processedCount,
						processedCount);
				showToast(message);
			}
			AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) application
					.getBackgroundContext();
			if (activity != null) {
				// Reloads the server scheme listing so the removed entries disappear from view.
				activity.updateFileList(Constants.serverScheme, 0, true);
			}
		}
	}

	public void onProgressUpdate(Integer... progress) {
	}

	@Override
	public Object doInBackground(Object... arg0) {
		return this.doInBackground((Void[]) arg0);
	}

	@Override
	public void onPostExecute(Object result) {
		this.onPostExecute((Boolean) result);
	}

	@Override
	public void tickProgress() {
	}

	@Override
	public void onProgressUpdate(Object... progress) {
		this.onProgressUpdate((Integer[]) progress);
	}
}
