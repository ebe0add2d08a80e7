/*
 * Adds the selected entries as shortcuts in the background. For each entry it derives an id from
 * the CRC-64 of the entry's path, queries the shortcut provider for that id, and inserts a row
 * only when nothing comes back. When a FileManager is registered for the shortcut scheme, each new
 * row is also added to it as an ArchiveFile node. onPostExecute reports the count and refreshes
 * the shortcut folder after a normal run, and finishTask does the same after a cancellation.
 */
package net.renvivel.androxplorer.fileTasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.fileops.ArchiveFile;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.icons.FileIconResolver;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.provider.ShortcutColumns;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;

public class AddShortcutsTask extends ProgressTask {

	public AddShortcutsTask(AndroXplorerApp application) {
		super(application);
		// The base class picks the shortcut icon and the shortcuts label from this type.
		progressType = ProgressType.PROGRESS_ADD_SHORTCUTS;
	}

	@Override
	public void finishTask() {
		// Sets finished, which onPostExecute does not set.
		finished = true;
		detachListeners();
		if (processedCount > 0) {
			showToast(application.getResources().getQuantityString(
					R.plurals.menu_add_shortcuts, processedCount,
					processedCount));
		}
		BrowserListener progressListener = getProgressListener();
		if (progressListener != null) {
			progressListener.refreshFolder(Constants.shortcutScheme);
		}
	}

	/**
	 * Null entries are counted too; after detachListeners the list is empty, so no toast appears.
	 */
	public void showSelectionCount() {
		int entryCount = listeners.size();
		if (entryCount > 0) {
			showToast(application.getResources().getQuantityString(
					R.plurals.menu_select_items, entryCount, entryCount));
		}
	}

	/**
	 * Returns false, doing nothing, when there is no background context; otherwise returns true,
	 * even after a cancellation break.
	 */
	public Boolean insertShortcuts(Void... params) {
		processedCount = 0;
		Context rc = application.getBackgroundContext();
		if (rc == null) {
			return false;
		}
		ContentResolver cr = rc.getContentResolver();
		// The manager is looked up by the CRC-64 of the scheme and can be null; rows are still
		// inserted then, but no node is added.
		FileManager fm = DirectoryRegistry.findManager(Crc64
				.computeCrc64(Constants.shortcutScheme));

		for (Object entry : listeners) {
			if (entry == null) {
				continue;
			}
			// The count rises before the cancel check and the duplicate check, so it includes
			// entries that were already stored.
			processedCount++;
			long serverId = Crc64.computeCrc64(((FileEntry) entry).getPath());
			// The same decimal string is both the URI segment queried and the stored shortcut_id,
			// so a path added twice is inserted only once.
			String idVal = "" + serverId;
			if (isCancelled()) {
				break;
			}
			Cursor cursor = cr.query(Uri.withAppendedPath(
					ShortcutColumns.contentUri, idVal),
					new String[] { "shortcut_id" }, null, null,
					null);

			if (cursor != null) {
				// moveToFirst is true when the query found a row for this id, so the insert below
				// runs only for ids with no row.
				boolean isNotInDatabase = cursor.moveToFirst();
				cursor.close();
				if (!isNotInDatabase) {
					// add to db
					String srName = ((FileEntry) entry).getName();
					String srPath = ((FileEntry) entry).getPath();
					long srLastUp = ((FileEntry) entry).getLastModified();
					ContentValues values = new ContentValues();
					values.put("shortcut_id", idVal);
					values.put("shortcut_name", srName);
					values.put("shortcut_lastupdatetime", srLastUp);
					values.put("shortcut_path", srPath);
					cr.insert(ShortcutColumns.contentUri, values);
					if (fm != null) {
						int driveIcon = FileIconResolver.iconForEntry(
								new ExplorerFile(srPath, ""), application);
						ArchiveFile newNode = new ArchiveFile(driveIcon, fm,
								srName, srPath, srLastUp);
						String mimeType = MimeTypeHelper.getMimeType(srPath);
						newNode.setMimeType(mimeType);
						FileUtils.updateFileAction(newNode, mimeType,
								application.getBackgroundContext());
						fm.addItem(newNode, false);
					}
				}
			}
		}
		ShortcutColumns.setCurrentShortcutId(-1L);
		return true;
	}

	@Override
	public Object doInBackground(Object... params) {
		return insertShortcuts((Void[]) params);
	}

	/**
	 * The toast and the list update need a true result and at least one counted entry; the folder
	 * refresh runs regardless. The background context must be an AndroXplorerHomeActivity for the
	 * cast to succeed.
	 */
	public void onPostExecute(Boolean result) {
		detachListeners();
		if (result && processedCount > 0) {
			showToast(application.getResources().getQuantityString(
					R.plurals.menu_add_shortcuts, processedCount,
					processedCount));
			AndroXplorerHomeActivity mainView = (AndroXplorerHomeActivity) application
					.getBackgroundContext();
			if (mainView != null) {
				mainView.updateFileList(Constants.shortcutScheme,
						processedCount, true);
			}
		}
		BrowserListener progressListener = getProgressListener();
		if (progressListener != null) {
			progressListener.refreshFolder(Constants.shortcutScheme);
		}
	}

	@Override
	public void onPostExecute(Object result) {
		onPostExecute((Boolean) result);
	}

	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onProgressUpdate(Object... values) {
		onProgressUpdate((Integer[]) values);
	}

	@Override
	public void tickProgress() {
	}

}
