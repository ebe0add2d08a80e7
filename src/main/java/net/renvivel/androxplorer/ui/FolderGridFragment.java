/*
 * Displays one page of folder contents in a GridView and turns taps into navigation, selection or
 * file launching. Each instance gets a folder id from newInstance, and the shared panel state in
 * the application object decides which page is active, which path is current and which FileManager
 * supplies the entries. onActivityCreated must run before anything else uses app: it builds the
 * adapter in setupGrid and starts the first loadFolder, whose results come back through the
 * BrowserListener callbacks that switch between spinner and grid. Short taps either toggle
 * selection or go through onItemSelected, which dispatches by FileManager and entry type to folder
 * loading, app launch or openFile.
 */
package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.provider.AssociateColumns;
import net.renvivel.androxplorer.services.AXStreamService;
import net.renvivel.androxplorer.fileops.AppEntry;
import net.renvivel.androxplorer.fileops.BookmarkItem;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.fileops.FolderActions;
import net.renvivel.androxplorer.fileops.HomeSource;
import net.renvivel.androxplorer.fileops.SearchItem;
import net.renvivel.androxplorer.fileops.ShareSource;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.ui.ToastHelper;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.UriUtils;

public class FolderGridFragment extends Fragment implements OnTouchListener,
		OnItemClickListener, OnItemLongClickListener, BrowserListener {

	/**
	 * Copied from loadFolder's clearCache flag and cleared in onLoadComplete; while true, the next
	 * matching load result always hides the spinner and redraws.
	 */
	protected boolean needsRefresh = false;
	private View loadingSpinner;
	/**
	 * Page index given to newInstance; keys this page's column count, selection count and folder
	 * state, and loadFolder only acts when it equals the panel's current folder id.
	 */
	private int folderId;
	private GridView folderGrid;
	private ViewGroup rootView;
	private ThumbnailAdapter adapter;
	private boolean reloadPending = false;
	private AndroXplorerApp app;
	/**
	 * More than one column means auto-fit with a fixed column width: exactly 2 uses the large
	 * width resources, any higher count the xlarge ones, each with a landscape variant chosen by
	 * the current orientation.
	 */
	private void updateColumns() {
		if (getNumColumns() > 1) {
			folderGrid.setNumColumns(GridView.AUTO_FIT);
			int itemWidth = (getNumColumns() == 2) ? 
					(DeviceUtils.isLandscape(getActivity())? 
							(int) getActivity().getResources().getDimension(
									R.dimen.column_width_large_landscape)
							: (int) getActivity().getResources().getDimension(
									R.dimen.column_width_large))
							: (DeviceUtils.isLandscape(getActivity())? 
							(int) getActivity().getResources().getDimension(
									R.dimen.column_width_xlarge_landscape)
							: (int) getActivity().getResources().getDimension(
									R.dimen.column_width_xlarge)) ;
			folderGrid.setColumnWidth(itemWidth) ;
		} else {
			folderGrid.setNumColumns(0);
		}
	}

	/**
	 * Only acts on MIME types containing "text/" on non-SMB paths; any other type returns without
	 * feedback.
	 */
	private void previewTextFile(String path, String mime) {
		if (mime != null && mime.length() > 0 && mime.contains("text/")) {
			if (!FileUtils.isSmbPath(path)) {
				ExplorerFile eFile = new ExplorerFile(path);

				boolean exists = (eFile.exists()) ? true : false;
				// Files up to 1048576 bytes (1 MiB) open in the activity's editor; a missing file
				// or a larger one gets a toast naming the problem instead.
				if (exists && eFile.length2() <= 1048576L) {
					((AndroXplorerHomeActivity)getActivity()).editFile(path);
				} else {
					String strToast = "";
					if (!exists)
						strToast = app
								.getString(R.string.error_file_doesnt_exist,
										path);
					else
						strToast = app.getString(R.string.error_exceed_limit,
								FileUtils
										.formatSize(
												1048576L,
												"B"));
					ToastHelper.forContext(app.getBackgroundContext()).show(
							strToast, Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * The entry whose package name matches this app's own package string, ignoring case, is never
	 * launched; any other is started through its launcher activity as a new task.
	 */
	private void launchApp(AppEntry appEntry) {
		if (appEntry.getPackageName().compareToIgnoreCase("net.renvivel.androxplorer") != 0) {
			try {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.setComponent(new ComponentName(appEntry.getPackageName(),
						appEntry.getActivityName()));
				getActivity().startActivity(i);
				if (app.getPanelStateProvider().isAnimationEnabled())
					getActivity().overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (Exception x) {
				// Any failure while starting the activity, not only a missing one, ends in the
				// same short toast.
				String toastText = getString(R.string.no_activity_found);
				ToastHelper.forContext(getActivity()).show(toastText,
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Search-source entries are matched by exact path against three fixed URLs; a path matching
	 * none of them, or a null entry, does nothing.
	 */
	private void handleSpecialItem(FileManager fileManager, int position) {
		FileEntry entry = fileManager.getEntry(position);
		if (entry != null) {
			String path = entry.getPath();
			if (path.equals(Constants.backupUrl)) {
				((AndroXplorerHomeActivity) getActivity()).showBackup();
			} else if (path.equals(Constants.restoreUrl)) {
				((AndroXplorerHomeActivity) getActivity()).showRestore();
			} else if (path.equals(Constants.infoUrl)) {
				((AndroXplorerHomeActivity) getActivity()).showSystemInfo();
			}
		}

	}

	/**
	 * Chooses one of four routes in order: hand the file back to the activity held as app context,
	 * stream an SMB file, open through a stored MIME association, or fall back to the activity's
	 * open-as prompt when the MIME type is null or empty.
	 */
	private void openFile(String path , String mime) {
		Intent i;
		Uri ud;	
		// When an activity is held as app context, a local file is returned to it as an
		// ACTION_VIEW result and both that activity and this one finish.
		if (this.app.getAppContext() != null && !FileUtils.isSmbPath(path)) {
			File file = new File(path);
			i = new Intent(Intent.ACTION_VIEW);		
			i.setDataAndType(Uri.fromFile(file), mime);
			((Activity) this.app.getAppContext()).setResult(Activity.RESULT_OK, i);
			// close activity, job's done
			((Activity) this.app.getAppContext()).finish();
			// Clearing the held context makes later opens skip this branch.
			this.app.setAppContext(null);
			getActivity().finish();
		} else if (FileUtils.isSmbPath(path)) {
			// From a network share only audio, video or FLAC types can be opened; anything else
			// gets the cannot-execute toast.
			if (mime.startsWith("audio/") || mime.startsWith("video")
					|| isFlacMime(mime)) {
				// Every FLAC variant is reported to the player as "audio/x-flac".
				String streamMime = isFlacMime(mime) ? "audio/x-flac" : mime;
				getActivity().startService(
						new Intent(getActivity(), AXStreamService.class));
				i = new Intent(Intent.ACTION_VIEW);
				Uri sUri = Uri.parse(path);
				
				// the network file is streamed through the local stream service
				ud = Uri.parse("http://127.0.0.1:5322/" +
						Uri.encode(UriUtils.replaceUserInfo(sUri, null)
								.toString()));
				
				// AXStreamService.getStreamFor gets the original URI with its user info intact,
				// while the player's URL carries the encoded copy whose user info was replaced.
				AXStreamService.getStreamFor(sUri);
				i.setDataAndType(ud, streamMime);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				try {
					getActivity().startActivity(i);
				} catch (ActivityNotFoundException x) {
					String toastText = getString(R.string.no_activity_found);
					ToastHelper.forContext(getActivity()).show(toastText,
							Toast.LENGTH_SHORT);
				} catch (Exception shareEx) {
				}
			} else {
				String toastText = getActivity().getString(
						R.string.network_cant_execute);
				ToastHelper.forContext(getActivity()).show(toastText,
						Toast.LENGTH_SHORT);
			}
		} else if (mime != null && mime.length() != 0) {
			// The CRC-64 hex of the MIME type names the association row in the content provider,
			// so each MIME type maps to one lookup URI.
			String archiveName = Crc64.crc64Hex(mime);

			Uri assocUri = Uri.withAppendedPath(AssociateColumns.contentUri,
					archiveName);
			String[] projection = { "associate_id",
					"associate_package",
					"associate_mimetype" };
			Cursor cursor = app.getBackgroundContext().getContentResolver()
					.query(assocUri, projection, null, null, null);

			boolean cursorHasData = false;
			boolean setAsDefault = false;
			if (cursor != null) {
				// Exactly one association row marks it as the default; a null cursor leaves both
				// flags false and falls through to the default app.
				setAsDefault = (cursor.getCount() == 1);
				cursorHasData = cursor.moveToFirst();
			}
			if (cursorHasData) {
				String assignedPackage = cursor.getString(cursor
						.getColumnIndex("associate_package"));
				cursor.close();
				// This app's own package, or a sole association for a path that archiveType counts
				// as an archive, routes to previewTextFile, which still does nothing unless the
				// MIME type contains "text/".
				if (assignedPackage.equalsIgnoreCase("net.renvivel.androxplorer")
						|| (setAsDefault
								&& MimeTypeHelper.archiveType(
										path, "") > 0)) {
					previewTextFile(path, mime);
					return;
				}

				PackageManager pm = app.getBackgroundContext()
						.getPackageManager();
				i = new Intent(Intent.ACTION_VIEW);
				i.setType(mime);
				List<ResolveInfo> list = pm.queryIntentActivities(i,
						PackageManager.MATCH_DEFAULT_ONLY);
				if (list != null) {
					ResolveInfo target = null;
					// Searches the activities that can view this MIME type for the associated
					// package; the first match wins.
					for (int j = 0; j < list.size(); j++) {
						ResolveInfo resolve = list.get(j);
						if (resolve.activityInfo.packageName
								.equals(assignedPackage)) {
							target = resolve;
							break;
						}
					}
					// If the associated package no longer offers a matching viewer, the system's
					// default handling is used.
					if (target == null) {
						openWithDefaultApp(path, mime);
						return;
					} else {
						Intent intent = pm
								.getLaunchIntentForPackage(assignedPackage);
						// packages without a launcher activity have no launch intent
						if (intent == null)
							intent = new Intent();
						// An explicit class name pins the intent to the matched activity even when
						// the launch intent pointed elsewhere.
						intent.setClassName(assignedPackage,
								target.activityInfo.name);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						File file = new File(path);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), mime);
						// From API level 9 only NEW_TASK is set; older levels also add SINGLE_TOP.
						if (Build.VERSION.SDK_INT >= 9) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						} else {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						}

						try {
							getActivity().startActivity(intent);
							if (app.getPanelStateProvider().isAnimationEnabled())
								getActivity().overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
						} catch (ActivityNotFoundException x) {
							// A failed FLAC launch gets a second try as audio/x-flac before any
							// toast.
							if (isFlacMime(mime)) {
								playFlacStream(path);
							} else {
								String toastText = getString(R.string.no_activity_found);
								ToastHelper.forContext(getActivity()).show(
										toastText, Toast.LENGTH_SHORT);
							}
						}
					}
				} else
					openWithDefaultApp(path, mime);
			} else {
				// Reached with a null cursor or one with no rows; the cursor is closed only if it
				// exists.
				if (cursor != null)
					cursor.close();
				openWithDefaultApp(path, mime);
			}
		} else {
			((AndroXplorerHomeActivity)getActivity()).openFileAs(path);
		}
	}

	/**
	 * The id stored under "id" is read back in onCreate as folderId.
	 */
	static FolderGridFragment newInstance(int id) {
		FolderGridFragment f = new FolderGridFragment();

		Bundle args = new Bundle();
		args.putInt("id", id);
		f.setArguments(args);

		return f;
	}

	/**
	 * Lets the system pick a viewer for the file URI and MIME type, using the same API-level flag
	 * rule as the association branch.
	 */
	private void openWithDefaultApp(String path, String mime) {
		Intent i;
		File file = new File(path);
		i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(file), mime);
		if (Build.VERSION.SDK_INT >= 9) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		try {
			getActivity().startActivity(i);
			if (app.getPanelStateProvider().isAnimationEnabled())
				getActivity().overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
		} catch (ActivityNotFoundException x) {
			// With a null MIME type a failed launch ends silently; FLAC types get the
			// playFlacStream retry, all others a toast.
			if (mime != null) {
				if (isFlacMime(mime)) {
					playFlacStream(path);
				} else {
					String toastText = getString(R.string.no_activity_found);
					ToastHelper toast = ToastHelper
							.forContext(getActivity());
					if (toast != null)
						toast.show(
								toastText,
								Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Fixes the type to "audio/x-flac" for a local file URI and launches through the fragment
	 * rather than the activity; no handler means a toast.
	 */
	private void playFlacStream(String path) {
		Intent intent;
		File file = new File(path);
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "audio/x-flac");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException x) {
			String toastText = getString(R.string.no_activity_found);
			ToastHelper toast = ToastHelper
					.forContext(getActivity());
			if (toast != null)
				toast.show(toastText,
						Toast.LENGTH_SHORT);
		}
	}

	/**
	 * True for any type containing "x-flac", such as "audio/x-flac" or "application/x-flac".
	 */
	private boolean isFlacMime(String mime) {
		return mime.equals("application/x-flac") || mime.contains("x-flac");
	}

	/**
	 * Column count is stored per folder id in the panel state provider, so each page can keep its
	 * own layout.
	 */
	public int getNumColumns() {
		return app.getPanelStateProvider().getColumnCount(folderId);
	}

	public boolean isFolderViewEnabled() {
		return app.getPanelStateProvider().isGridEnabled();
	}

	/**
	 * Applies the bottom-line flag, grid columns and adapter view mode before notifying, so the
	 * rebuilt cells use the new mode.
	 */
	public void applyViewMode() {
		adapter.setBottomLineVisible(isFolderViewEnabled());
		updateColumns() ;
		adapter.setViewMode(getNumColumns());
		adapter.notifyDataSetChanged();
		folderGrid.invalidate();
	}

	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only redraws the adapter; it does not reload the folder.
	 */
	public void refreshCurrentPage() {
		notifyDataChanged();
	}

	public void reload(boolean clearCache) {
		loadFolder(clearCache);
	}

	/**
	 * Shows the grid and, when scroll is true, moves to the stored position.
	 */
	public void setFocus(boolean scroll) {
		hideLoading(scroll);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.foldergridview, null);
		loadingSpinner = rootView.findViewById(R.id.loading_spinner);
		folderGrid = (GridView) rootView.findViewById(R.id.foldergrid);
		return rootView;
	}

	/**
	 * Needs folderGrid from onCreateView and folderId from onCreate; the adapter is bound to this
	 * page's folder id.
	 */
	public void setupGrid() {
		adapter = new ThumbnailAdapter(getActivity(), folderId);
		folderGrid.setOnItemClickListener(this);
		folderGrid.setOnItemLongClickListener(this);
		folderGrid.setOnTouchListener(this);
		folderGrid.setCacheColorHint(0);
		folderGrid.setScrollingCacheEnabled(false);
		// Overscroll is turned off only where DeviceUtils reports support for it.
		if (DeviceUtils.supportsOverScroll())
			folderGrid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		folderGrid.setAdapter(adapter);
	}

	/**
	 * Forwards the selection count and position to the activity so it can update its selection
	 * display.
	 */
	public void onColumnAction(int selected, int scrollTo) {
		((AndroXplorerHomeActivity)getActivity()).updateSelectionCount(selected,scrollTo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the page falls back to folder id 1.
		folderId = (getArguments() != null) ? getArguments().getInt("id") : 1;
	}

	@Override
	public void onPathSelected(String path) {

	}

	@Override
	public void onLoadComplete(String path, int count, boolean restore) {
		// Reverses the setActionsEnabled(true) call made by showLoading once a load finishes.
		if (getActivity() != null)
			((AndroXplorerHomeActivity)getActivity()).setActionsEnabled(false);
		// Results for a path other than the current one are ignored, so stale loads never touch
		// the grid.
		if (path.equals(app.getPanelState().getCurrentPath())) {
			boolean update = false;
			// A non-zero count that differs from the adapter forces a redraw: count 10 with 8
			// adapter items sets update.
			if (count != 0) {
				update = (adapter.getCount() != count);
			}
			// Restores, count changes, an empty adapter, pending refreshes and empty results all
			// reveal the grid; restores keep the scroll position.
			if (restore || update || adapter.getCount() == 0 || needsRefresh
					|| count == 0) {
				hideLoading(!restore);
			}
			needsRefresh = false;
			if (getActivity() != null){
				((AndroXplorerHomeActivity)getActivity()).refreshPages();
				((AndroXplorerHomeActivity)getActivity()).setPathLabel(null);
				
			}
				
		}
	}

	@Override
	public void onLoadProgress(String path, int[] progress) {
		
		
	}

	
	/**
	 * Only the page whose folder id is the panel's current folder loads; every page returns early
	 * until app is set in onActivityCreated. clearCache is kept in needsRefresh for
	 * onLoadComplete.
	 */
	public void loadFolder(boolean clearCache) {
		if(app != null && app.getPanelState().getCurrentFolderId() == folderId){
			// Remembered so onLoadComplete knows a forced reload is in progress.
			needsRefresh = clearCache;
			adapter.setBottomLineVisible(isFolderViewEnabled());
			updateColumns();
			adapter.setViewMode(getNumColumns());
			String path = app.getPanelState().getCurrentPath();
			// The external-root alias is replaced by the real external storage directory before
			// loading.
			if (FileUtils.isSameAsExternalRoot(path)) {
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			}
			// Loading runs through the panel state, which reports back through this page's
			// BrowserListener callbacks.
			app.getPanelState().loadPath(path, folderId,reloadPending);
			if(getActivity() != null){
				((AndroXplorerHomeActivity)getActivity()).updateActionBar();	
				((AndroXplorerHomeActivity)getActivity()).updateTitleIcon(folderId);
			}
		}	
			
	}

	public void clearSelection() {

	}

	@Override
	public void showLoading(String path) {
		// Only the current path shows the spinner and enables the activity's actions; other paths
		// are ignored.
		if (path.equals(app.getPanelState().getCurrentPath())){
			showLoading();
			if (getActivity() != null)
				((AndroXplorerHomeActivity)getActivity()).setActionsEnabled(true);
		}

	}

	/**
	 * Swaps the grid for the spinner; INVISIBLE keeps the grid's layout space.
	 */
	public void showLoading() {
		loadingSpinner.setVisibility(View.VISIBLE);
		folderGrid.setVisibility(View.INVISIBLE);
		rootView.invalidate();
	}

	@Override
	public void onItemAdded(String path) {
		((AndroXplorerHomeActivity)getActivity()).openProgressManager();
	}

	/**
	 * Handles a tap outside selection mode, branching first on the source type and then on the
	 * entry type.
	 */
	public void onItemSelected(int position) {
		((AndroXplorerHomeActivity)getActivity()).dismissOverlaysIfOpen();
		FileManager fileManager = app.getPanelState().getFileManager();
        if (fileManager != null) {
              // special treatment
              if (fileManager instanceof ShareSource){
                    // Share sources stop their loading and then continue with normal item
                    // handling.
                    fileManager.cancelLoading(app);
              }else if (fileManager instanceof HomeSource) {
                    // Home-source taps select the item and open its properties instead of
                    // navigating.
                    onItemLongSelected(position);
                    ((AndroXplorerHomeActivity)getActivity()).showProperties();
                    return;
              } else if (fileManager instanceof SearchItem) {
                    handleSpecialItem(fileManager,position);
                    return;
              }
              // set current folder id.
              fileManager.setFolderState(folderId, -1);
              // check selected fileEntry
              FileEntry fileEntry = fileManager.getEntry(position);
              if (fileEntry != null) {
            	    
                    // An entry whose path equals the axpro scheme opens the pro market page.
                    if (fileEntry.getPath().equals(Constants.axproScheme)) 
						((AndroXplorerHomeActivity)getActivity()).openProMarket();
                    else if (fileEntry instanceof SmbServer) {
						// Server entries are browsed only while Wi-Fi is enabled; the server URL
						// becomes the current path and is reloaded with the cache cleared.
						WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
						if (wifiManager != null && wifiManager.isWifiEnabled()) {
							String url = ((SmbServer) fileEntry).getUrl();
							app.getPanelState().setCurrentPath(url);
							loadFolder(true);
						} else {
							String toastText = getString(R.string.network_wifi_not_found);
							ToastHelper.forContext(getActivity()).show(toastText, Toast.LENGTH_SHORT);
						}
                    } else if (fileEntry instanceof AppEntry) 
						launchApp((AppEntry) fileEntry);
                    else {
                          // Non-local entries other than the external root are opened as files
                          // instead of browsed.
                          String path = fileEntry.getPath();
                          // some file manager not local
                          if (!fileEntry.isLocal()
                                        && !FileUtils.isSameAsExternalRoot(path)) {
                                openFile(path, fileEntry.getMimeType());
                          } else {
                                // set current folder view state.
                        	  if(fileManager instanceof BookmarkItem){
                        		  ((AndroXplorerHomeActivity)getActivity()).updatePathButton(null);
                      			    ((AndroXplorerHomeActivity)getActivity()).showBrowseBar();
                        	  }else{
                        		  // Records the tapped position as this page's folder state;
                        		  // bookmark sources update the path button and browse bar
                        		  // instead.
                        		  fileManager.setFolderState(folderId, position);
                        	  }
                              
                                // With the external root selected but storage not mounted, a toast
                                // is shown when the activity exists and nothing loads.
                                if (FileUtils.isSameAsExternalRoot(path)
											&& !Environment
															.getExternalStorageState()
															.equals(Environment.MEDIA_MOUNTED)) {
									if (getActivity() != null) {
										String toastText = getActivity().getString(R.string.sdcard_not_mounted);
										ToastHelper toast = ToastHelper
												.forContext(getActivity());
										if (toast != null)
											toast.show(toastText, Toast.LENGTH_SHORT);
										return;
                                         }
									return;
                                   }
                                   if (FileUtils.isSameAsExternalRoot(path)) {
                                         path = Environment
                                                      .getExternalStorageDirectory()
                                                      .getAbsolutePath();
                                   }
                                   // The new path is set before loadFolder, which reads it back
                                   // from the panel state.
                                   app.getPanelState().setCurrentPath(path);
                                   loadFolder(true);
                                   ((AndroXplorerHomeActivity)getActivity()).setPathLabel(path);
 									((AndroXplorerHomeActivity)getActivity()).updatePathButton(null);
                                   
                                   
                          }
                    }
              }
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets app before setupGrid and loadFolder, which both depend on it.
		this.app = (AndroXplorerApp) getActivity().getApplicationContext();
		setupGrid();
		loadFolder(false);
											
	}
	
	/**
	 * Reloads with the cache cleared only when the refreshed path is the current one.
	 */
	@Override
	public void refreshFolder(String path) {
		if (path.equals(app.getPanelState().getCurrentPath()))
			loadFolder(true);
	}

	
	/**
	 * Reverses showLoading and rebuilds the adapter's layout before the optional scroll and the
	 * final redraw.
	 */
	public void hideLoading(boolean scroll) {
		loadingSpinner.setVisibility(View.GONE);
		folderGrid.setVisibility(View.VISIBLE);
		rootView.invalidate();
		folderGrid.invalidate();
		adapter.inflateLayout();
		if (scroll)
			scrollToSelection();

		adapter.notifyDataSetChanged();
	}

	/**
	 * Enters selection mode at this position, resets the folder state to -1 and marks only the
	 * given item selected.
	 */
	public void selectItem(int position) {
		// start selection mode
		((AndroXplorerHomeActivity)getActivity()).enterSelectionMode(position);
		FileManager fileManager = app.getPanelState().getFileManager();

		// select long pressed item.
		fileManager.setFolderState(folderId, -1);
		fileManager.setSelected(position, true);

		// refresh
		adapter.notifyDataSetChanged();
	}

	
	@Override
	public void onDataChanged(String fileID) {
			notifyDataChanged();
	}

	/**
	 * Starts selection mode with this one item and reports a count of 1 to the activity.
	 */
	public void onItemLongSelected(int position) {
            	((AndroXplorerHomeActivity)getActivity()).setSelectionMode(true);
                selectItem(position);
                onColumnAction(1,position);
	}

	
	@Override
	public void onItemDeleted(String path) {
		// Deletion in the current folder reveals the grid without scrolling.
		if (path.equals(app.getPanelState().getCurrentPath())) {
			hideLoading(false);
		}
	}

	/**
	 * Keeps the given path on the panel's path stack, then switches the current path to the search
	 * scheme and loads it on this page.
	 */
	public void navigateToPath(String path) {
		if (app.getPanelState().getFileManager() instanceof FolderActions)
			app.getPanelState().getFileManager().clearSelection();

		app.getPanelState().pushPath(path);
		// The search scheme's CRC-64 is registered before loading so the registry knows that
		// directory key.
		DirectoryRegistry.register(Crc64.computeCrc64(Constants.searchScheme));
		app.getPanelState().setCurrentPath(Constants.searchScheme);
		((AndroXplorerHomeActivity)getActivity()).setPathLabel(Constants.searchScheme);
		app.getPanelState().loadPath(Constants.searchScheme, folderId, false);
		((AndroXplorerHomeActivity)getActivity()).updateActionBar();
	}

	/**
	 * In selection mode a tap toggles the item; otherwise it goes to onItemSelected.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        FileManager fileManager = app.getPanelState().getFileManager();
        if (fileManager != null) {
              // special treatment
              if (fileManager instanceof ShareSource) {
                    fileManager.cancelLoading(app);
              }
              if (((AndroXplorerHomeActivity)getActivity()).isSelectionMode()) {
                    // selection mode
                    fileManager.toggleSelection(position);

                    // refresh
                    adapter.notifyDataSetChanged();

                    int selectionCount = app.getPanelState().getSelectedCount(folderId);
                    // Deselecting the last item leaves selection mode; the count, even 0, is still
                    // reported with the position.
                    if (selectionCount == 0) {
                          ((AndroXplorerHomeActivity)getActivity()).setSelectionMode(false);
                          clearSelection();
                    }
                    onColumnAction(selectionCount,position);
              } else {
                    // normal mode
                    onItemSelected(position);
              }
        }
	}

	
	/**
	 * Returns true when the long press starts or changes a selection.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean consumed = false;
        FileManager fileManager = app.getPanelState().getFileManager();
        if (fileManager == null)
              return false;

        // special treatment
        if (fileManager instanceof ShareSource) {
              fileManager.cancelLoading(app);
        }
        // check
        if (fileManager instanceof BookmarkItem
                    || fileManager instanceof SearchItem) {
              // Bookmark and search sources do not support selection, so the long press is not
              // consumed.
              return false;
        }

        if (((AndroXplorerHomeActivity)getActivity()).isSelectionMode()) {
              // selection mode
              fileManager.toggleSelection(position);

              // refresh
              adapter.notifyDataSetChanged();

              int selectionCount = app.getPanelState().getSelectedCount(folderId);
              if (selectionCount == 0) {
                    ((AndroXplorerHomeActivity)getActivity()).setSelectionMode(false);
                    clearSelection();
              }
              onColumnAction(selectionCount,position);
              return true;
        }
        onItemLongSelected(position);
        consumed = true;
        return consumed;
	}

	/**
	 * Returning false lets the grid still handle the touch after popups close.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((AndroXplorerHomeActivity)getActivity()).closeAllPopups();
		return false;
	}

	/**
	 * Restores the grid to the position the FileManager stores for this folder id.
	 */
	public void scrollToSelection() {
		// get current page state
		FileManager fileManager = app.getPanelState().getFileManager();
		if (fileManager != null) {
			int position = fileManager.getPosition(folderId);
			int endIdx = fileManager.getItemCount() - 1;
			// Positions outside 0 to itemCount-1 are skipped: with 5 items, position 5 or the
			// reset value -1 leaves the grid as is.
			if (position >= 0 && position <= endIdx) {
				folderGrid.setSelection(position);
				folderGrid.requestFocusFromTouch();
				folderGrid.setSelection(position);
				folderGrid.setFocusableInTouchMode(false);
			}

		}
	}

}
