/*
 * Drives the action bar in two ways, chosen on each call by DeviceUtils.isTablet. On tablets it
 * uses the platform ActionBar, ActionMode, SearchView and menu action views; elsewhere it falls
 * back to the inherited custom title-bar helpers. The tablet path keeps the options menu in the
 * inherited menu field, which only prepareMenu sets; refresh and setProgressVisible check it for
 * null, and the menu-state setters run only through refresh. refresh chooses which of paste, new,
 * restore-all and delete-all show from the type of the current panel's FileManager.
 */
package net.renvivel.androxplorer.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;

import java.util.Set;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.FolderActions;
import net.renvivel.androxplorer.fileops.HomeLocation;
import net.renvivel.androxplorer.fileops.HomeSource;
import net.renvivel.androxplorer.fileops.NetworkLocation;
import net.renvivel.androxplorer.fileops.RecycleLocation;
import net.renvivel.androxplorer.fileops.SearchItem;
import net.renvivel.androxplorer.fileops.ShareSource;
import net.renvivel.androxplorer.search.SearchQueryListener;
import net.renvivel.androxplorer.tablet.AXTabletPreferencesActivity;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.DeviceUtils;

/**
 * Action bar controller that uses the native action bar on tablets.
 */
public class GingerbreadActionBarController extends ActionBarController {
	/** The search query listener. */
	private SearchQueryListener searchListener;
	/**
	 * Built by getTopBar and installed as the ActionBar custom view by refreshTitle; a fresh
	 * inflation replaces it on every getTopBar call.
	 */
	protected ViewGroup customView;
	/**
	 * Created by setSelectionMode(true) when no ActionMode is active and kept afterwards, so
	 * setSelectionCount still forwards counts to it after the mode ends.
	 */
	private ActionModeCallback actionModeCallback;
	/**
	 * Non-null only between setSelectionMode(true) and setSelectionMode(false). While set,
	 * setSelectionCount writes the selection count into its subtitle.
	 */
	public ActionMode actionMode = null;
    /**
     * Inflated the first time a tablet refresh starts, then reused as the refresh item's action
     * view each later time.
     */
    private View progressView = null;

	/**
	 * Instantiates a new action bar controller.
	 * 
	 * @param activity
	 *            the activity
	 */
	protected GingerbreadActionBarController(Activity activity) {
		super(activity);
	}

	/**
	 * Sets the trash menu state.
	 */
	private void setTrashMenuState() {
		// Used for HomeSource panels: hides new and paste and shows both bulk restore/delete
		// items.
		MenuItem temp = menu.findItem(R.id.menu_new);
		temp.setVisible(false);

		temp = menu.findItem(R.id.menu_paste);
		if (temp != null) {
			temp.setVisible(false);
		}

		setRestoreDeleteVisible(true);
	}

	/**
	 * Sets the clipboard menu state.
	 */
	private void setClipboardMenuState() {
		boolean isFolderActions = false;
		// isFolderActions holds the source's read-only flag; with no FileManager it stays false,
		// so New is shown.
		FileManager src = app.getPanelState().getFileManager();
		if (src != null) {
			isFolderActions = src.isReadOnly();
		}
		boolean clipboardHasItems = true;
		// Paste shows whenever the panel state holds a clipboard object; its contents are not
		// checked.
		if (app.getPanelState().getClipboard() == null)
			clipboardHasItems = false;
		MenuItem temp = menu.findItem(R.id.menu_paste);
		if (temp != null) {
			temp.setVisible(clipboardHasItems);
		}

		temp = menu.findItem(R.id.menu_new);
		if (temp != null) {
			temp.setVisible(!isFolderActions);
		}

		setRestoreDeleteVisible(false);
	}

	/**
	 * Sets the none menu state.
	 */
	private void setNoneMenuState() {

		// Hides paste, new and both bulk items; setDefaultMenuState and setHomeMenuState do
		// exactly the same.
		MenuItem temp = menu.findItem(R.id.menu_paste);
		if (temp != null) {
			temp.setVisible(false);
		}

		temp = menu.findItem(R.id.menu_new);
		if (temp != null) {
			temp.setVisible(false);
		}

		setRestoreDeleteVisible(false);
	}

	/**
	 * Sets the default menu state.
	 */
	private void setDefaultMenuState() {

		MenuItem temp = menu.findItem(R.id.menu_paste);
		if (temp != null) {
			temp.setVisible(false);
		}

		temp = menu.findItem(R.id.menu_new);
		if (temp != null) {
			temp.setVisible(false);
		}

		setRestoreDeleteVisible(false);
	}

	/**
	 * Refresh menu state.
	 */
	private void refreshMenuState() {
		// Gives the same result as setClipboardMenuState; refresh uses it for RecycleLocation
		// panels.
		setClipboardMenuState();
	}

