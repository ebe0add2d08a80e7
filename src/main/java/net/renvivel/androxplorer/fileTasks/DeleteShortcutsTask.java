/*
 * Deletes the stored shortcut for each selected entry through the app's ContentResolver on a
 * background thread, then reports the outcome. deleteSelected derives each shortcut id from the
 * CRC-64 of the entry path, deletes the matching provider row and drops the entry from the
 * attached panel. onPostExecute then tells the progress listener how many entries were processed,
 * shows a plural toast and asks the home activity to reload the shortcut list. The Object
 * overloads only cast their arguments and forward to the typed methods.
 */
package net.renvivel.androxplorer.fileTasks;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.provider.ShortcutColumns;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;

public class DeleteShortcutsTask extends ProgressTask {

	private ContentResolver resolver;
	public FileManager listener;

	public DeleteShortcutsTask(AndroXplorerApp context, FileManager panel) {
		super(context);
		listener = panel;
		resolver = application.getContentResolver();
		progressType = ProgressType.PROGRESS_DELETE_SHORTCUTS;
	}

	private void deleteSelected() {
		processedCount = 0;
		for (FileEntry entry : listeners) {
			// Concatenating with "" turns the long checksum into its decimal string, which is the
			// id form used in the shortcut URI. processedCount counts each entry tried, whatever
			// delete returns.
			deleteUri("" + Crc64.computeCrc64(entry.getPath())); //$NON-NLS-1$
			processedCount++;
			if (listener != null)
				listener.removeEntry(entry);
		}
		// Resetting the current shortcut id and the loading flag only happens when a panel is
		// attached.
		if (listener != null) {
			ShortcutColumns.setCurrentShortcutId(-1L);
			listener.setLoading(false);
		}
	}

	private void deleteUri(String shortcutId) {
		// secondaryText holds the id now being deleted, so progress output can show it.
		secondaryText = shortcutId;
		Uri uri = ShortcutColumns.getShortcutUri(shortcutId);
		resolver.delete(uri, null, null);
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void tickProgress() {
	}

	@Override
	public void onPreExecute() {
		return;
	}

	public Boolean doInBackground(Void... par) {
		deleteSelected();
		return true;
	}

	public void onProgressUpdate(Integer... values) {
	}

	public void onPostExecute(Boolean result) {
		// Listeners are detached before the results are reported.
		detachListeners();
		BrowserListener bl = getProgressListener();
		if (bl != null) {
			bl.onLoadComplete(Constants.shortcutScheme, processedCount, result);
			if (processedCount > 0) {
				Resources res = application.getResources();
				// processedCount is passed twice: once to pick the plural form and once as the
				// format argument, so 3 deletions give the plural text filled with 3.
				String message = res.getQuantityString(R.plurals.menu_deleted_items, processedCount, processedCount);
				showToast(message);
			}
			// The home activity is reached through the background context and may be null, in
			// which case no list reload is requested.
			AndroXplorerHomeActivity homeActivity = (AndroXplorerHomeActivity) application.getBackgroundContext();
			if (homeActivity != null)
				homeActivity.updateFileList(Constants.shortcutScheme, 0, true);
		}
	}

	@Override
	public Object doInBackground(Object... arg0) {
		// The cast succeeds only if the caller passed a Void array or null.
		return this.doInBackground((Void[]) arg0);
	}

	@Override
	public void onPostExecute(Object result) {
		this.onPostExecute((Boolean) result);
	}

	@Override
	public void onProgressUpdate(Object... progress) {
		this.onProgressUpdate((Integer[]) progress);
	}
}
