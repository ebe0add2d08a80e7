/*
 * Detail pane of the tablet dashboard. It shows the entries of the panel state's dashboard scheme
 * in a grid, under a header that names the scheme and leads back to the dashboard. reloadDashboard
 * reuses or creates the scheme's loader, starts it and shows the grid. BrowserListener callbacks
 * and the home activity's refresh and update calls act only when their path matches the current
 * dashboard scheme. Item clicks are dispatched by entry type to dashboard actions, app launches,
 * network servers or archives. The views are set in onCreateView and app in onActivityCreated, so
 * later methods need both to have run.
 */
package net.renvivel.androxplorer.tablet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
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
import android.widget.TextView;
import android.widget.Toast;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.AppEntry;
import net.renvivel.androxplorer.fileops.ArchiveFile;
import net.renvivel.androxplorer.fileops.BrowseLocation;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.HomeLocation;
import net.renvivel.androxplorer.fileops.SearchItem;
import net.renvivel.androxplorer.fileops.NetworkLocation;
import net.renvivel.androxplorer.fileops.ArchiveLocation;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.items.KTabItemSummary;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.ui.ToastHelper;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.Constants;

public class DashboardDetailFragment extends Fragment implements OnClickListener, OnLongClickListener, OnTouchListener,
		OnItemClickListener, OnItemLongClickListener, BrowserListener {

	/**
	 * Null until onActivityCreated; refresh and update test it to tell whether the grid and header
	 * exist yet.
	 */
	private AndroXplorerApp app;
	private ViewGroup rootView;
	private GridView folderGrid;
	private View loadingSpinner;

	private TextView dashboardButton;
	private TextView detailText;

	private TabletFileListAdapter adapter;

	public DashboardDetailFragment() {
	}

	private void setupGrid() {

		
		adapter = new TabletFileListAdapter(getActivity());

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
		// Inflated without a parent; the fragment manager attaches the returned view to its
		// container.
		rootView = (ViewGroup) inflater.inflate(R.layout.dashboard_detail_view, null);
		
		 
		loadingSpinner = rootView.findViewById(R.id.loading_spinner);
		folderGrid = (GridView) rootView.findViewById(R.id.foldergrid);
		dashboardButton = (TextView)rootView.findViewById(R.id.dashboard);
		detailText = (TextView)rootView.findViewById(R.id.dashboard_detail);
		return rootView;
	}

	private void launchActivity(AppEntry applicationInfo) {

		// The entry for this app's own package is not launched; a click on it does nothing.
		if (applicationInfo.getPackageName().compareToIgnoreCase("net.renvivel.androxplorer") != 0) {

			try {
				// Launcher intent aimed at the entry's package and activity; if starting it
				// throws, for example because no such activity exists, a short no-activity toast
				// is shown instead.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setComponent(new ComponentName(applicationInfo.getPackageName(), applicationInfo.getActivityName()));

				getActivity().startActivity(intent);
				if (app.getPanelStateProvider().isAnimationEnabled()) {
					getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			} catch (Exception e) {
				String message = getString(R.string.no_activity_found);
				ToastHelper.getInstance(getActivity()).show(message, Toast.LENGTH_SHORT);
			}
		}
	}

	private void handleDashboardItem(FileEntry dashItem) {
		if (dashItem != null) {

			String url = dashItem.getPath();
			// Only the backup, restore and info URLs lead anywhere; an entry with any other path
			// is ignored.
			if (url.equals(Constants.backupUrl)) {
				((AndroXplorerHomeActivity) getActivity()).showBackup();
			}
			else if (url.equals(Constants.restoreUrl)) {
				((AndroXplorerHomeActivity) getActivity()).showRestore();
			}
			else if (url.equals(Constants.infoUrl)) {
				((AndroXplorerHomeActivity) getActivity()).showSystemInfo();
			}
		}
	}

	/**
	 * Maps each of the four known schemes to a new location of its kind and returns null for any
	 * other path.
	 */
	private FileManager createLoader(String path) {
		BrowseLocation dir = null;
		if (path.equals(Constants.appsScheme)) {
			dir = new HomeLocation();
		} else if (path.equals(Constants.serverScheme)) {
			dir = new NetworkLocation();
		} else if (path.equals(Constants.shortcutScheme)) {
			dir = new ArchiveLocation();
		} else if (path.equals(Constants.systemScheme)) {
			dir = new SearchItem();
		}
		return dir;
	}
	
	
	/**
	 * Called on each reload, so the header text follows the current dashboard scheme.
	 */
	public void refreshHeader(){
		dashboardButton.setOnClickListener(this);
		String path = app.getPanelState().getDashboardScheme();
		detailText.setText(PathUtils.getDisplayName(path, app));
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

		// Loads for other paths are ignored. Before redrawing, the adapter's bottom line is set
		// from the grid-line preference.
		if (path.equals(app.getPanelState().getDashboardScheme())) {
			loadingSpinner.setVisibility(View.GONE);
			folderGrid.setVisibility(View.VISIBLE);
			rootView.invalidate();
			folderGrid.invalidate();
			adapter.setBottomLineVisible(isGridEnabled());
			adapter.inflateLayout();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadProgress(String path, int[] progress) {
		
	}

	/**
	 * Swaps the spinner for the grid and redraws it from the adapter's entries.
	 */
	public void showContent(boolean reload) {
		loadingSpinner.setVisibility(View.GONE);
		folderGrid.setVisibility(View.VISIBLE);
		rootView.invalidate();
		folderGrid.invalidate();
		adapter.inflateLayout();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showLoading(String removedItemPath) {
		// Only a loading signal for the current dashboard scheme shows the spinner; the home
		// activity's actions are enabled at the same time.
		if (removedItemPath.equals(app.getPanelState().getDashboardScheme())) {
			showLoading();
			((AndroXplorerHomeActivity) getActivity()).setActionsEnabled(true);
		}
	}

	public boolean isGridEnabled() {
		return app.getPanelStateProvider().isGridEnabled();
	}

	/**
	 * A loader already registered under the scheme's CRC-64 is reused, otherwise createLoader
	 * makes one. showContent runs right after startLoading, so the grid shows whatever entries
	 * exist until onLoadComplete redraws it.
	 */
	public void reloadDashboard() {
		String path = app.getPanelState().getDashboardScheme();
		FileManager dir = DirectoryRegistry.get(Crc64.computeCrc64(path));
		refreshHeader();
		if (dir == null)
			dir = createLoader(path);
		dir.startLoading(app, false);
		showContent(true);
	}

	@Override
	public void onItemAdded(String addedItemPath) {
	}

	/**
	 * Called by the home activity when this pane is shown: reloads the current dashboard scheme.
	 */
	public void refresh() {
		// Before onActivityCreated the grid and header views do not exist yet.
		if (app != null) {
			reloadDashboard();
		}
	}

	/**
	 * Called by the home activity when a list it shows has new data. Only the dashboard scheme
	 * shown here is redrawn from its loader's entries; nothing is loaded again.
	 */
	public void update(String path, int position, boolean refresh) {
		if (app != null && path.equals(app.getPanelState().getDashboardScheme())) {
			showContent(refresh);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// app must be set before setupGrid and refreshHeader, because refreshHeader reads the
		// panel state through it.
		app = (AndroXplorerApp) getActivity().getApplicationContext();
		setupGrid();
		refreshHeader();
	}

	@Override
	public void refreshFolder(String path) {
		// A folder refresh for the current scheme starts a full reload; refreshes for other paths
		// are ignored.
		if (path.equals(app.getPanelState().getDashboardScheme())) {
			reloadDashboard();
		}
	}

	@Override
	public void onDataChanged(String path) {
		// Redraws for any path, without checking the dashboard scheme.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemDeleted(String path) {
		// A deletion under the current scheme only redraws, without loading again.
		if (path.equals(app.getPanelState().getDashboardScheme())) {
			showContent(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the dashboard label is handled; it returns the home activity to the dashboard view.
		switch(v.getId()){
		case R.id.dashboard:
			AndroXplorerHomeActivity mActivity = (AndroXplorerHomeActivity) app.getBackgroundContext();
			if (mActivity != null) {
				mActivity.showDashboard();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// The entry's type decides the action, and nothing happens without a registered home
		// activity or for entries of any other type.
		FileEntry b = (FileEntry) adapter.getItem(pos);
		if (b != null) {

			AndroXplorerHomeActivity mActivity = (AndroXplorerHomeActivity) app.getBackgroundContext();
			if (mActivity != null) {

				if (b instanceof KTabItemSummary) {
					handleDashboardItem(b);
				} else if (b instanceof AppEntry) {
					launchActivity((AppEntry) b);
				} else if (b instanceof SmbServer) {
					// A server opens only while Wi-Fi is on: its URL becomes the current path and
					// the workspace is rebuilt. With Wi-Fi off, or no Wi-Fi service, a toast is
					// shown.
					WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
					if (wifiManager != null && wifiManager.isWifiEnabled()) {
						String url = ((SmbServer) b).getUrl();
						app.getPanelState().setCurrentPath(url);
						mActivity.updateWorkspace(true);
					} else {
						String message = getString(R.string.network_wifi_not_found);
						ToastHelper.getInstance(getActivity()).show(message, Toast.LENGTH_SHORT);
					}
				}

				else if (b instanceof ArchiveFile) {
					// The archive's path becomes the current path, and the workspace, path label
					// and path button are updated to it.
					String url = b.getPath();
					app.getPanelState().setCurrentPath(url);
					mActivity.updateWorkspace(true);
					mActivity.setPathLabel(url);
					mActivity.updatePathButton((String)null);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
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

	public void showLoading() {
		loadingSpinner.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the grid's space in the layout while the spinner shows.
		folderGrid.setVisibility(View.INVISIBLE);
		rootView.invalidate();
	}
}
