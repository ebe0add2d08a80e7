/*
 * Lists the panel's backup directory on a background thread, keeping only files whose path ends in
 * the backup extension, and passes the sorted array to a BatchListener. The directory is read once
 * in the constructor; doInBackground builds the FileItem array, and onPostExecute delivers it,
 * while onCancelled always delivers null with false.
 */
package net.renvivel.androxplorer.tasks;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.fileops.FileItem;
import net.renvivel.androxplorerbase.d.BatchListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.c.FileComparator;
import net.renvivel.androxplorerbase.util.Constants;

public class FileListLoader extends BaseTask<Void, Integer, Boolean> {
	private BatchListener listener;
	private FileEntry items[];
	private String path = "";

	public FileListLoader(AndroXplorerApp app, BatchListener listener) {
		super(app);
		this.listener = listener;
		this.path = app.getPanelStateProvider().getBackupDir();
	}

	@Override
	public Boolean doInBackground(Void... args) {
		Boolean result = false;
		File directory = new File(path);
		File[] files;
		files = directory.listFiles();
		// A null listing leaves items null and result false, which onPostExecute passes on
		// unchanged.
		if (files != null) {
			Vector<FileEntry> fileList = new Vector<FileEntry>();
			for (File file : files) {
				// Returning here means onCancelled, not onPostExecute, reports to the listener.
				if (isCancelled() == true) return false;
				if (file.getPath().endsWith(Constants.backupExtension) == false) continue;
				int defColor;
				// Every kept file gets the theme's default icon and is flagged as custom.
				defColor = ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT, app.getPanelStateProvider().getIconColor());
				FileItem item = new FileItem(file, defColor);
				item.setCustomIcon(true);
				fileList.add(item);
			}
			// Sorting uses a fixed mode 1, not reversed, regardless of the panel's sort settings.
			items = new FileItem[fileList.size()];
			fileList.toArray(items);
			// sort the folder
			Arrays.sort(items, new FileComparator(1, false));
			result = true;
		}
		return result;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Boolean result) {
		listener.onLoaded(items, result);
	}

	@Override
	public void onCancelled() {
		listener.onLoaded(null, false);
	}

}
