/*
 * Opens the system uninstall screen for each selected app by starting an ACTION_DELETE intent with
 * a package: URI, one activity per AppEntry in the listeners list. The task does not wait for the
 * user's choice, so processedCount and the deleted-items toast count requests, not removed apps.
 * onPostExecute then refreshes the apps listing.
 */
package net.renvivel.androxplorer.fileTasks;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.AppEntry;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Constants;

public class UninstallTask extends ProgressTask {

	public FileManager target;

	public UninstallTask(AndroXplorerApp application, FileManager target) {
		super(application);
		this.target = target;
		progressType = ProgressType.PROGRESS_DELETE;
	}

	// Hands the package over to the system uninstaller
	private void uninstallPackage(String packageName) {
		// Shows the package name as the progress detail line.
		secondaryText = packageName;
		Uri packageURI = Uri.parse("package:" + packageName);
		try {
			Intent uninstallIntent = new Intent(
					Intent.ACTION_DELETE, 
					packageURI);
			application.getBackgroundContext().startActivity(uninstallIntent);
		} catch (Exception e) {
		}
	}

	@Override
	public void finishTask() {
		detachListeners();
	}

	@Override
	public void onCancelled() {
	}

	public Boolean doInBackground(Void... params) {
		processedCount = 0;
		for (final FileEntry data : (List<FileEntry>) listeners) {
			processedCount++;
			// Each entry is cast to AppEntry, so the list must hold only apps.
			AppEntry app = (AppEntry) data;
			String packageName = app.getPackageName();
			uninstallPackage(packageName);
		}
		// Always true; the outcome of each uninstall is not known here.
		return true;
	}

	public void onPostExecute(Boolean result) {
		detachListeners();
		BrowserListener browserListener = getProgressListener();
		if (browserListener != null) {
			browserListener.onLoadComplete(Constants.appsScheme, processedCount, result.booleanValue());
			if (processedCount > 0) {
				String message = application.getResources().getQuantityString(
						R.plurals.menu_deleted_items, processedCount,
						processedCount);
				showToast(message);
			}
			
			AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity) application
					.getBackgroundContext();
			if (activity != null) {
				// Reloads the apps listing after the requests have been sent.
				activity.updateFileList(Constants.appsScheme, 0, true);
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
