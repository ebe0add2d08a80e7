/*
 * Home screen of a file browser. It hosts a pager of folder pages, one per panel index; on layouts
 * that have them it also shows a dashboard and preview column and a detail popup with breadcrumbs.
 * Shared state lives in the application object: getPanelState() holds the current path, panel
 * index, FileManager and pending task, and getPanelStateProvider() holds preferences such as sort,
 * theme and animation. Menu items, action-bar clicks and context actions all act on the current
 * FileManager, then reload the current page fragment, which is looked up by its pager tag. Dialogs
 * pass a fragment to showPopup only when DeviceUtils.canSplitView is true, and findFragmentEntry
 * maps popup activity names to fragments in the detail container. The slide-out panel controllers
 * exist only after onPostCreate, so anything that touches leftSpinner or rightSpinner must run
 * after it.
 */
package net.renvivel.androxplorer;

import android.app.FragmentBreadCrumbs;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import net.renvivel.androxplorer.fileops.AppEntry;
import net.renvivel.androxplorer.fileops.ArchiveLocation;
import net.renvivel.androxplorer.fileops.BookmarkItem;
import net.renvivel.androxplorer.fileops.FolderActions;
import net.renvivel.androxplorer.fileops.FolderPanelController;
import net.renvivel.androxplorer.fileops.HomeLocation;
import net.renvivel.androxplorer.fileops.HomeSource;
import net.renvivel.androxplorer.fileops.LeftPanelController;
import net.renvivel.androxplorer.fileops.NetworkLocation;
import net.renvivel.androxplorer.fileops.RecycleLocation;
import net.renvivel.androxplorer.fileops.RightPanelController;
import net.renvivel.androxplorer.fileops.SearchItem;
import net.renvivel.androxplorer.fileops.ShareSource;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.phone.AXAboutUsActivity;
import net.renvivel.androxplorer.phone.AXAlertActivity;
import net.renvivel.androxplorer.phone.AXAppsSelectionActivity;
import net.renvivel.androxplorer.phone.AXCreateNewActivity;
import net.renvivel.androxplorer.phone.AXDeleteWarningActivity;
import net.renvivel.androxplorer.phone.AXOpenAsActivity;
import net.renvivel.androxplorer.phone.AXOverwriteActivity;
import net.renvivel.androxplorer.phone.AXProgressActivity;
import net.renvivel.androxplorer.phone.AXProgressManagerActivity;
import net.renvivel.androxplorer.phone.AXPropertiesActivity;
import net.renvivel.androxplorer.phone.AXReportActivityWithList;
import net.renvivel.androxplorer.phone.AXRestoreAlertActivity;
import net.renvivel.androxplorer.phone.AXSystemInfoActivity;
import net.renvivel.androxplorer.phone.AXTextEntryActivity;
import net.renvivel.androxplorer.services.AXAppsCacheService;
import net.renvivel.androxplorer.services.AXNetworkServerService;
import net.renvivel.androxplorer.services.AXRecycleCachService;
import net.renvivel.androxplorer.tablet.DashboardDetailFragment;
import net.renvivel.androxplorer.tablet.PreviewFragment;
import net.renvivel.androxplorer.text.AXTextEditorActivity;
import net.renvivel.androxplorer.ui.AboutUsDialogFragment;
import net.renvivel.androxplorer.ui.AlertFragment;
import net.renvivel.androxplorer.ui.AppChooserFragment;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.DeleteConfirmFragment;
import net.renvivel.androxplorer.ui.EmptyListener;
import net.renvivel.androxplorer.ui.FolderGridFragment;
import net.renvivel.androxplorer.ui.FolderPagerAdapter;
import net.renvivel.androxplorer.ui.FragmentEntry;
import net.renvivel.androxplorer.ui.NetworkEditFragment;
import net.renvivel.androxplorer.ui.NewItemDialogFragment;
import net.renvivel.androxplorer.ui.OpenAsFragment;
import net.renvivel.androxplorer.ui.OverwriteFragment;
import net.renvivel.androxplorer.ui.HomePagerListener;
import net.renvivel.androxplorer.ui.PathUtils;
import net.renvivel.androxplorer.ui.PropertiesFileSystemFragment;
import net.renvivel.androxplorer.ui.ProgressFragment;
import net.renvivel.androxplorer.ui.ProgressManagerFragment;
import net.renvivel.androxplorer.ui.ReportDialogFragment;
import net.renvivel.androxplorer.ui.RestoreDataFragment;
import net.renvivel.androxplorer.ui.SystemInfoFragment;
import net.renvivel.androxplorer.ui.TextEntryFragment;
import net.renvivel.androxplorerbase.c.ItemInfo;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.d.ListProvider;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.d.Timestamped;
import net.renvivel.androxplorerbase.ui.AXViewPager;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.ui.PagerAdapterBase;
import net.renvivel.androxplorerbase.ui.SlideAnimation;
import net.renvivel.androxplorerbase.ui.SlideDirection;
import net.renvivel.androxplorerbase.ui.ToastHelper;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * The activity is its own click, long-click, touch, back-stack and empty-list listener, so each
 * callback below switches on the view id or on popup state to pick an action.
 */
