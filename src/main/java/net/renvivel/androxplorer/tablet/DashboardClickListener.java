/*
 * Click handler for the action icon of a dashboard row. The icon's view id carries the row
 * position; that position selects the entry from the adapter, opens it through the home activity
 * and is saved as the home scheme's folder state.
 */
package net.renvivel.androxplorer.tablet;

import android.view.View;

import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.Constants;

class DashboardClickListener implements View.OnClickListener {

	final DashboardGridAdapter adapter;
	DashboardClickListener(DashboardGridAdapter Adapter) {
		adapter = Adapter;
	}
	@Override
	public void onClick(View v) {
		// the clicked view's id holds the item position
		int id = v.getId();
		// getItem returns null for an id outside the list, so a click on a view whose id is not a
		// row position does nothing.
		FileEntry b = (FileEntry) adapter.getItem(id);
		if (b != null) {
			AndroXplorerHomeActivity mActivity = (AndroXplorerHomeActivity)adapter.app.getBackgroundContext(); 
			if(mActivity != null){
				mActivity.openEntry(b,id);
			}
			FileManager dir = DirectoryRegistry.get(Crc64.computeCrc64(Constants.homeScheme));
			if(dir != null)
				dir.setFolderState(0,id);
		}
	}
}
