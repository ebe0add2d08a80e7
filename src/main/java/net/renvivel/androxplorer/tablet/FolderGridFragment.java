/*
 * Dashboard grid fragment. It shows the home scheme's entries through a DashboardGridAdapter, and
 * a tap makes the entry's path the current path in the home activity. loadContent starts the
 * registered home-scheme loader, or a new BookmarkItem when none is registered. onLoadComplete
 * refills the adapter from the registry. app is set in onActivityCreated, and refresh does nothing
 * until then. Most BrowserListener callbacks are empty here.
 */
package net.renvivel.androxplorer.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.BookmarkItem;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.Constants;

public class FolderGridFragment extends Fragment implements OnClickListener,
		OnLongClickListener, OnTouchListener, OnItemClickListener, OnItemLongClickListener, BrowserListener {

	private AndroXplorerApp app;
	private ViewGroup rootView;
	private GridView folderGrid;
	private View loadingSpinner;

	private DashboardGridAdapter adapter;

	public FolderGridFragment() {
	}

	private void setupGrid() {

		adapter = new DashboardGridAdapter(getActivity());

		folderGrid.setOnItemClickListener(this);
		folderGrid.setOnItemLongClickListener(this);
		folderGrid.setOnTouchListener(this);
		rootView.setOnTouchListener(this);

		folderGrid.setNumColumns(0);
		if (DeviceUtils.supportsOverScroll()) {
			folderGrid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		}

		folderGrid.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.foldergridview, null);

		loadingSpinner = rootView.findViewById(R.id.loading_spinner);
		folderGrid = (GridView) rootView.findViewById(R.id.foldergrid);
		return rootView;
	}

	public void loadContent() {
		FileManager dir = DirectoryRegistry.get(Crc64.computeCrc64(Constants.homeScheme));
		if (dir == null)
			dir = new BookmarkItem();
		dir.startLoading(app, false);
	}

	/**
	 * Called by the home activity when the dashboard is shown and when a list it shows has new
	 * data. The home scheme is loaded only while no loader is registered for it; otherwise the grid
	 * is refilled from the loaded entries, so a finished load that reports back here does not start
	 * another one.
	 */
	public void refresh() {
		// app is set in onActivityCreated; before that there is no grid to fill.
		if (app != null) {
			if (DirectoryRegistry.get(Crc64.computeCrc64(Constants.homeScheme)) == null) {
				loadContent();
			} else {
				onLoadComplete(Constants.homeScheme, 0, false);
			}
		}
	}

	/**
	 * Called by the home activity when an entry of the home scheme changed: the grid is refilled
	 * from the loaded entries without a new load.
	 */
	public void update(String path, int position, boolean refresh) {
		// The adapter does not exist before onActivityCreated, so updates arriving earlier are
		// dropped.
		if (adapter != null) {
			adapter.reload();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPathSelected(String path) {
	}

	@Override
	public void onLoadComplete(String path, int result, boolean reload) {
		// The path is not checked: any completed load shows the grid and makes the adapter read
		// the home scheme's entries again.
		loadingSpinner.setVisibility(View.GONE);
		folderGrid.setVisibility(View.VISIBLE);
		rootView.invalidate();
		folderGrid.invalidate();
		adapter.reload();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadProgress(String path, int[] progress) {
	}

	@Override
	public void showLoading(String removedItemPath) {
	}

	@Override
	public void onItemAdded(String addedItemPath) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// app must be set before setupGrid, and before refresh, which tests it.
		app = (AndroXplorerApp) getActivity().getApplicationContext();
		setupGrid();
	}

	@Override
	public void refreshFolder(String path) {
	}

	@Override
	public void onDataChanged(String path) {
	}

	@Override
	public void onItemDeleted(String path) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// Selection and popups are cleared before the tapped entry is acted on; nothing happens
		// while no home activity is registered.
		AndroXplorerHomeActivity mActivity = (AndroXplorerHomeActivity) app.getBackgroundContext();
		if (mActivity != null) {

			mActivity.resetSelection();
			mActivity.closeAllPopups();

			FileEntry b = (FileEntry) adapter.getItem(pos);
			if (b != null) {
				// The axpro scheme entry opens the market page; any other entry's path becomes the
				// current path, the workspace is rebuilt and the path label set to it.
				if (b.getPath().equals(Constants.axproScheme)) {
					mActivity.openProMarket();
				} else {
					app.getPanelState().setCurrentPath(b.getPath());
					mActivity.updateWorkspace(true);
					mActivity.setPathLabel((b.getPath()));
					mActivity.updatePathButton((String)null);
				}
			}

		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Any touch on the grid or root view closes the home activity's overlays; returning false
		// lets the grid still scroll and take clicks.
		AndroXplorerHomeActivity mActivity = (AndroXplorerHomeActivity) app.getBackgroundContext();

		if (mActivity != null) {
			mActivity.popAllOverlays();
		}

		return false;
	}
}