public class AndroXplorerHomeActivity extends BaseActivity implements
		FragmentManager.OnBackStackChangedListener, View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, EmptyListener, ListProvider {

	/**
	 * Page fragments are found with PagerAdapterBase.makeFragmentTag(R.id.axworkspace, index), so
	 * the pager's current item has to match the panel state's current index; onResume realigns
	 * them when they drift.
	 */
	private AXViewPager workspacePager;
	private FolderPagerAdapter pagerAdapter;
	private HomePagerListener pageChangeListener;
	/**
	 * Assigned only when the layout contains R.id.breadcrumbs; on other layouts it stays null, and
	 * the popup flags are then not read back from the saved bundle.
	 */
	private FragmentBreadCrumbs breadCrumbs;
	private View folderView;

	private AndroXplorerApp app;
	private ImageView viewsIndicator;
	/**
	 * Created in onPostCreate and used without null checks afterwards, so methods that touch it
	 * must not run before that callback.
	 */
	private LeftPanelController leftSpinner;
	private RightPanelController rightSpinner;
	/**
	 * Created only when the layout has R.id.bottomPanel_right, which is why every use of
	 * moreSpinner checks for null first.
	 */
	private FolderPanelController moreSpinner;
	/**
	 * Together with separatorRight and dropArea, set only when the layout has
	 * R.id.fragment_dashboard; they stay null otherwise, and setDashboardVisible and
	 * setPreviewVisible test for that before using them.
	 */
	protected View leftPanel = null;
	protected View separatorRight = null;
	protected View dropArea = null;
	/**
	 * The three side fragments are kept under the tags "AXFragmentDashboard",
	 * "AXFragmentDashboardDetail" and "AXFragmentPreview", and initViews reuses restored instances
	 * under those tags.
	 */
	private net.renvivel.androxplorer.tablet.FolderGridFragment dashboardFragment;
	private DashboardDetailFragment dashboardDetailFragment;
	private PreviewFragment previewFragment;
	/**
	 * Saved under "selectionMode" in onSaveInstanceState and read back in onPostCreate, which also
	 * pushes it to the action bar.
	 */
	protected boolean selectionMode = false;
	/**
	 * Set only while popAllFragments runs inside onFragmentAdded, so onBackStackChanged() skips its update.
	 */
	private boolean inFragmentTransition = false;
	/**
	 * Kind of popup last opened: -1 none, 0 progress or progress manager, 1 properties or app
	 * selection. It picks the breadcrumb titles, tells onEmpty whether to close popups, and tells
	 * onResume which popup to reopen.
	 */
	private int popupType = -1;
	/**
	 * Read from the bundle in initViews and consumed once in onResume, which clears it after
	 * reopening the popup.
	 */
	private boolean popupShown = false;

	/**
	 * Runs from onCreate before the pager exists. The action bar is set up and given its listeners
	 * first, then home mode or the sdcard subtitle is chosen from the current path, and initViews
	 * runs last.
	 */
	private void initActionBar(Bundle savedInstanceState) {

		getActionBarHelper().setup();

		getActionBarHelper().setOnClickListener(this);
		getActionBarHelper().setOnLongClickListener(this);

		if (app.getPanelState().getCurrentPath().equals(Constants.homeScheme)) {
			getActionBarHelper().showHomeMode();
		} else {
			setupSdcardTitle();
		}

		initViews(savedInstanceState);
	}

	public void popAllFragments(FragmentManager fm) {
		// During a configuration change the back stack is left intact so popup fragments are
		// recreated with the activity; otherwise every entry is popped synchronously.
		if (!isChangingConfigurations()) {
			while (fm.getBackStackEntryCount() > 0) {
				// Each immediate pop fires onBackStackChanged, which is why onFragmentAdded sets
				// inFragmentTransition around calls to this method.
				fm.popBackStackImmediate();
			}
		}

		// Passing false does not necessarily hide the progress indicator: setActionsEnabled keeps
		// it visible while a task or network scan is active.
		setActionsEnabled(false);
	}

	/**
	 * Fills the two slots of titles as parent and child breadcrumb text from popupType; for -1 or
	 * any other unmatched value both slots stay null.
	 */
	private void fillPopupTitles(String[] titles) {
		switch (popupType) {
		case 0:
			titles[0] = getString(R.string.progress_activity_title);
			titles[1] = getString(R.string.progress_activity_detail);
			break;
		case 1:
			titles[0] = getString(R.string.action_bar_properties_simple);
			titles[1] = getString(R.string.select_apps_title);
			break;

		}
	}

	/**
	 * Browse locations show the sdcard string as subtitle and the sort spinner labelled with the
	 * sortby string, then re-read the sort order into the action bar.
	 */
	private void setupSdcardTitle() {

		String subTitle = getString(R.string.sdcard);

		String sortby = getString(R.string.sortby);

		getActionBarHelper().setSubtitle(subTitle);
		getActionBarHelper().setSpinnerVisible(true);
		getActionBarHelper().setSpinnerLabel(sortby);

		getActionBarHelper().refreshSortOrder();

	}

	private void showSearchBar() {
		FileManager fileManager = app.getPanelState().getFileManager();
		// Bookmark locations switch the action bar into browse mode before the search bar is
		// shown.
		if (fileManager instanceof BookmarkItem) {
			getActionBarHelper().showBrowseMode();
		}

		getActionBarHelper().showSearchBar();
	}

	/**
	 * Network locations refresh the server scan: if one is running an update is requested,
	 * otherwise a new scan starts. Home locations always start the app cache scan; only the toast
	 * text depends on whether one was already running. Every other location cancels the pending
	 * task and reloads the page.
	 */
	private void refreshScan() {
		FileManager fileManager = app.getPanelState().getFileManager();
		if ((fileManager instanceof NetworkLocation)) {
			String label;
			if (AXNetworkServerService.isScanRunning()) {
				label = getString(R.string.action_bar_start_network_scanning_in_progress);
				AXNetworkServerService.requestUpdate(AndroXplorerHomeActivity.this);
			} else {
				label = getString(R.string.action_bar_start_network_scanning);
				AXNetworkServerService.startScan(
						AndroXplorerHomeActivity.this, true, true);
			}
			ToastHelper.from(AndroXplorerHomeActivity.this).show(label, 0);
		} else if (fileManager instanceof HomeLocation) {
			String msg;
			if (AXAppsCacheService.isScanning()) {
				msg = getString(R.string.action_bar_start_apps_scanning_in_progress);
			} else {
				msg = getString(R.string.action_bar_start_apps_scanning);
			}
			AXAppsCacheService.startScan(AndroXplorerHomeActivity.this, true);
			ToastHelper.from(AndroXplorerHomeActivity.this).show(msg, 0);
		} else {
			Timestamped taskManager; 
			taskManager = app.getPanelState().getPendingTask();
			// The pending task is resolved to its registry entry by timestamp and cancelled; the
			// pending reference is cleared even when the registry no longer holds that task.
			if (taskManager != null) {
				SettingsStore task = TaskRegistry.getTask(taskManager
						.getTimestamp());
				if (task != null)
					task.cancel();
				app.getPanelState().setPendingTask(null);
			}
			// closeOverlay resets selection and action bar state before the page reloads with
			// focus.
			closeOverlay();
			updateWorkspace(true);
		}
	}

	/**
	 * Used after the view mode is toggled. Only the fragment for the current panel index
	 * re-applies its mode; if that page has not been created yet, nothing happens.
	 */
	private void refreshCurrentWorkspace() {
		int index = app.getPanelState().getCurrentIndex();
		FolderGridFragment current = (FolderGridFragment) getSupportFragmentManager()
				.findFragmentByTag(
						PagerAdapterBase.makeFragmentTag(R.id.axworkspace,
								index));
		if (current != null) {
			current.applyViewMode();
		}
	}

	/**
	 * Must run while the current path is still the one being left. SMB paths and the server scheme
	 * are saved as the last network path; real local paths update the last local path; the virtual
	 * schemes (search, shortcut, apps, home, recycle, system) are saved nowhere.
	 */
	private void validateCurrentLocation() {
		String p = app.getPanelState().getCurrentPath();
		if (FileUtils.isSmbPath(p)
				|| p.equals(Constants.serverScheme)) {
			app.getPanelState().setLastNetworkPath(p);
		} else {
			if (!(p.equals(Constants.searchScheme)
					|| p.equals(Constants.shortcutScheme)
					|| p.equals(Constants.appsScheme)
					|| p.equals(Constants.homeScheme)
					|| p.equals(Constants.recycleScheme) || p
					.equals(Constants.systemScheme))) {

				app.getPanelState().updateActiveLastLocalPath();
			}
		}
	}

	private void toggleRightSpinner() {
		// The right panel replaces the path button text while open, so closing it restores the
		// current panel's sort label.
		if (rightSpinner.isOpen()) {
			int index = app.getPanelState().getCurrentIndex();
			rightSpinner.setOpen(false,
					app.getPanelStateProvider().isAnimationEnabled());
			updatePathButton(app.getPanelStateProvider().getSortLabel(
					index));
		} else {
			// Only one of the right and more panels is open at a time; the more panel closes
			// without animation before the right one opens.
			if ((moreSpinner != null) && (moreSpinner.isOpen())) {
				moreSpinner.setOpen(false, false);
			}
			rightSpinner.refresh();
			rightSpinner.setOpen(true,
					app.getPanelStateProvider().isAnimationEnabled());
			// On devices without split view, running ICS or newer, and with no permanent menu key,
			// the button reads "menu"; in every other case it reads the sortby label.
			if ((!DeviceUtils.canSplitView(this))
					&& (DeviceUtils.isIcsOrNewer())) {
				if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
					setMenuButtonLabel();
				} else {
					updatePathButton(getString(R.string.sortby));
				}
			} else {
				updatePathButton(getString(R.string.sortby));
			}
		}
	}

	/**
	 * Opening closes the more panel without animation and refreshes the left panel's contents
	 * before sliding it in.
	 */
	private void toggleLeftSpinner() {
		if (leftSpinner.isOpen()) {
			leftSpinner.setOpen(false,
					app.getPanelStateProvider().isAnimationEnabled());
		} else {
			if ((moreSpinner != null) && (moreSpinner.isOpen())) {
				moreSpinner.setOpen(false, false);
			}
			leftSpinner.refresh();
			leftSpinner.setOpen(true,
					app.getPanelStateProvider().isAnimationEnabled());
		}
	}

	/**
	 * Does nothing on layouts without the more panel. Opening it first closes both side panels and
	 * restores the sort label that the right panel may have replaced.
	 */
	private void toggleMoreSpinner() {
		if (moreSpinner != null) {
			if (moreSpinner.isOpen()) {
				moreSpinner.setOpen(false,
						app.getPanelStateProvider().isAnimationEnabled());
			} else {
				if ((rightSpinner.isOpen()) || (leftSpinner.isOpen())) {
					rightSpinner.setOpen(false, false);
					leftSpinner.setOpen(false, false);
					updatePathButton(app.getPanelStateProvider().getSortLabel(
									app.getPanelState().getCurrentIndex()));
				}
				moreSpinner.refresh();
				moreSpinner.setOpen(true,
						app.getPanelStateProvider().isAnimationEnabled());
			}
		}
	}

	/**
	 * Clears the FileManager's selection and the selection UI but does not redraw the page;
	 * callers that need a redraw use exitSelectionAndRefresh or call refreshWorkspace.
	 */
	private void exitSelectionMode() {
		FileManager current = app.getPanelState().getFileManager();
		if (current != null) {
			current.clearSelection();
		}

		getActionBarHelper().setSelectionMode(false);
		closeAllPopups();
		selectionMode = false;
	}

	/**
	 * When the back stack holds at least 2 entries, the first title becomes a clickable parent and
	 * the second the title; otherwise only the first title is shown.
	 */
	private void updateBreadCrumbs() {

		String titles[] = new String[2];

		// For popupType 0 with two back-stack entries, the parent crumb shows the progress title
		// and the current crumb the progress detail title; with one entry only the progress title
		// is shown.
		fillPopupTitles(titles);

		// Listener for the parent crumb, used only when there are at least two entries.
		ActionClickListener listener = new ActionClickListener(this);

		if (getSupportFragmentManager().getBackStackEntryCount() >= 2) {
			breadCrumbs.setParentTitle(titles[0], titles[0], listener);
			breadCrumbs.setTitle(titles[1], titles[1]);

		} else {
			breadCrumbs.setParentTitle(null, null, null);
			breadCrumbs.setTitle(titles[0], titles[0]);
		}

	}

	/**
	 * Two independent layout sections are set up: the breadcrumb popup area, present only if
	 * R.id.breadcrumbs exists, and the dashboard column, present only if R.id.fragment_dashboard
	 * exists.
	 */
	private void initViews(Bundle savedInstanceState) {
		View dv = findViewById(R.id.breadcrumbs);
		if (dv != null) {
			breadCrumbs = (FragmentBreadCrumbs) dv;
			if (breadCrumbs != null) {
				breadCrumbs.setActivity(this);

				// Popup flags are restored here, but the popup is still hidden just below;
				// onResume reopens it from popupShown and popupType.
				if (savedInstanceState != null) {
					popupShown = savedInstanceState.getBoolean("popup");
					popupType = savedInstanceState.getInt("popupType");
				}

				setDetailPopupVisible(false);

				// Back-stack callbacks are registered only on layouts that have breadcrumbs, so
				// onBackStackChanged never runs on the others.
				getSupportFragmentManager().addOnBackStackChangedListener(this);

				ImageButton close = (ImageButton) findViewById(R.id.close_button);
				// The minimize icon follows the light or dark theme preference.
				if (app.getPanelStateProvider().isLightTheme()) {
					close.setImageResource(R.drawable.ic_title_minimize_light);
				} else {
					close.setImageResource(R.drawable.ic_title_minimize);
				}
				close.setOnClickListener(new OptionsClickListener(this));
			}
		}
		dv = findViewById(R.id.fragment_dashboard);
		if (dv != null) {
			dropArea = findViewById(R.id.fragment_drop_area);
			leftPanel = findViewById(R.id.left_panel);
			leftPanel.setOnTouchListener(this);
			separatorRight = findViewById(R.id.separator_right);
			// Find-or-create by tag: after recreation the fragment manager has already restored
			// these fragments, and adding new ones would duplicate them. The same pattern is used
			// for the two dashboard fragments below.
			previewFragment = (PreviewFragment) getSupportFragmentManager().findFragmentByTag(
					"AXFragmentPreview");
			if (previewFragment == null) {
				previewFragment = new PreviewFragment();
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_drop_area, previewFragment,
								"AXFragmentPreview").commit();

			}
			dashboardDetailFragment = (DashboardDetailFragment) getSupportFragmentManager().findFragmentByTag(
					"AXFragmentDashboardDetail");
			if (dashboardDetailFragment == null) {
				dashboardDetailFragment = new DashboardDetailFragment();
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_dashboard_detail,
								dashboardDetailFragment,
								"AXFragmentDashboardDetail").commit();
			}
			dashboardFragment = (net.renvivel.androxplorer.tablet.FolderGridFragment) getSupportFragmentManager().findFragmentByTag(
					"AXFragmentDashboard");
			if (dashboardFragment == null) {
				dashboardFragment = new net.renvivel.androxplorer.tablet.FolderGridFragment();
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_dashboard, dashboardFragment,
								"AXFragmentDashboard").commit();
			}

		}

	}

	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if ((action != null) && (action.equals("android.intent.action.VIEW")))
			;
	}

	/**
	 * Does nothing when the layout has no left panel. When shown, the home dashboard scheme shows
	 * the grid fragment and hides the detail fragment, and any other scheme does the reverse; each
	 * is then refreshed. When hidden, the panel is set to visibility 8 and both fragments are
	 * hidden by tag.
	 */
	private void setDashboardVisible(boolean show) {
		if (leftPanel != null) {
			if (show) {
				leftPanel.setVisibility(0);
				String dashboard = app.getPanelState().getDashboardScheme();
				if (dashboard.equals(Constants.homeScheme)) {
					if (dashboardFragment != null) {
						getSupportFragmentManager().beginTransaction().show(dashboardFragment)
								.commit();
						getSupportFragmentManager().beginTransaction().hide(dashboardDetailFragment)
								.commit();
						dashboardFragment.refresh();
					}
				} else if (dashboardDetailFragment != null) {
					getSupportFragmentManager().beginTransaction().hide(dashboardFragment)
							.commit();
					getSupportFragmentManager().beginTransaction().show(dashboardDetailFragment)
							.commit();
					dashboardDetailFragment.refresh();
				}

			} else {
				leftPanel.setVisibility(8);
				getSupportFragmentManager()
						.beginTransaction()
						.hide(
								getSupportFragmentManager().findFragmentByTag(
										"AXFragmentDashboard")).commit();
				getSupportFragmentManager()
						.beginTransaction()
						.hide(
								getSupportFragmentManager().findFragmentByTag(
										"AXFragmentDashboardDetail"))
						.commit();
			}
		}
	}

	/**
	 * Toggles the drop area, its separator and the preview fragment together: visibility 0 and
	 * show when true, visibility 8 and hide when false. It does nothing if no preview fragment was
	 * set up.
	 */
	private void setPreviewVisible(boolean show) {
		if (previewFragment != null) {
			if (show) {
				dropArea.setVisibility(0);
				separatorRight.setVisibility(0);
				getSupportFragmentManager()
						.beginTransaction()
						.show(
								getSupportFragmentManager().findFragmentByTag(
										"AXFragmentPreview")).commit();
			} else {
				dropArea.setVisibility(8);
				separatorRight.setVisibility(8);
				getSupportFragmentManager()
						.beginTransaction()
						.hide(
								getSupportFragmentManager().findFragmentByTag(
										"AXFragmentPreview")).commit();
			}
		}
	}

	/**
	 * In selection mode it only leaves selection and redraws; otherwise it cancels the pending
	 * task, if the registry still has it, and always clears the pending reference.
	 */
	public void cancelOperation() {
		if (isSelectionMode()) {
			exitSelectionMode();
			refreshWorkspace();
		} else {
			Timestamped taskManager;
			taskManager = app.getPanelState().getPendingTask();
			if (taskManager != null) {
				SettingsStore task = TaskRegistry.getTask(taskManager
						.getTimestamp());
				if (task != null)
					task.cancel();
			}
			app.getPanelState().setPendingTask(null);
		}
	}

	/**
	 * Asks the current panel's page to refresh; nothing happens if that page fragment is not
	 * attached.
	 */
	public void refreshWorkspace() {
		FolderGridFragment current = (FolderGridFragment) this
				.getCurrentFragment();
		if (current != null) {
			current.refreshCurrentPage();
		}

	}

	public void clearSelectionIfActive() {
		if (isSelectionMode()) {
			exitSelectionMode();
			refreshWorkspace();
		}
	}

	/**
	 * Opens the progress manager only while a registered task is active or a network scan is
	 * running; otherwise the call does nothing.
	 */
	public void openProgressManager() {
		if (TaskRegistry.hasActiveTask() || AXNetworkServerService.isScanRunning()) {
			Intent newIntent = new Intent(AndroXplorerHomeActivity.this, AXProgressManagerActivity.class);
			newIntent.setFlags(8388608);
			newIntent.putExtra("Title", getString(R.string.progress_manager_activity_title));
			startPopup(newIntent);
		}
	}

	/**
	 * The more panel is closed first. processSelectedPending returns how many items were handled,
	 * and only a positive count leaves selection mode and shows the plural toast; zero keeps the
	 * selection.
	 */
	public void deleteSelected() {
		if (moreSpinner != null) {
			moreSpinner.setOpen(false, false);
		}

		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			int count = current.processSelectedPending(app, false);
			if (count > 0) {
				exitSelectionMode();
				String msg = app.getResources().getQuantityString(
						R.plurals.menu_delete_items, count, count);
				toastHelper.show(msg, 0);
			}
		}

	}

	/**
	 * Dispatches on the FileManager type. Recycle, folder-action, archive and home-source
	 * locations open file-system properties; home locations open system app settings; network
	 * locations edit the selected server; any other type does nothing.
	 */
	public void showProperties() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			if ((current instanceof RecycleLocation)
					|| (current instanceof FolderActions)
					|| (current instanceof ArchiveLocation)
					|| (current instanceof HomeSource)) {
				// The shortcut flag is true for archive locations and for share sources that also
				// belong to one of the four types checked above.
				showFsProperties((current instanceof ArchiveLocation)
						|| ((current instanceof ShareSource)));
			} else if ((current instanceof HomeLocation)) {
				openAppSettings();
			} else if ((current instanceof NetworkLocation)) {
				showNetworkProperties(true);
			}
		}
	}

	public void createShortcut() {

		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null)
			current.createShortcuts(app);

	}

	/**
	 * Needs a pending task that is still in the registry. canSeek, given the task timestamp,
	 * decides whether the current location accepts it: if it refuses, a toast is shown and the
	 * pending task is kept; if it accepts, the pending task is cleared and the action bar and
	 * overlay are reset.
	 */
	public void pasteItems() {

		closeAllPopups();

		Timestamped taskManager;
		taskManager = app.getPanelState().getPendingTask();
		if (taskManager != null) {
			long timeStamp = taskManager.getTimestamp();
			SettingsStore taskInstance = TaskRegistry.getTask(timeStamp);
			if (taskInstance != null) {

				FileManager fileManager = app.getPanelState().getFileManager();

				if (fileManager != null) {
					if (!fileManager.canSeek(timeStamp)) {
						String msg = app
								.getString(R.string.process_cant_copy_paste_this_folder);
						toastHelper.show(msg, 0);
					} else {
						app.getPanelState().setPendingTask(null);
						getActionBarHelper().refresh();
						closeOverlay();
					}
				}
			}
		}
	}

	/**
	 * The count comes from executeSelected and stays 0 without a FileManager. The action bar shows
	 * that count and a second toast announces that paste is available.
	 */
	public void cutItems() {

		closeAllPopups();

		int count = 0;
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null)
			count = current.executeSelected(app, false);

		String msg = app.getResources().getQuantityString(
				R.plurals.menu_cut_items, count, count);
		toastHelper.show(msg, 0);

		// -1 is passed as the second count here, as by every caller except updateSelectionCount.
		getActionBarHelper().setSelectionCount(count, -1);

		msg = app.getString(R.string.action_bar_paste_activated);
		toastHelper.show(msg, 0);
	}

	/**
	 * Same flow as cutItems, but the count comes from copySelected and the copy plural is used.
	 */
	public void copyItems() {
		closeAllPopups();

		int count = 0;
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null)
			count = current.copySelected(app, false);

		String msg = app.getResources().getQuantityString(
				R.plurals.menu_copy_items, count, count);
		toastHelper.show(msg, 0);

		getActionBarHelper().setSelectionCount(count, -1);

		msg = app.getString(R.string.action_bar_paste_activated);
		toastHelper.show(msg, 0);
	}

	/**
	 * The cast requires the current FileManager to be a HomeSource, otherwise a ClassCastException
	 * is thrown. Selection is left and a toast shown only when at least one item was processed.
	 */
	public void restoreItems() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			HomeSource dataHelper = (HomeSource) current;
			int count = dataHelper.processSelected(app);
			if (count > 0) {
				exitSelectionMode();
				String msg = app.getResources().getQuantityString(
						R.plurals.menu_restore_items, count, count);
				toastHelper.show(msg, 0);
			}
		}
	}

	/**
	 * Same HomeSource cast requirement as restoreItems; the result of processAll is not reported
	 * to the user.
	 */
	public void restoreAll() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			HomeSource dataHelper = (HomeSource) current;
			dataHelper.processAll(app);
		}
	}

	public void confirmDeleteAll() {
		Intent intent = new Intent(this, AXDeleteWarningActivity.class);

		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			// Everything is selected first, so the count is the total number of entries. An empty
			// location skips the dialog and goes straight to deleteAllItems.
			current.selectAll();

			int count = current.getSelectedCount();

			if (count == 0) {
				deleteAllItems();

			} else {
				String msg = getResources().getQuantityString(
						R.plurals.fragment_delete_message, count, count);

				intent.putExtra("Title",
						getString(R.string.dialog_delete_title));
				intent.putExtra("Tag", "AXAlertFragmentWithList");
				intent.putExtra("Msg", msg);

				// The Tag extra names the popup fragment, and a DeleteConfirmFragment is passed
				// only when the device can split the view.
				showPopup(intent,
						(DeviceUtils.canSplitView(this)) ? new DeleteConfirmFragment()
								: null);
			}
		}
	}

	public void confirmDeleteSelected() {
		Intent intent = new Intent(this, AXDeleteWarningActivity.class);

		String msg = "";
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			int count = current.getSelectedCount();

			// With nothing selected no dialog is shown.
			if (count == 0) {
				return;
			} else {

				// The recycle-bin wording is used only when the bin is enabled and the location is
				// not the recycle bin, a home source or an archive; for example, 3 files selected
				// in a plain folder with the bin on give the recycle plural with 3.
				if (app.getPanelStateProvider().isRecycleBinEnabled()
						&& !(current instanceof RecycleLocation)
						&& !(current instanceof HomeSource)
						&& !(current instanceof ArchiveLocation)) {
					msg = getResources().getQuantityString(
							R.plurals.fragment_delete_recycle_message, count,
							count);
				} else {
					msg = getResources().getQuantityString(
							R.plurals.fragment_delete_message, count, count);
				}

				intent.putExtra("Title",
						getString(R.string.dialog_delete_title));
				intent.putExtra("Tag", "AXAlertFragmentWithList");
				intent.putExtra("Msg", msg);

				showPopup(intent,
						(DeviceUtils.canSplitView(this)) ? new DeleteConfirmFragment()
								: null);
			}

		}
	}

	/**
	 * The About, System Info, Restore and Backup popups all share one pattern: a title and a Tag
	 * extra, plus a dialog fragment only on split-view devices.
	 */
	public void showAbout() {
		String dTitle = getString(R.string.app_name);

		Intent intent = new Intent(this, AXAboutUsActivity.class);

		intent.putExtra("Tag", "AXFragmentAboutUs");
		intent.putExtra("dTitle", dTitle);

		showPopup(intent,
				(DeviceUtils.canSplitView(this)) ? new AboutUsDialogFragment() : null);

	}

	public void showSystemInfo() {

		String dTitle = getString(R.string.system_memory_information);

		Intent intent = new Intent(this, AXSystemInfoActivity.class);

		intent.putExtra("Tag", "AXFragmentSystemInfo");
		intent.putExtra("dTitle", dTitle);
		showPopup(intent,
				(DeviceUtils.canSplitView(this)) ? new SystemInfoFragment()
						: null);
	}

	public void showRestore() {
		String dTitle = getString(R.string.action_bar_restore);

		Intent intent = new Intent(this, AXRestoreAlertActivity.class);

		intent.putExtra("Tag", "AXFragmentRestoreAlert");
		intent.putExtra("dTitle", dTitle);
		showPopup(intent,
				(DeviceUtils.canSplitView(this)) ? new RestoreDataFragment()
						: null);

	}

	public void showBackup() {

		String dTitle = getString(R.string.backup);
		// The message is formatted with the configured backup directory, and dMTitle carries a
		// freshly generated backup file name.
		String dMsg = getString(R.string.backup_desc,
				app.getPanelStateProvider().getBackupDir());
		String dMTitle = FileUtils.createBackupFileName();

		Intent intent = new Intent(this, AXAlertActivity.class);

		intent.putExtra("dMMsg", dMsg);
		intent.putExtra("dMTitle", dMTitle);
		intent.putExtra("Tag", "AXFragmentAlert");
		intent.putExtra("dTitle", dTitle);

		showPopup(intent,
				(DeviceUtils.canSplitView(this)) ? new AlertFragment() : null);

	}

	/**
	 * Uses the selected entry and does nothing unless it is an AppEntry. From API 9 the standard
	 * application-details action is used with a package: URI; older releases target the settings
	 * component directly, with the extra key "pkg" on API 8 and the longer key below that.
	 */
	public void openAppSettings() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			int index = current.getSelectedIndex();

			FileEntry entry = current.getEntry(index);

			if ((entry instanceof AppEntry)) {
				// This local AppEntry shadows the app field for the rest of the block.
				AppEntry app = (AppEntry) entry;
				String packageName = app.getPackageName();

				Intent intent = new Intent();
				final int apiLevel = Build.VERSION.SDK_INT;
				String appPkgName;
				if (apiLevel >= 9) {
					appPkgName = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
					intent.setAction(appPkgName);
					Uri uri = Uri.fromParts("package", packageName, null);
					intent.setData(uri);
				} else {
					appPkgName = apiLevel == 8 ? "pkg"
							: "com.android.settings.ApplicationPkgName";
					intent.setAction(Intent.ACTION_VIEW);
					intent.setClassName("com.android.settings",
							"com.android.settings.InstalledAppDetails");
					intent.putExtra(appPkgName, packageName);
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Only progress popups (type 0) close when their list becomes empty; properties and
	 * app-selection popups are left open.
	 */
	@Override
	public void onEmpty() {
		if (popupType == 0) {
			popAllFragments(getSupportFragmentManager());
		}
	}

	/**
	 * Acts only on HomeSource locations; startAll returns the number of items handled, and only a
	 * positive count leaves selection and shows a toast.
	 */
	public void deleteAllItems() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if ((current instanceof HomeSource)) {
			int count = 0;
			HomeSource dataHelper = (HomeSource) current;
			count = dataHelper.startAll(app);
			if (count > 0) {
				exitSelectionMode();
				String msg = app.getResources().getQuantityString(
						R.plurals.menu_delete_items, count, count);
				toastHelper.show(msg, 0);
			}
		}
	}

	/**
	 * The recycle bin gets a text entry of type 0, titled as a new folder; network locations get
	 * an empty server form; every other location gets the generic new-item dialog.
	 */
	public void createNew() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if ((current instanceof RecycleLocation)) {
			showTextEntry(0);
		} else if (((current instanceof NetworkLocation))) {
			showNetworkProperties(false);
		} else {
			Intent intent = new Intent(this, AXCreateNewActivity.class);

			String dMESSAGE = getString(R.string.cni_new_message);
			intent.putExtra("dTitle", getString(R.string.cni_new_title));
			intent.putExtra("dMessage", dMESSAGE);

			showPopup(intent,
					(DeviceUtils.canSplitView(this)) ? new NewItemDialogFragment()
							: null);

		}
	}

	/**
	 * Opens the editor with dEdit false and no file name, unlike editFile, which passes the path
	 * with dEdit true.
	 */
	public void openNewTextFile() {
		Intent editTask = new Intent(this, AXTextEditorActivity.class);
		editTask.setFlags(8388608);
		editTask.addFlags(65536);
		editTask.putExtra("dTitle", app.getString(R.string.text_new_file));
		editTask.putExtra("dEdit", false);
		startActivity(editTask);
		if (app.getPanelStateProvider().isAnimationEnabled()) {
			overridePendingTransition(17432576, 17432577);
		}
	}

	/**
	 * Order matters: popups and selection are cleared before the panel state is reset, the page
	 * reloads from the reset state, and only then is the title taken from the new FileManager.
	 */
	public void resetWorkspace() {
		closeAllPopups();
		resetSelection();

		app.getPanelState().reset();
		updateWorkspace(true);

		setPathLabel((String) null);

		getActionBarHelper().setSelectionMode(false);
	}

	/**
	 * False on layouts without a left panel.
	 */
	public boolean isLeftPanelShown() {
		return leftPanel == null ? false : leftPanel.isShown();
	}

	public void showDashboard() {
		popAllOverlays();

		// Switching happens only when the dashboard is not already on the home scheme, which
		// avoids repeating fragment transactions.
		String curScheme = app.getPanelState().getDashboardScheme();
		if (!curScheme.equals(Constants.homeScheme)) {
			app.getPanelState().setDashboardScheme(Constants.homeScheme);
			setDashboardVisible(true);
		}
	}

	// Called when the fragment back stack changes
	@Override
	public void onBackStackChanged() {
		// While onFragmentAdded is clearing the stack this is skipped; an empty stack hides the
		// popup and rebuilds the menu, and a non-empty one rebuilds the breadcrumbs.
		if (!inFragmentTransition) {
			if (getSupportFragmentManager()
					.getBackStackEntryCount() == 0) {
				setDetailPopupVisible(false);
				invalidateOptionsMenu();
			} else {
				updateBreadCrumbs();
			}
		}
	}

	/**
	 * A count of zero leaves selection mode in the flag and the action bar but does not clear the
	 * FileManager's selection; any other count updates the action bar count and refreshes it.
	 */
	public void updateSelectionCount(int count, int totPathSelected) {
		if (count == 0) {
			setSelectionMode(false);
			getActionBarHelper().setSelectionMode(false);

			if (moreSpinner != null && moreSpinner.isOpen()) {
				moreSpinner.setOpen(false,
						app.getPanelStateProvider().isAnimationEnabled());
			}

		} else {

			getActionBarHelper().setSelectionCount(count, totPathSelected);

			updateActionBar();
		}
	}

	/**
	 * Unknown task ids open nothing. The title is the overwrite title, then " - ", then the task's
	 * source path, and the task id goes in progress_id for the popup.
	 */
	public void openOverwriteDialog(long id) {

		SettingsStore task = TaskRegistry.getTask(id);
		if (task != null) {
			String srcFolderRoot = task.getSourcePath();

			Intent newIntent = new Intent(this, AXOverwriteActivity.class);
			newIntent.setFlags(8388608);

			String titleBase = getString(R.string.overwrite_activity_title);

			newIntent.putExtra("Title", titleBase + " - " + srcFolderRoot);
			newIntent.putExtra("progress_id", id);

			showPopup(newIntent,
					(DeviceUtils.canSplitView(this)) ? new OverwriteFragment()
							: null);

		}
	}

	/**
	 * Progress manager and file system properties fragments clear the stack before they are added.
	 * The flag around popAllFragments makes onBackStackChanged() skip its own breadcrumb and menu update during
	 * that clearing; updateBreadCrumbs runs once at the end instead.
	 */
	@Override
	protected void onFragmentAdded(FragmentManager fm, FragmentTransaction ft,
			Fragment f) {

		// The base class handling runs first; only the progress manager and file-system properties
		// fragments clear the existing stack.
		super.onFragmentAdded(fm, ft, f);

		if ((f instanceof ProgressManagerFragment)) {
			ProgressManagerFragment pm = (ProgressManagerFragment) f;
			// The activity registers itself as the EmptyListener of the progress manager fragment.
			pm.setListener(this);

			inFragmentTransition = true;
			popAllFragments(fm);
			inFragmentTransition = false;
		} else if ((f instanceof PropertiesFileSystemFragment)) {

			inFragmentTransition = true;
			popAllFragments(fm);
			inFragmentTransition = false;

		}

		// Every added popup fragment goes on the back stack, so the entry count read by
		// updateBreadCrumbs and onBackStackChanged follows the open popups.
		ft.addToBackStack((String) null);

		updateBreadCrumbs();
	}

	/**
	 * The action mode argument is not read. Unlike exitSelectionMode, this resets the flag
	 * directly and redraws the page, but leaves the action bar's selection state alone.
	 */
	public void finishActionMode(ActionMode actionmode) {
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			current.clearSelection();
		}

		closeAllPopups();

		refreshWorkspace();

		selectionMode = false;

	}

	/**
	 * A null label means the current panel's sort label. Labels longer than 10 characters may
	 * wrap; shorter ones stay on one line. On non-split devices the text size is also set to 10 or
	 * 14. For example, a 12-character label wraps and gets size 10 on a phone.
	 */
	public void updatePathButton(String label) {
		if (label == null) {
			int index = app.getPanelState().getCurrentIndex();
			label = app.getPanelStateProvider().getSortLabel(
					index);
		}
		Button pathButton = getActionBarHelper().getPathButton();
		if (pathButton != null) {
			int labelSize = label.length();
			if (labelSize > 10) {
				if (!DeviceUtils.canSplitView(this)) {
					pathButton.setTextSize(2, (float) 10);
				}
				pathButton.setSingleLine(false);
			} else {
				if (!DeviceUtils.canSplitView(this)) {
					pathButton.setTextSize(2, (float) 14);
				}
				pathButton.setSingleLine(true);
			}

			pathButton.setText(label);
		}
	}

	/**
	 * Updates go to whichever dashboard fragment matches the dashboard scheme. For the home
	 * dashboard, update is called only when the path is the home scheme and a dashboard item is
	 * set; otherwise the grid is fully refreshed.
	 */
	public void updateFileList(String path, int position, boolean refresh) {
		if (app.getPanelState().getDashboardScheme().equals(Constants.homeScheme)) {
			if (dashboardFragment != null) {
				if (path.equals(Constants.homeScheme)
						&& app.getPanelState().getDashboardItem() != null) {
					dashboardFragment.update(path, position, refresh);
				} else {
					dashboardFragment.refresh();
				}
			}
		} else if (dashboardDetailFragment != null) {
			dashboardDetailFragment.update(path, position, refresh);
		}
	}

	/**
	 * The report summary travels as dMTitle, the details as dMessage, and the task id as
	 * progress_id.
	 */
	public void showProcessReport(String summary, String details, long id) {
		Intent intent = new Intent(this,
				AXReportActivityWithList.class);

		intent.setFlags(8388608);

		String title = getString(R.string.process_report_title);

		intent.putExtra("dMTitle", summary);
		intent.putExtra("dMessage", details);
		intent.putExtra("Title", title);
		intent.putExtra("progress_id", id);

		showPopup(intent,
				(DeviceUtils.canSplitView(this)) ? new ReportDialogFragment()
						: null);

	}

	/**
	 * Closes selection and any open panels first. The home scheme always goes through goToHome; a
	 * path equal to the current one changes nothing more; with currentWorkspaceOnly set, only the
	 * title and icon are refreshed and the path is not changed.
	 */
	public void navigateTo(String path, boolean currentWorkspaceOnly) {
		FileManager current = app.getPanelState()
				.getFileManager();

		if (current != null) {
			clearSelectionIfActive();

			if (rightSpinner.isOpen()) {
				rightSpinner.setOpen(false, false);
				updatePathButton(null);
			}

			if ((moreSpinner != null) && (moreSpinner.isOpen())) {
				moreSpinner.setOpen(false, false);
			}

			if (!DeviceUtils.canSplitView(this)) {
				getActionBarHelper().setSelectionMode(false);
			}

			if (path.equals(Constants.homeScheme)) {
				goToHome();
			} else if (!path.equals(current.getPath())) {

				if (!currentWorkspaceOnly) {
					// Must run before setCurrentPath, because it records the location being left.
					validateCurrentLocation();
					setPathLabel(path);
					app.getPanelState().setCurrentPath(path);

					updateWorkspace(true);

					if (!DeviceUtils.canSplitView(this)) {
						getActionBarHelper().setSelectionMode(false);
					}

					updateTitleIcon(app.getPanelState()
							.getCurrentIndex());
				} else {
					setPathLabel((String) null);
					updateTitleIcon(app.getPanelState()
							.getCurrentIndex());
				}
			}
		}
	}

	/**
	 * Handles the same ids as onOptionsItemSelected, for items delivered as ItemInfo; ids not
	 * listed are ignored.
	 */
	public void handleActionItem(ItemInfo item) {
		switch (item.resourceId) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.actionbar_compat_item_refresh_progress:
		case R.id.menu_refresh_progress:
			openProgressManager();
			break;
		case R.id.menu_refresh:
			refreshScan();
			break;
		case R.id.menu_search:
			showSearchBar();
			break;
		case R.id.menu_new:
			createNew();
			break;
		case R.id.menu_restore_all:
			restoreAll();
			break;
		case R.id.menu_delete_all:
			confirmDeleteAll();
			break;
		case R.id.menu_view:
			// Toggles the view mode only for the current panel index, then re-applies it on that
			// page.
			int index = app.getPanelState().getCurrentIndex();
			app.getPanelStateProvider().toggleViewMode(index);
			refreshCurrentWorkspace();
			break;
		case R.id.menu_help:
			openOnlineHelp();
			break;
		case R.id.menu_settings:
			getActionBarHelper().openSettings();
			break;
		case R.id.menu_about:
			showAbout();
			break;
		case R.id.menu_paste:
			pasteItems();
			break;
		case R.id.menu_navigation:
			app.getPanelStateProvider().toggleNavigation();
			setDashboardVisible(app.getPanelStateProvider().isNavigationShown());
			break;
		default:
			break;
		}
	}

	/**
	 * The flags argument is not read. The entry's full path becomes the dashboard scheme, which
	 * decides in setDashboardVisible whether the grid or the detail fragment is shown; the same
	 * path changes nothing.
	 */
	public void openEntry(FileEntry entry, int flags) {
		popAllOverlays();
		resetSelection();

		getActionBarHelper().setSelectionMode(false);

		String path = entry.getFullPath();
		if (!path.equals(app.getPanelState().getDashboardScheme())) {
			app.getPanelState().setDashboardScheme(path);
			setDashboardVisible(true);
		}

	}

	/**
	 * Always returns true, whether or not a panel was open; open panels close without animation
	 * and the sort label comes back.
	 */
	public boolean hidePopupsOnTouch(MotionEvent event) {
		if (leftSpinner.isOpen() || rightSpinner.isOpen()
				|| (moreSpinner != null && moreSpinner.isOpen())) {
			rightSpinner.setOpen(false, false);
			leftSpinner.setOpen(false, false);
			if (moreSpinner != null) {
				moreSpinner.setOpen(false, false);
			}
			updatePathButton(app.getPanelStateProvider().getSortLabel(
					app.getPanelState().getCurrentIndex()));
		}
		return true;
	}

	public void popAllOverlays() {
		closeAllPopups();
		popAllFragments(getSupportFragmentManager());
	}

	public void switchWorkspace(int index) {
		FolderGridFragment workspace = (FolderGridFragment) getSupportFragmentManager()
				.findFragmentByTag(
						PagerAdapterBase.makeFragmentTag(R.id.axworkspace,
								index));
		if (workspace != null) {
			// Read before the index changes, so it describes the panel being left; the new page
			// reloads with true only when that panel had no FileManager.
			boolean noFileManager = app.getPanelState().getFileManager() == null;
			app.getPanelState().setCurrentIndex(index);
			workspace.reload(noFileManager);
			setPathLabel(app.getPanelState().getPanelPath(index));
			updatePathButton(null);
			updateActionBar();
		}
	}

	/**
	 * A null label takes the FileManager's own title (and sets nothing if there is none); a path
	 * is turned into its display name first.
	 */
	public void setPathLabel(String label) {
		if (label == null) {
			FileManager current = app.getPanelState().getFileManager();
			if (current != null) {
				label = current.getTitle(app);
			}
		} else {
			label = PathUtils.getDisplayName(label, app);
		}
		if (getActionBarHelper() != null
				&& getActionBarHelper().getTitleView() != null) {
			getActionBarHelper().getTitleView().setText(label);
		}
	}

	public void setSelectionMode(boolean value) {
		selectionMode = value;
	}

	/**
	 * Turns on the action bar's selection mode with a count of 1; the count argument is not read,
	 * and the selectionMode field is not set here.
	 */
	public void enterSelectionMode(int count) {
		getActionBarHelper().setSelectionMode(true);

		getActionBarHelper().setSelectionCount(1, -1);
	}

	public void changeLocation(String path) {
		// On split-view layouts open popups are dismissed first; the title is not updated by this
		// method.
		if (DeviceUtils.canSplitView(this)) {
			popAllFragments(getSupportFragmentManager());
		}

		exitSelectionMode();
		app.getPanelState().setCurrentPath(path);
		updateWorkspace(true);
	}

	/**
	 * Reloads only the current panel's page; focus is passed straight through to reload.
	 */
	public void updateWorkspace(boolean focus) {
		int index = app.getPanelState().getCurrentIndex();
		FolderGridFragment workspace = (FolderGridFragment) getSupportFragmentManager()
				.findFragmentByTag(
						PagerAdapterBase.makeFragmentTag(R.id.axworkspace,
								index));
		if (workspace != null) {
			workspace.reload(focus);
		}
	}

	/**
	 * Context actions reuse the same handlers as the action-bar buttons; rename opens a text entry
	 * of type 1.
	 */
	public void onContextActionSelected(int id) {
		switch (id) {
		case R.id.actionbar_compat_properties:
			showProperties();
			break;
		case R.id.actionbar_compat_share:
			shareSelection();
			break;
		case R.id.actionbar_compat_select_all:
			selectAll();
			break;
		case R.id.actionbar_compat_deselect_all:
			exitSelectionAndRefresh();
			break;
		case R.id.actionbar_compat_invert_select:
			invertSelection();
			break;
		case R.id.actionbar_compat_shortcuts:
			createShortcut();
			break;
		case R.id.actionbar_compat_rename:
			showTextEntry(1);
			break;
		default:
			break;
		}
	}

	public void openFileAs(String path) {
		Intent intent = new Intent(this, AXOpenAsActivity.class);
		intent.setFlags(8388608);

		String title = getString(R.string.open_as_dlg_title);
		String message = getString(R.string.open_as_dlg_message);

		// The file name is the dialog's secondary title, and the full path is passed so the chosen
		// type can be applied to it.
		intent.putExtra("mTitle", FileUtils.getFileName(path));
		intent.putExtra("message", message);
		intent.putExtra("dTitle", title);
		intent.putExtra("path", path);
		intent.putExtra("Tag", "AXFragmentOpenAs");

		showPopup(intent,
				(DeviceUtils.canSplitView(this)) ? new OpenAsFragment()
						: null);
	}

	/**
	 * The progress indicator stays visible while any task or network scan is active, even when
	 * false is passed.
	 */
	public void setActionsEnabled(boolean enabled) {
		getActionBarHelper().setProgressVisible(enabled
				|| TaskRegistry.hasActiveTask()
				|| AXNetworkServerService.isScanRunning());
	}

	/**
	 * Indexes 1 and 2 get the second and third icons; any other index, including 0, gets the
	 * first. The read-only variant is used when the FileManager says so, and it defaults to false
	 * when there is no FileManager.
	 */
	public void updateTitleIcon(int index) {
		if (app != null && app.getPanelState() != null) {
			FileManager current = app.getPanelState().getFileManager();
			Boolean readOnly = false;
			if (current != null) {
				readOnly = current.isReadOnly();
			}
			if (viewsIndicator != null) {
				int icon;
				switch (index) {
				case 1:
					icon = readOnly.booleanValue() ? R.drawable.title_icon_ro_second
							: R.drawable.title_icon_second;
					break;
				case 2:
					icon = readOnly.booleanValue() ? R.drawable.title_icon_ro_third
							: R.drawable.title_icon_third;
					break;
				default:
					icon = readOnly.booleanValue() ? R.drawable.title_icon_ro_first
							: R.drawable.title_icon_first;
					break;
				}
				viewsIndicator.setImageResource(icon);
			}
		}
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	/**
	 * Opens the editor on an existing file (dEdit true) and uses the standard fade animations only
	 * when animations are enabled.
	 */
	public void editFile(String fullPath) {
		Intent newIntent = new Intent(this, AXTextEditorActivity.class);
		newIntent.setFlags(8388608);
		newIntent.addFlags(65536);
		newIntent.putExtra("dTitle", app.getString(R.string.text_new_file));
		newIntent.putExtra("dEdit", true);
		newIntent.putExtra("dFileName", fullPath);
		startActivity(newIntent);
		if (app.getPanelStateProvider().isAnimationEnabled()) {
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	/**
	 * The click listener is attached on every call so that tapping the popup background reaches
	 * onClick and pops all popup fragments. Visibility 0 means shown and 8 hidden; it is changed
	 * only when it differs from the request.
	 */
	public void setDetailPopupVisible(boolean show) {
		View popup = findViewById(R.id.folder_detail_popup);
		if (popup != null) {
			popup.setOnClickListener(this);
			if (show != (popup.getVisibility() == 0)) {
				popup.setVisibility(show ? 0 : 8);
			}
		}
	}

	/**
	 * Panels close without animation. Only the right panel resets the path button, since it is the
	 * one that replaces the button text.
	 */
	public void closeAllPopups() {

		if (leftSpinner.isOpen()) {
			leftSpinner.setOpen(false, false);
		}

		if (rightSpinner.isOpen()) {
			rightSpinner.setOpen(false, false);

			updatePathButton(null);
		}

		if ((moreSpinner != null) && (moreSpinner.isOpen())) {
			moreSpinner.setOpen(false, false);
		}

	}

	/**
	 * Type 0 is titled as a new folder and type 1 as rename; any other type gets an empty title.
	 * The type is also passed on as dType.
	 */
	public void showTextEntry(int type) {
		Intent newIntent = new Intent(this, AXTextEntryActivity.class);

		newIntent.setFlags(8388608);

		String dialogTitle = "";
		if (type == 0)
			dialogTitle = getString(R.string.menu_new_folder);
		else if (type == 1) {
			dialogTitle = getString(R.string.menu_rename);
		}
		newIntent.putExtra("dTitle", dialogTitle);

		newIntent.putExtra("dType", type);

		showPopup(newIntent,
				(DeviceUtils.canSplitView(this)) ? new TextEntryFragment()
						: null);

	}

	public void createNewFolder(String name) {
		FileManager current = app.getPanelState()
				.getFileManager();
		// The new name is handed to the FileManager's scanFolder.
		if (current != null)
			current.scanFolder(name, app);

	}

	public void setWorkspaceFocus(boolean value) {
		FolderGridFragment current = (FolderGridFragment) getCurrentFragment();
		if (current != null) {
			current.setFocus(value);
		}

	}

	/**
	 * Alias kept for callers: leaves selection mode and redraws the page.
	 */
	public void resetSelection() {
		exitSelectionAndRefresh();
	}

	public void renameSelected(String name) {
		FileManager current = app.getPanelState()
				.getFileManager();

		if (current != null) {

			// The FileManager applies the new name, then selection mode is left without redrawing
			// the page.
			current.renameItem(app, name);

			exitSelectionMode();
		}
	}

	/**
	 * Goes through startPopup instead of showPopup; findFragmentEntry maps AXPropertiesActivity to
	 * PropertiesFileSystemFragment in the detail container, and the Shortcut extra carries the
	 * flag.
	 */
	public void showFsProperties(boolean isShortcut) {
		Intent intent = new Intent(this, AXPropertiesActivity.class);
		intent.setFlags(8388608);
		String title = getString(R.string.properties_fs_title);

		intent.putExtra("Title", title);
		intent.putExtra("Tag", "AXFragmentPropFS");
		intent.putExtra("Shortcut", isShortcut);

		startPopup(intent);
	}

	@Override
	protected FragmentEntry findFragmentEntry(String activityName) {
		FragmentEntry popupInfo = null;
		if (AXProgressActivity.class.getName().equals(activityName)) {
			popupType = 0;

			setDetailPopupVisible(true);
			popupInfo = new FragmentEntry(this,
					ProgressFragment.class,
					"AXProgressFragment", R.id.fragment_container_pop_detail);
		} else if (AXProgressManagerActivity.class.getName().equals(
				activityName)) {

			popAllFragments(getSupportFragmentManager());

			popupType = 0;
			setDetailPopupVisible(true);
			popupInfo = new FragmentEntry(this,
					ProgressManagerFragment.class,
					"AXProgressManagerFragment",
					R.id.fragment_container_pop_detail);

		} else if (AXAppsSelectionActivity.class.getName().equals(
				activityName)) {
			popupType = 1;

			popupInfo = new FragmentEntry(this,
					AppChooserFragment.class,
					"AXFragmentAppsSelection", R.id.fragment_container_pop_detail);

		} else if (AXPropertiesActivity.class.getName()
				.equals(activityName)) {

			popAllFragments(getSupportFragmentManager());

			popupType = 1;

			setDetailPopupVisible(true);
			popupInfo = new FragmentEntry(this,
					PropertiesFileSystemFragment.class,
					"AXFragmentPropFS", R.id.fragment_container_pop_detail);
		}

		return popupInfo;

	}

	/**
	 * cancelOperation runs only when the current panel's page exists; the selection flags and the
	 * more panel are reset either way.
	 */
	public void closeOverlay() {
		FolderGridFragment startFragment = (FolderGridFragment) getSupportFragmentManager()
				.findFragmentByTag(
						PagerAdapterBase.makeFragmentTag(
								R.id.axworkspace, app
										.getPanelState().getCurrentIndex()));
		if (startFragment != null) {
			cancelOperation();
		}

		getActionBarHelper().setSelectionMode(false);
		selectionMode = false;

		if (moreSpinner != null && moreSpinner.isOpen()) {
			moreSpinner.setOpen(false,
					app.getPanelStateProvider().isAnimationEnabled());
		}
	}

	/**
	 * Without a FileManager nothing opens. In edit mode the selected entry must exist and is cast
	 * to SmbServer for its IP; a new entry sends an empty IP. The title reads as the network
	 * title, then "  -  ", then edit or new.
	 */
	public void showNetworkProperties(boolean edit) {
		Intent i = new Intent(this, AXPropertiesActivity.class);
		i.setFlags(8388608);
		String title = getString(R.string.properties_network_title);

		title += "  -  ";

		title += (edit) ? getString(R.string.menu_bar_edit)
				: getString(R.string.menu_bar_new);

		String server = "";

		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {

			int index = current.getSelectedIndex();

			FileEntry entry = null;

			if (edit) {
				entry = current.getEntry(index);
				if (entry == null)
					return;
			}

			i.putExtra("Title", title);
			i.putExtra("Tag", "AXFragmentPropNetwork");
			i.putExtra("IP", edit ? ((SmbServer) entry).getIp()
					: server);

			showPopup(i,
					(DeviceUtils.canSplitView(this)) ? new NetworkEditFragment()
							: null);
		}

	}

	/**
	 * The help address comes from a string resource; if no app can view it, a short toast is shown
	 * instead.
	 */
	public void openOnlineHelp() {
		Intent intent = new Intent("android.intent.action.VIEW", Uri
				.parse(getString(R.string.home_online_help)));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.browser_not_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void openProMarket() {
		Intent marketIntent = new Intent("android.intent.action.VIEW",
				Uri.parse("market://search?q=pname:net.renvivel.androxplorerpro"));
		// A failed store launch is ignored without feedback.
		try {
			startActivity(marketIntent);
			if (app.getPanelStateProvider().isAnimationEnabled()) {
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Searches the store for the selected app's package when the entry is an AppEntry. Whatever
	 * the entry type, selection is then left, the change is notified for that index, and the apps
	 * folder is refreshed.
	 */
	public void openMarketForApp() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			int index = current.getSelectedIndex();
			FileEntry entry = current.getEntry(index);

			if ((entry instanceof AppEntry)) {
				AppEntry appEntry = (AppEntry) entry;
				String url = "market://search?q=pname:" + appEntry.getPackageName();
				Intent marketIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				try {
					startActivity(marketIntent);
					if (app.getPanelStateProvider().isAnimationEnabled()) {
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
				} catch (Exception e) {
				}
			}

			exitSelectionMode();
			current.notifyChanged(app.getPanelState().getCurrentIndex(), index);

			getCurrentFragment().refreshFolder(
					Constants.appsScheme);
		}
	}

	public void shareFile() {
		FileManager current = app.getPanelState()
				.getFileManager();

		if (current != null) {

			FileEntry entry = current.getEntry(current.getSelectedIndex());
			if (entry == null || entry.isDirectory())
				return;

			String fullPath = entry.getFullPath();
			String mimeType = entry.getMimeType();
			if ((mimeType != null)
					&& (!(mimeType.startsWith("image/")
							|| mimeType.startsWith("audio/") || mimeType
								.startsWith("video/")))) {
				mimeType = null;
			}
			if (mimeType == null)
				mimeType = "*/*";
			Intent shareIntent = new Intent("android.intent.action.SEND");
			shareIntent.setType(mimeType == null ? "*/*" : mimeType);

			shareIntent.putExtra("android.intent.extra.SUBJECT", entry.getName());
			// The stream is a content URI whose path is the encoded full path of the file.
			shareIntent.putExtra("android.intent.extra.STREAM", Uri
					.parse("content://net.renvivel.androxplorer"
							+ FileUtils.encodePath(fullPath)));

			String chooserTitle = app.getString(R.string.menu_share);
			try {
				startActivity(Intent.createChooser(shareIntent, chooserTitle));
				if (app.getPanelStateProvider().isAnimationEnabled()) {
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			} catch (ActivityNotFoundException e) {
			}
		}

	}

	/**
	 * The MIME type comes from buildShareUris; nothing is shared when it is empty or no URIs
	 * were collected.
	 */
	public void shareMultiple() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {

			ArrayList<Uri> uris = new ArrayList<Uri>();

			String mimeType = current.buildShareUris(uris);

			if (mimeType == null || mimeType.length() == 0
					|| uris.size() == 0)
				return;

			Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
			shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM",
					uris);
			shareIntent.setType(mimeType);

			String chooserTitle = app.getString(R.string.menu_share);
			try {
				startActivity(Intent.createChooser(shareIntent, chooserTitle));
				if (app.getPanelStateProvider().isAnimationEnabled()) {
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			} catch (ActivityNotFoundException e) {
			}
		}

	}

	/**
	 * Exactly one selected item goes through shareFile; any other count, including zero, goes
	 * through shareMultiple, which returns without sharing when no URIs are produced.
	 */
	public void shareSelection() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			int count = current.getSelectedCount();

			if (count == 1) {
				shareFile();
			} else {
				shareMultiple();
			}
		}
	}

	/**
	 * Label shown on the path button while the right panel is open on phones without a menu key.
	 */
	public void setMenuButtonLabel() {
		String title = getString(R.string.menu);

		Button pathButton = getActionBarHelper().getPathButton();
		if (pathButton != null) {
			pathButton.setTextSize(2, (float) 14);
			pathButton.setSingleLine(true);
			pathButton.setText(title);
		}
	}

	/**
	 * Panels close first, then a chain of cases decides where back goes. On phones, virtual
	 * locations go home. At the root separator, split view finishes and phones go home. The home
	 * scheme finishes. Any other location steps up a level.
	 */
	@Override
	public void onBackPressed() {

		closeAllPopups();

		String current = app.getPanelState().getCurrentPath();

		FileManager currentManger = app.getPanelState()
				.getFileManager();

		if (currentManger != null) {

			if (!(DeviceUtils.canSplitView(this))
					&& ((currentManger instanceof HomeLocation)
							|| (currentManger instanceof NetworkLocation)
							|| (currentManger instanceof ArchiveLocation)
							|| (currentManger instanceof SearchItem) || (currentManger instanceof HomeSource))) {
				goToHome();
			} else if (current.equals(FileUtils.separator)) {
				if (DeviceUtils.canSplitView(this)) {
					// The recycle cache service is started before the activity finishes.
					AXRecycleCachService.start(this);
					finish();
				} else {
					goToHome();
				}
			} else if (current.equals(Constants.homeScheme)) {
				AXRecycleCachService.start(this);
				finish();
			} else {

				resetSelection();

				String oldPath = app.getPanelState().getCurrentPath();

				String path = "";

				// goUp runs first; the parent path is read only after that call.
				currentManger.goUp(app);

				// Share, archive and home locations go back to the last network path when one is
				// recorded; an empty result falls back to the parent path.
				if (currentManger instanceof ShareSource
						|| currentManger instanceof ArchiveLocation
						|| currentManger instanceof HomeLocation) {
					path = app.getPanelState().getActiveLastNetworkPath();
				}

				if (path.length() == 0) {
					path = currentManger.getParentPath();
				}
				// With no parent either, external storage is used when its status is above -1;
				// otherwise the root separator is used.
				if ((path == null) || (path.length() == 0)) {
					File downloadFolder = Environment
							.getExternalStorageDirectory();
					if (FileUtils
							.getExternalStorageStatus() > -1) {
						path = downloadFolder.getAbsolutePath();
					} else {
						path = FileUtils.separator;
					}
				}

				getActionBarHelper().refresh();

				// The page reloads and the title and selection reset only when the target differs
				// from the starting path.
				if (!oldPath.equals(path)) {
					app.getPanelState().setCurrentPath(path);
					updateWorkspace(true);
					setPathLabel((String) null);
					getActionBarHelper().setSelectionMode(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_refresh_progress:
		case R.id.actionbar_compat_item_refresh_progress:
			openProgressManager();
			break;
		case R.id.actionbar_compat_item_refresh:
			refreshScan();
			break;
		case R.id.left_spinner_id:
			toggleLeftSpinner();
			break;
		case R.id.right_spinner_id:
			toggleRightSpinner();
			break;

		case R.id.actionbar_compat_exit:
			closeOverlay();
			break;
		case R.id.actionbar_compat_delete:
			confirmDeleteSelected();
			break;
		case R.id.actionbar_compat_properties:
			showProperties();
			break;
		case R.id.actionbar_compat_paste:
			pasteItems();
			break;
		case R.id.actionbar_compat_copy:
			copyItems();
			break;
		case R.id.actionbar_compat_cut:
			cutItems();
			break;
		case R.id.actionbar_compat_share:
			shareSelection();
			break;
		case R.id.more_spinner_id:
			toggleMoreSpinner();
			break;
		// Taps on the views indicator or the folder area only close open panels.
		case R.id.views_indicator:
		case R.id.fragment_folder:
			closeAllPopups();
			break;
		case R.id.folder_detail_popup:
			// Tapping the popup background dismisses every popup fragment.
			popAllFragments(getSupportFragmentManager());
			break;

		case R.id.actionbar_compat_shortcuts:
			createShortcut();
			break;
		case R.id.actionbar_compat_rename:
			showTextEntry(1);
			break;
		case R.id.actionbar_compat_market:
			openMarketForApp();
			break;
		case R.id.actionbar_compat_restore:
			restoreItems();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page transitions here always fade, regardless of the animation preference checked
		// elsewhere.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		setContentView(R.layout.activity_home);

		app = (AndroXplorerApp) getApplicationContext();

		// Created before initActionBar and the pager, because many actions show toasts through
		// this helper.
		toastHelper = new ToastHelper(this);

		viewsIndicator = (ImageView) findViewById(R.id.views_indicator);
		viewsIndicator.setOnClickListener(this);

		folderView = findViewById(R.id.fragment_folder);
		folderView.setOnClickListener(this);

		app.setBackgroundContext(this);

		// The action bar and the side views are set up before the pager adapter is created.
		initActionBar(savedInstanceState);

		pagerAdapter = new FolderPagerAdapter(this, getSupportFragmentManager());
		workspacePager = (AXViewPager) findViewById(R.id.axworkspace);
		workspacePager.setAdapter(pagerAdapter);

		// Keeps up to three pages on each side of the current one attached, so the fragment for
		// another panel index can still be found by its tag.
		workspacePager.setOffscreenPageLimit(3);

		pageChangeListener = new HomePagerListener(this);

		workspacePager.setOnPageChangeListener(pageChangeListener);

		handleIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater localMenuInflater = getMenuInflater();
		if (app.getPanelStateProvider().isLightTheme()) {
			localMenuInflater.inflate(R.menu.main_light, menu);
		} else {
			localMenuInflater.inflate(R.menu.main, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		toastHelper.destroy();
	}

	/**
	 * Returning false leaves long clicks unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent; the current page then reloads
		// the current path.
		setIntent(intent);
		BrowserListener current = (BrowserListener) getCurrentFragment();
		if (current != null) {
			current.refreshFolder(app.getPanelState().getCurrentPath());
		}
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		// Most handled items return true at once; the rest fall through to the superclass, and its
		// result is returned instead.
		boolean ret = true;

		switch (menuItem.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return ret;
		case R.id.menu_refresh_progress:
		case R.id.actionbar_compat_item_refresh_progress:
			openProgressManager();
			return ret;
		case R.id.menu_refresh:
			refreshScan();
			return ret;
		case R.id.menu_search:
			showSearchBar();
			return ret;
		case R.id.menu_new:
			createNew();
			break;
		case R.id.menu_restore_all:
			restoreAll();
			break;
		case R.id.menu_delete_all:
			confirmDeleteAll();
			break;
		case R.id.menu_view:
			int index = app.getPanelState().getCurrentIndex();
			this.app.getPanelStateProvider().toggleViewMode(index);
			refreshCurrentWorkspace();
			return ret;
		case R.id.menu_help:
			openOnlineHelp();
			break;
		case R.id.menu_settings:
			getActionBarHelper().openSettings();
			break;
		case R.id.menu_about:
			showAbout();
			break;
		case R.id.menu_paste:
			pasteItems();
			break;
		case R.id.menu_navigation:
			app.getPanelStateProvider().toggleNavigation();
			setDashboardVisible(app.getPanelStateProvider().isNavigationShown());
			return ret;
		default:
			break;
		}

		ret = super.onOptionsItemSelected(menuItem);
		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.toastHelper != null)
			toastHelper.pause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		// Panel controllers are built here, after the views exist, and before any code path that
		// uses them unguarded.
		leftSpinner = new LeftPanelController(this, new SlideAnimation(
				SlideDirection.OUT));
		rightSpinner = new RightPanelController(this, new SlideAnimation(
				SlideDirection.OUT));
		if (findViewById(R.id.bottomPanel_right) != null) {
			moreSpinner = new FolderPanelController(this,
					new SlideAnimation(SlideDirection.OUT));
		}

		// Dashboard and preview visibility follow the saved preferences on every creation.
		setDashboardVisible(app.getPanelStateProvider().isNavigationEnabled());
		setPreviewVisible(app.getPanelStateProvider().isPreviewEnabled());

		String state = Environment.getExternalStorageState();
		// A short toast warns when external storage is not mounted; the activity still continues.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, getString(R.string.sdcard_not_mounted),
					Toast.LENGTH_SHORT).show();
		}

		if ((this.app != null) && (null != savedInstanceState)) {

			if (app.getPanelState() != null)
				app.getPanelState().restoreState(savedInstanceState);
			// Panel state is restored before the action bar reads the selection count from the
			// FileManager below.
			selectionMode = savedInstanceState.getBoolean("selectionMode");
		}

		getActionBarHelper().setSelectionMode(selectionMode);
		if (selectionMode) {
			FileManager current = app.getPanelState()
					.getFileManager();
			if (current != null) {
				int count = current.getSelectedCount();
				getActionBarHelper().setSelectionCount(count, -1);
			}
		}

		String currentPath = app.getPanelState().getCurrentPath();
		// An empty current path means no panels have been set up yet, so they are initialized;
		// otherwise the action bar mode follows the path.
		if (currentPath == null || currentPath.length() == 0) {
			app.getPanelState().initPanels();
		} else {
			if (!currentPath.equals(Constants.homeScheme)) {
				getActionBarHelper().showBrowseMode();
			} else {
				getActionBarHelper().showHomeMode();
			}
		}

		updatePathButton(null);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Brings the pager back to the panel index stored in the panel state if they differ.
		if (workspacePager != null
				&& (workspacePager.getCurrentItem() != app
						.getPanelState().getCurrentIndex())) {
			workspacePager.setCurrentItem(app.getPanelState()
					.getCurrentIndex());
		}

		if (popupShown) {
			if (popupType == 0) {
				// A progress popup is reopened only if a task is still active, and a properties
				// popup only if a FileManager exists; the flag is cleared so this happens once.
				if (TaskRegistry.hasActiveTask()) {
					openProgressManager();
				}
			} else if (popupType == 1) {

				if (app.getPanelState().getFileManager() != null) {
					showProperties();
				}

			}

			popupShown = false;
		}

		if (toastHelper != null) {
			toastHelper.resume();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		View popup = findViewById(R.id.folder_detail_popup);

		// Popup flags are saved only on layouts that have the detail popup; the keys match those
		// read in initViews and onPostCreate.
		if (popup != null) {
			outState.putBoolean("popup", popup.getVisibility() == 0);
			outState.putInt("popupType", popupType);
		}

		if (this.app != null) {
			if (app.getPanelState() != null)
				app.getPanelState().saveState(outState);
		}
		outState.putBoolean("selectionMode", selectionMode);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the left panel dismisses panels and popups; false is returned so the touch is
		// still delivered normally.
		switch (v.getId()) {
		case R.id.left_panel:
			popAllOverlays();
			break;
		}
		return false;
	}

	public void updateActionBar() {
		getActionBarHelper().refresh();
	}

	@Override
	public BrowserListener getCurrentFragment() {
		// Can return null when the page for the current index has not been created.
		int index = app.getPanelState().getCurrentIndex();
		return (FolderGridFragment) getSupportFragmentManager()
				.findFragmentByTag(
						PagerAdapterBase.makeFragmentTag(R.id.axworkspace,
								index));
	}

	public void dismissOverlaysIfOpen() {
		// Only acts when a side panel is open; if only the more panel is open, it stays open.
		if (leftSpinner.isOpen() || rightSpinner.isOpen()) {
			closeAllPopups();
		}
	}

	/**
	 * Panels close and the action bar enters home mode before the selection is reset and the home
	 * scheme becomes current; the page then reloads with focus.
	 */
	public void goToHome() {

		closeAllPopups();
		getActionBarHelper().showHomeMode();
		resetSelection();
		app.getPanelState().setCurrentPath(Constants.homeScheme);
		getActionBarHelper().setSelectionMode(false);
		updateWorkspace(true);
	}

	public void showBrowseBar() {
		getActionBarHelper().showBrowseMode();
	}

	/**
	 * Reads the current panel's sort mode and direction and passes the inverse of the ascending
	 * flag to applySort; notifyChanged then uses -1 as the item index.
	 */
	public void applySortOrder() {

		updatePathButton(null);

		int index = app.getPanelState().getCurrentIndex();

		if (app != null && app.getPanelState() != null) {
			int sortMode = app.getPanelStateProvider()
					.getSortMode(index);
			boolean isAsc = app.getPanelStateProvider().isSortAscending(index);
			FileManager current = app.getPanelState()
					.getFileManager();
			if (current != null) {

				current.applySort(app, sortMode, !isAsc);

				current.notifyChanged(index, -1);

				exitSelectionMode();

				setWorkspaceFocus(false);

				updateTitleIcon(app.getPanelState()
						.getCurrentIndex());

				if (moreSpinner != null && moreSpinner.isOpen()) {
					moreSpinner.setOpen(false,
							app.getPanelStateProvider().isAnimationEnabled());
				}

			}
		}
	}

	public void exitSelectionAndRefresh() {

		exitSelectionMode();

		refreshWorkspace();

	}

	public void selectAll() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {
			// After everything is selected and the page redraws, the count is read back from the
			// FileManager for the action bar.
			current.selectAll();
			setSelectionMode(true);

			refreshWorkspace();

			int count = app.getPanelState().getFileManager()
					.getSelectedCount();
			getActionBarHelper().setSelectionCount(count, -1);

			if ((this.moreSpinner != null) && (this.moreSpinner.isOpen())) {
				this.moreSpinner.setOpen(false,
						app.getPanelStateProvider().isAnimationEnabled());
			}
		}

	}

	public void invertSelection() {
		FileManager current = app.getPanelState()
				.getFileManager();
		if (current != null) {

			// If inverting leaves nothing selected, selection mode ends in both the flag and the
			// action bar; otherwise the new count is shown.
			current.invertSelection();

			refreshWorkspace();

			int count = current.getSelectedCount();
			if (count == 0) {
				setSelectionMode(false);
				getActionBarHelper().setSelectionMode(false);
			} else {
				getActionBarHelper().setSelectionCount(count, -1);
			}

			if ((this.moreSpinner != null) && (this.moreSpinner.isOpen())) {
				this.moreSpinner.setOpen(false,
						app.getPanelStateProvider().isAnimationEnabled());
			}
		}
	}

	public void refreshPages() {
		invalidatePages();
	}

	/**
	 * The adapter rebuilds its pages before the pager is asked to redraw.
	 */
	public void invalidatePages() {
		pagerAdapter.reloadPages();
		workspacePager.invalidate();
	}

}