	/**
	 * Used for NetworkLocation panels: only New is shown.
	 */
	private void setNewOnlyMenuState() {
		MenuItem temp = menu.findItem(R.id.menu_paste);
		if (temp != null) {
			temp.setVisible(false);
		}

		temp = menu.findItem(R.id.menu_new);
		if (temp != null) {
			temp.setVisible(true);
		}

		setRestoreDeleteVisible(false);
	}

	/**
	 * Both lookups are null-checked, so a menu lacking these items is left unchanged.
	 */
	private void setRestoreDeleteVisible(boolean visible) {
		MenuItem temp = menu.findItem(R.id.menu_restore_all);
		if (temp != null)
			temp.setVisible(visible);

		temp = menu.findItem(R.id.menu_delete_all);
		if (temp != null)
			temp.setVisible(visible);
	}

	/**
	 * Sets the home menu state.
	 */
	private void setHomeMenuState() {

		MenuItem temp = menu.findItem(R.id.menu_paste);
		if (temp != null) {
			temp.setVisible(false);
		}

		temp = menu.findItem(R.id.menu_new);
		if (temp != null) {
			temp.setVisible(false);
		}

		setRestoreDeleteVisible(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#prepareMenuInflater
	 * (android.view.MenuInflater)
	 */
	@Override
	public MenuInflater prepareMenuInflater(MenuInflater inflater) {
		// Off tablets the inflater is wrapped so each inflated menu's showAsAction item ids land
		// in menuItemIds, which prepareMenu then hides.
		if (DeviceUtils.isTablet(activity)) {
			return super.prepareMenuInflater(inflater);
		} else {
			return new WrappedMenuInflater(this, activity, inflater);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.renvivel.androxplorer.ui.ActionBarController#setSelectionCount(int,
	 * int)
	 */
	@Override
	public void setSelectionCount(int numselected, int all) {
		if (DeviceUtils.isTablet(activity)) {
			if (actionModeCallback != null)
				actionModeCallback.updateSelectionCount(numselected, all);

			if (actionMode != null) {

				// The count is both the plural quantity and the format argument, so 1 picks the
				// singular form and 3 a plural form filled with 3; the total only reaches the
				// callback.
				final String text = app
						.getResources()
						.getQuantityString(R.plurals.menu_select_items,
								numselected, numselected);						   
				
				actionMode.setSubtitle(text);
			}
		} else {
			updateSelectionBar(numselected, all);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#showActionMode(String,
	 * View.OnClickListener, View.OnLongClickListener)
	 */
	@Override
	public void showActionMode(String title, View.OnClickListener onclick,
			View.OnLongClickListener longclick) {
		if (!DeviceUtils.isTablet(activity)) {
			switchToMode(title, onclick, longclick);
		} else {
			final ActionBar ab = activity.getActionBar();
			// On tablets the two listeners are not used; clearSelection first resets the window
			// background tiling, then the title goes onto the native bar in standard navigation
			// mode.
			clearSelection();
			if (ab != null) {
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayUseLogoEnabled(true);
				ab.setTitle(title);

				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				ab.setDisplayShowTitleEnabled(true);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#onCreateMenu(android
	 * .view.Menu)
	 */
	@Override
	public boolean onCreateMenu(Menu menu) {
		if (!DeviceUtils.isTablet(activity))
			updateMenuVisibility(menu);
		// Always true, so the menu is displayed; on phones updateMenuVisibility adjusts items
		// first.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.renvivel.androxplorer.ui.ActionBarController#restoreState(android
	 * .os.Bundle)
	 */
	@Override
	public void restoreState(Bundle savedInstanceState) {

	}

	/**
	 * Prepare menu.
	 * 
	 * @param menuitem
	 *            the menuitem
	 */
	@Override
	public boolean prepareMenu(Menu menuitem) {
		if (!DeviceUtils.isTablet(activity)) {
			// Phones hide every id recorded by WrappedMenuInflater and return true without calling
			// super.prepareMenu.
			for (final Integer id : (Set<Integer>) menuItemIds) {
				final MenuItem item = menuitem.findItem(id);
				item.setVisible(false);
			}
			return true;
		} else {
			// Stored for refresh, setProgressVisible and the menu-state setters.
			menu = menuitem;
			/* Associate searchable configuration with the SearchView */
			if (menuitem.findItem(R.id.menu_search) != null) {
				// A new listener is made on each call and replaces the previous one on the
				// SearchView.
				searchListener = new SearchQueryListener(activity);

				SearchManager searchManager = (SearchManager) activity
						.getSystemService(Context.SEARCH_SERVICE);

				final MenuItem searchItem = menuitem.findItem(R.id.menu_search);
				final SearchView searchView = (SearchView) searchItem
						.getActionView();

				if (searchView != null) {
					searchView.setOnQueryTextListener(searchListener);
					// The searchable configuration is looked up for this activity's own component
					// name.
					searchView.setSearchableInfo(searchManager
							.getSearchableInfo(activity.getComponentName()));
				}
			}

			// Applies the per-source item visibility as soon as the menu is stored.
			refresh();
		}

		return super.prepareMenu(menuitem);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.renvivel.androxplorer.ui.ActionBarController#setProgressVisible(boolean)
	 */
	@Override
	public void setProgressVisible(boolean refreshing) {
		if (!DeviceUtils.isTablet(activity))
			super.setRefreshing(refreshing);
		else {
			if (menu != null) {
				final MenuItem item = menu.findItem(R.id.menu_refresh);
				if (item != null) {
					if (refreshing) {
						if (progressView == null) {
							// Inflated with buildTitleBar's context so subclasses can choose its
							// theme; it gets its own id and the shared clickListener, so a tap
							// reaches the same handler as the bar's other views.
							progressView = ((LayoutInflater) buildTitleBar().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_indeterminate_progress, null);
							progressView.setId(R.id.menu_refresh_progress);
							progressView.setOnClickListener(clickListener);
						}
						item.setActionView(progressView);
					} else {
						// Clearing the action view brings back the item's normal icon.
						item.setActionView(null);
					}

				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#setSelectionMode(boolean)
	 */
	@Override
	public void setSelectionMode(boolean searchMode) {
		if (DeviceUtils.isTablet(activity)) {
			if (searchMode) {
				// A callback is created only when no mode is active, but startActionMode runs on
				// every true call.
				if (actionMode == null) {
					actionModeCallback = new ActionModeCallback(activity);
				}
				actionMode = activity.startActionMode(actionModeCallback);
			} else {
				if (actionMode != null) {
					// Nulling the field after finish stops setSelectionCount from writing a
					// subtitle.
					actionMode.finish();
					actionMode = null;
				}
			}
		} else {
			updateBottomBar(searchMode);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#refreshTitle()
	 */
	@Override
	public void refreshTitle() {
		if (!DeviceUtils.isTablet(activity)) {
			populateActionBar();
		} else {
			final ActionBar ab = activity.getActionBar();
			if (ab != null) {
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayUseLogoEnabled(true);
				ab.setDisplayHomeAsUpEnabled(true);

				// Dropdown mode replaces the title with the two-spinner custom view.
				if (isDropdownMode()) {
					ab.setDisplayShowTitleEnabled(false);
					getTopBar();

					// Set once first so the bar assigns ActionBar.LayoutParams, making the cast
					// below valid; then the vertical gravity bits are cleared and CENTER_VERTICAL
					// added, keeping the horizontal bits. For TOP|LEFT (0x30|0x03), masking 0x70
					// leaves 0x03 and adding 0x10 gives 0x13.
					ab.setCustomView(customView, new ActionBar.LayoutParams(
							ActionBar.LayoutParams.WRAP_CONTENT,
							ActionBar.LayoutParams.MATCH_PARENT));
					final ActionBar.LayoutParams temp = (ActionBar.LayoutParams) customView
							.getLayoutParams();
					temp.gravity = temp.gravity & ~Gravity.VERTICAL_GRAVITY_MASK;
					temp.gravity |= Gravity.CENTER_VERTICAL;
					ab.setCustomView(customView, temp);
					ab.setDisplayShowCustomEnabled(true);
				}
			}
		}
	}

	/**
	 * Open preferences.
	 */
	@Override
	public void openSettings() {
		if (DeviceUtils.isTablet(activity)) {

			// Tablets open a dedicated preferences activity, fading in when the panel-state
			// provider asks for fade transitions.
			Intent i = new Intent(activity, AXTabletPreferencesActivity.class);
			activity.startActivity(i);
			if (app.getPanelStateProvider().useFadeTransitions())
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
		} else {
			openPreferences();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#showHomeMode()
	 */
	@Override
	public void showHomeMode() {
		// Does nothing on tablets; showBrowseMode below behaves the same way.
		if (!DeviceUtils.isTablet(activity)) {
			setupAppTitle();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#showBrowseMode()
	 */
	@Override
	public void showBrowseMode() {
		if (!DeviceUtils.isTablet(activity)) {
			setupSortTitle();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#clearSelection()
	 */
	@Override
	public void clearSelection() {
		if (DeviceUtils.isTablet(activity)) {

			// Needs the decor background to be a LayerDrawable for the cast. mutate gives this
			// window its own drawable state, so changing the tile mode does not reach other users
			// of the same resource; the first layer, if a bitmap, is then tiled in both
			// directions.
			final View v = activity.getWindow().getDecorView();
			if (v != null) {
				final LayerDrawable background = (LayerDrawable) v
						.getBackground();
				if (background != null) {
					background.mutate();
					final Drawable layer = background.getDrawable(0);
					if (layer != null && layer instanceof BitmapDrawable) {
						final BitmapDrawable tile = (BitmapDrawable) layer;
						tile.mutate();
						tile.setTileModeXY(Shader.TileMode.REPEAT,
								Shader.TileMode.REPEAT);
					}
				}
			}
		} else {
			applyWindowBackground();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#showSearchBar()
	 */
	@Override
	public void showSearchBar() {
		if (!DeviceUtils.isTablet(activity)) {
			// Phones open the platform search dialog; tablets rely on the SearchView set up in
			// prepareMenu.
			activity.startSearch(null, false, Bundle.EMPTY, false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.renvivel.androxplorer.ui.ActionBarController#refresh()
	 */
	@Override
	public void refresh() {

		if (!DeviceUtils.isTablet(activity))
			return;
		if (menu == null)
			return;
		FileManager src = app.getPanelState().getFileManager();

		// Stands apart from the chain below, so a HomeSource that also matches a later type gets
		// both calls, and the later one wins for the items they share. Within the chain the first
		// matching type wins, so reordering it changes the result for sources that match more than
		// one type.
		if (src instanceof HomeSource) {
			setTrashMenuState();
		}

		if (src instanceof ShareSource)

		{
			setHomeMenuState();
		} else if (src instanceof RecycleLocation) {
			refreshMenuState();
		} else if (src instanceof FolderActions) {
			setClipboardMenuState();
		} else if (src instanceof SearchItem) {
			setNoneMenuState();
		} else if (src instanceof HomeLocation) {

			setDefaultMenuState();
		} else if (src instanceof NetworkLocation) {
			setNewOnlyMenuState();
		}

	}

	public void getTopBar() {
		// A fresh bar is inflated on each call, and any children are removed before the spinners
		// are added.
		customView = buildSpinnerBar();
		if (customView == null)
			return;

		if (customView.getChildCount() > 0)
			// clear everything
			customView.removeAllViews();

		// The bar's width comes from a landscape dimension; the left spinner wraps its title, with
		// a landscape minimum width.
		int leftTop = (int) activity
				.getResources()
				.getDimension(
						R.dimen.actionbar_custom_view_left_spinner_total_width_landscape_toolbar);
		LinearLayout.LayoutParams paramsLeftTop = new LinearLayout.LayoutParams(
				leftTop, LinearLayout.LayoutParams.MATCH_PARENT);
		customView.setLayoutParams(paramsLeftTop);

		int dim = (int) activity.getResources().getDimension(
				R.dimen.actionbar_custom_view_left_spinner_width_landscape);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		leftSpinner = new Button(activity, null,
				R.attr.actionbarLeftSpinnerStyle);
		leftSpinner.setLayoutParams(params);
		leftSpinner.setOnClickListener(clickListener);
		leftSpinner.setText(title);
		leftSpinner.setId(R.id.left_spinner_id);
		leftSpinner.setMinWidth(dim);
		customView.addView(leftSpinner);

		// getSortBy must not return null, since the length of its result is read below.
		final String text = getSortBy();
		// Zero width with weight 1 lets the right spinner take whatever width the left one leaves.
		LinearLayout.LayoutParams paramsRightTop = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);

		paramsRightTop.weight = 1.0f;
		text.length();

		rightSpinner = new Button(activity, null,
				R.attr.actionbarRightSpinnerStyle);
		rightSpinner.setLayoutParams(paramsRightTop);
		rightSpinner.setOnClickListener(clickListener);
		// Sort texts longer than 10 characters may wrap, top-centred: a 16-character label gets
		// the multi-line setting, while "Name" stays single-line.
		if (text.length() > 10) {
			rightSpinner.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			rightSpinner.setSingleLine(false);
		}

		int dim2 = (int) activity.getResources().getDimension(
				R.dimen.actionbar_custom_view_right_spinner_width_portrait);

		rightSpinner.setText(text);
		rightSpinner.setId(R.id.right_spinner_id);

		rightSpinner.setMinimumWidth(dim2);
		customView.addView(rightSpinner);

	}

	protected ViewGroup buildSpinnerBar() {
		// Inflated with no parent, so the XML root's layout_ attributes are dropped; getTopBar
		// sets the layout params itself.
		return (ViewGroup) activity.getLayoutInflater().inflate(R.layout.actionbar_custom_view, null);
	}
	
    protected Context buildTitleBar() {
		// HoneycombActionBarController returns the action bar's themed context instead.
		return activity;
	}
}
