/*
 * Builds and refreshes a home-made action bar out of plain views. The top bar holds either a logo
 * with a title or a left spinner button, then image buttons for chosen menu items and an optional
 * right spinner. The bottom bar holds action buttons chosen by the kind of FileManager the current
 * panel holds and by how many entries are selected. The static factory picks one of three
 * subclasses, which supply the abstract mode, selection and title hooks. Setters only store shared
 * fields that later builds read, and applyTheme must run before any builder because it sets the
 * app field they all dereference.
 */
package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.ArchiveLocation;
import net.renvivel.androxplorer.fileops.ShareSource;
import net.renvivel.androxplorer.fileops.BookmarkItem;
import net.renvivel.androxplorer.fileops.NetworkLocation;
import net.renvivel.androxplorer.fileops.SearchItem;
import net.renvivel.androxplorer.fileops.RecycleLocation;
import net.renvivel.androxplorer.fileops.HomeSource;
import net.renvivel.androxplorer.fileops.FolderActions;
import net.renvivel.androxplorer.fileops.HomeLocation;
import net.renvivel.androxplorer.phone.AXPhonePreferencesActivity;
import net.renvivel.androxplorer.fileTasks.CopyTask;
import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.fileTasks.MoveTask;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.d.Timestamped;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.ui.SimpleMenu;

public abstract class ActionBarController {

	/**
	 * Host activity: every bar view is looked up through it by id, and every created view uses it
	 * as its context.
	 */
	protected Activity activity = null;
	/**
	 * Set only by applyTheme and null until then; the bar builders, updateMenuVisibility and
	 * openPreferences all dereference it.
	 */
	protected AndroXplorerApp app;
	/**
	 * One listener shared by the logo, title, spinners, progress indicator and every bottom-bar
	 * button, so its handler must tell them apart by the view ids set after each button is
	 * created.
	 */
	protected OnClickListener clickListener = null;
	/**
	 * May be null: buildTitleBar and addMenuItemButton attach it only when set, while
	 * createActionButton hands it to the helper as it is.
	 */
	protected OnLongClickListener longClickListener = null;
	/**
	 * Text shown by the title view in title-bar mode, or by the left spinner in dropdown mode.
	 */
	protected String title;
	/**
	 * Label for the right spinner; addRightSpinner adds no spinner when this is null.
	 */
	protected String sortBy;
	/**
	 * When true, populateActionBar builds the left spinner bar instead of the logo-and-title bar.
	 */
	protected boolean dropdownMode;
	/**
	 * Each of these three buttons is replaced by a new Button on every rebuild, so each holds only
	 * the most recently built instance, or null before the first build.
	 */
	protected Button leftSpinner = null;
	protected Button rightSpinner = null;
	protected Button moreSpinner = null;
	/**
	 * Gates only whether populateActionBar appends the right spinner; it does not disable any
	 * click handling.
	 */
	protected boolean enabled = true;
	protected Menu menu;
	/**
	 * Raw set of menu item ids; populateActionBar turns only items whose id it contains into
	 * top-bar buttons. getItemId() is autoboxed to Integer for contains, so ids must be stored as
	 * Integer. While the set is empty, no menu buttons appear.
	 */
	protected Set menuItemIds = new HashSet();

	/**
	 * Stores only the activity; app stays null until applyTheme runs.
	 */
	public ActionBarController(final Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Reorders arguments for ActionBarHelper.addButton. As callers use it, the first int is a
	 * drawable resource and the second a string resource. Callers set the returned view's id
	 * afterwards, and the shared click listener tells buttons apart by that id.
	 */
	private View createActionButton(final ViewGroup container, final int id,
			final int txtId, final OnClickListener onClickListener,
			final OnLongClickListener onLongClickListener, final int space) {
		return ActionBarHelper.addButton(id, txtId, space, onClickListener,
				onLongClickListener, activity, container);
	}
	
	/**
	 * Tests platform levels from newest to oldest. A Honeycomb-or-later device also passes the
	 * Gingerbread check, so reordering the tests would pick the wrong subclass.
	 */
	public static ActionBarController create(final Activity activity) {
		ActionBarController controller = null;
		if (DeviceUtils.isHoneycombOrLater()) {
			controller = new HoneycombActionBarController(activity);
		} else if (DeviceUtils.isGingerbreadOrLater()) {
			controller = new GingerbreadActionBarController(activity);
		} else {
			controller = new LegacyActionBarController(activity);
		}
		return controller;

	}

	/**
	 * Shows or hides the restore-all and delete-all items together, and skips either one when the
	 * menu does not contain it.
	 */
	private void setMenuItemsVisible(boolean b, Menu mainMenu) {
		final MenuItem item = mainMenu.findItem(R.id.menu_restore_all);
		if( item != null ){
			item.setVisible(b);
		}
		final MenuItem item1 = mainMenu.findItem(R.id.menu_delete_all);
		if( item1 != null ) {
			item1.setVisible(b);
		}

	}

	/**
	 * Returns null when the current layout has no top bar view; every caller checks for that
	 * before adding views.
	 */
	private ViewGroup getTopBar() {
		return (ViewGroup) activity
				.findViewById(R.id.actionbar_compat_top);
	}

	/**
	 * Rebuilds the top bar as a logo button followed by a title. Both use the shared click
	 * listener; only the logo gets the long-click listener, and only when one is set.
	 */
	private void buildTitleBar() {

		ImageButton icon;
		TextView titleBtn;

		final ViewGroup topBar = getTopBar();
		if (topBar != null) {
			// Clearing first keeps repeated builds from stacking duplicate views, because
			// populateActionBar calls this on every refresh.
			if (topBar.getChildCount() > 0) {
				topBar.removeAllViews();
			}
			icon = new ImageButton(activity, null,
					R.attr.actionbarCompatLogoStyle);
			if (this.longClickListener != null) {
				icon.setOnLongClickListener(this.longClickListener);
			}
			icon.setOnClickListener(this.clickListener);
			topBar.addView(icon);

			// Zero width with weight 1 makes LinearLayout give the title all the width left after
			// the logo and any buttons appended later, which pushes those buttons to the right
			// edge.
			final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			titleParams.weight = 1.0f;

			titleBtn = new TextView(activity, null,
					R.attr.actionbarCompatTitleStyle);
			titleBtn.setLayoutParams(titleParams);
			titleBtn.setText(this.title);
			titleBtn.setOnClickListener(this.clickListener);
			topBar.addView(titleBtn);

		}

	}

	/**
	 * Dropdown variant of the top bar: a left spinner of fixed computed width showing the title,
	 * then an empty weighted view. Later menu buttons and the right spinner therefore sit at the
	 * right edge.
	 */
	private void buildSpinnerBar() {

		final ViewGroup topBar = getTopBar();
		if (topBar != null) {
			if (topBar.getChildCount() > 0) {
				topBar.removeAllViews();
			}
			// getSpinnerWidth already subtracts room for two buttons, the right spinner and a
			// margin, so this width is sized to fit beside them on the screen.
			final int leftWidth = getSpinnerWidth();
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					leftWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			titleParams.weight = 1.0f;

			this.leftSpinner = new Button(activity, null,
					R.attr.actionbarLeftSpinnerStyle);
			this.leftSpinner.setLayoutParams(params);
			this.leftSpinner.setOnClickListener(this.clickListener);
			this.leftSpinner.setText(this.title);
			// A fixed id lets the shared click listener recognise the left spinner.
			this.leftSpinner.setId(R.id.left_spinner_id);
			topBar.addView(this.leftSpinner);

			// Invisible filler with weight 1; it takes the slack that the title text takes in
			// title-bar mode.
			final View titleBtn = new View(activity);
			titleBtn.setLayoutParams(titleParams);
			topBar.addView(titleBtn);

		}

	}

	/**
	 * Hook that returns the inflater unchanged; subclasses may wrap it.
	 */
	public MenuInflater prepareMenuInflater(final MenuInflater paramMenuInflater) {
		return paramMenuInflater;
	}

	/**
	 * Turns one menu item into an image button appended to parent, and returns null without
	 * creating anything when parent is null. The home item gets its own style and width and no
	 * leading separator. The refresh item also gets a hidden progress indicator and a trailing
	 * separator.
	 */
	public View addMenuItemButton(final MenuItem item,
			final ViewGroup parent) {

		final int itemId = item.getItemId();
		if( parent == null ) {
			return null;
		}
		// Every item except home is preceded by a separator, so separators appear between buttons
		// and after the logo.
		if( itemId != android.R.id.home) {
			ActionBarHelper.addSeparator(activity, parent);
		}

		// Create the button
		ImageButton actionButton = null;
		actionButton = new ImageButton(activity, null,
				( ( itemId != android.R.id.home) ? R.attr.actionbarCompatItemStyle : R.attr.actionbarCompatItemHomeStyle ));

		// getDimension returns pixels as a float, and the cast truncates, so a width of 48.7px
		// becomes 48.
		final float buttonWidth = activity.getResources().getDimension(
				( ( itemId != android.R.id.home) ? R.dimen.actionbar_compat_button_width : R.dimen.actionbar_compat_button_home_width ));
		actionButton.setLayoutParams(new LayoutParams((int) buttonWidth,
				LayoutParams.MATCH_PARENT));
		// Refresh button
		if (item.getItemId() == R.id.menu_refresh) {
			// A fixed id, not the item's own id, lets setRefreshing find this button through
			// activity.findViewById.
			actionButton.setId(R.id.actionbar_compat_item_refresh);
		} else {
			actionButton.setId(item.getItemId());
		}

		// Set the icon properties
		actionButton.setImageDrawable(item.getIcon());
		actionButton.setScaleType(ScaleType.CENTER);
		actionButton.setContentDescription(item.getTitle());
		// Each button gets its own listener bound to this controller and to its item, unlike the
		// bottom-bar buttons, which share clickListener.
		actionButton.setOnClickListener(new MenuItemClickListener(this, item));
		if (this.longClickListener != null) {
			actionButton.setOnLongClickListener(this.longClickListener);
		}

		// Add the button to the layout
		parent.addView(actionButton);

		// Refresh Progress
		if (item.getItemId() == R.id.menu_refresh) {
			// Create the progress indicator
			final ProgressBar progress = new ProgressBar(activity, null,
					R.attr.actionbarCompatProgressIndicatorStyle);
			// The indicator is half a button wide and is centred by margins. With a 48px button
			// and a 48px bar, the size is 24, the top margin is (48-24)/2=12 and the left and
			// right margins are (48-24)/2=12. Odd differences lose a pixel to integer division.
			final int progressIndicatorSize = activity.getResources()
					.getDimensionPixelSize(
							R.dimen.actionbar_compat_button_width) / 2;
			final int progressIndicatorTopPadding = (activity.getResources()
					.getDimensionPixelSize(R.dimen.actionbar_compat_height) - progressIndicatorSize) / 2;
			final int progressIndicatorleftPadding = (activity.getResources()
					.getDimensionPixelSize(R.dimen.actionbar_compat_button_width) - progressIndicatorSize) / 2;
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					progressIndicatorSize, progressIndicatorSize);
			layoutParams
					.setMargins(progressIndicatorleftPadding,
							progressIndicatorTopPadding,
							progressIndicatorleftPadding, 0);
			progress.setLayoutParams(layoutParams);
			// Starts hidden; setRefreshing swaps it with the refresh button by their fixed ids.
			progress.setVisibility(View.GONE);
			progress.setId(R.id.actionbar_compat_item_refresh_progress);
			progress.setOnClickListener(this.clickListener);
			parent.addView(progress);

			// Closing separator between the refresh pair and whatever follows.
			ActionBarHelper.addSeparator(activity, parent);

		}

		return actionButton;

	}

	/**
	 * Null until applyTheme has run.
	 */
	public AndroXplorerApp getApp() {
		return this.app;
	}

	/**
	 * Alias of getApp.
	 */
	public AndroXplorerApp getApplication() {
		return getApp();
	}

	/**
	 * Forwards to onPostCreate, which does nothing in this class.
	 */
	public void restoreState(final Bundle savedInstanceState) {
		onPostCreate(savedInstanceState);
	}

	/**
	 * Returns the left spinner, which is null in title-bar mode until buildSpinnerBar has run.
	 */
	public Button getTitleView() {
		return getLeftSpinner();
	}

	/**
	 * Returns the right spinner, which is null until addRightSpinner has added one.
	 */
	public Button getPathButton() {
		return getRightSpinner();
	}

	public void setOnClickListener(final OnClickListener onClickListener) {
		setClickListener(onClickListener);
	}

	public void setOnLongClickListener(final OnLongClickListener onLongClickListener) {
		setLongClickListener(onLongClickListener);
	}

	/**
	 * Overwrites the same title field as setTitle; there is no separate subtitle.
	 */
	public void setSubtitle(final String title) {
		setTitle(title);
	}

	/**
	 * Turns the dropdown and right spinner on or off together; the views change only on the next
	 * rebuild.
	 */
	public void setSpinnerVisible(final boolean visible) {
		setDropdownMode(visible);
		setEnabled(visible);
	}

	/**
	 * Stores the right spinner label, which is shown on the next rebuild.
	 */
	public void setSpinnerLabel(final String sortBy) {
		setSortBy(sortBy);
	}

	public void refreshSortOrder() {
		refreshTitle();
	}

	/**
	 * Forwards to clearSelection; setup with arguments instead forwards to showActionMode.
	 */
	public void setup() {
		clearSelection();
	}

	/**
	 * setup, setTitleBar and setupActionBar all forward to showActionMode with the same arguments.
	 */
	public void setup(final String title, final OnClickListener clickListener,
			final OnLongClickListener longClickListener) {
		showActionMode(title, clickListener, longClickListener);
	}

	abstract public void setSelectionCount(int orientation, int nColumns);

	/**
	 * Takes the application context as AndroXplorerApp and stores it in app. It initialises the
	 * app when its panel state provider is missing, then applies the theme resource for the stored
	 * theme name. The Android setTheme call only affects views inflated after it, so this must run
	 * before the activity sets its content.
	 */
	public void applyTheme(final Bundle savedInstanceState) {

		final AndroXplorerApp ctx = (AndroXplorerApp) this.activity
				.getApplicationContext();
		this.app = ctx;
		// Without this, the getPanelStateProvider() calls below would return null on a fresh
		// process.
		if ( this.app.getPanelStateProvider() == null) {
			this.app.initialize();
		}
		final String theme = this.app.getPanelStateProvider().getThemeName();
		this.activity.setTheme(this.app.getPanelStateProvider().getThemeResource(theme));

	}

	public void setClickListener(final OnClickListener onClickListener) {
		this.clickListener = onClickListener;

	}

	public void setLongClickListener(
			final OnLongClickListener onLongClickListener) {
		this.longClickListener = onLongClickListener;

	}

	public void setTitle(final String title) {
		this.title = title;

	}

	public abstract void showActionMode(final String title,
			OnClickListener clickListener,
			OnLongClickListener longClickListener);

	public void setTitleBar(final String title, final OnClickListener clickListener,
			final OnLongClickListener longClickListener) {
		showActionMode(title, clickListener, longClickListener);
	}

	public void setupActionBar(final String title, final OnClickListener clickListener,
			final OnLongClickListener longClickListener) {
		showActionMode(title, clickListener, longClickListener);
	}

	/**
	 * Appends the sort label button to topBar; it does nothing when the label or the bar is null.
	 * Its width is getBarWidth(). The regular style is used on large screens, before Honeycomb, or
	 * with a hardware menu key, and the ICSNM style otherwise.
	 */
	public void addRightSpinner(final String title,
			final OnClickListener itemListener, final ViewGroup topBar) {
		if (title != null && topBar != null) {

			final int rightWidth = getBarWidth();
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					rightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			
			if( DeviceUtils.isLargeScreen(activity) || ! DeviceUtils.isHoneycombOrLater() || ViewConfiguration.get(activity).hasPermanentMenuKey()) {
				this.rightSpinner = new Button(activity, null,
						R.attr.actionbarRightSpinnerStyle);
			} else {
				this.rightSpinner = new Button(activity, null,
						R.attr.actionbarRightSpinnerStyleICSNM);				
			}

			this.rightSpinner.setLayoutParams(params);
			this.rightSpinner.setOnClickListener(itemListener);
			// Labels over 10 characters wrap onto several lines, top-aligned. "Sort by name" (12
			// characters) wraps, while "Name" stays on one line.
			if (title.length() > 10) {
				rightSpinner.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				rightSpinner.setSingleLine(false);
			}
			this.rightSpinner.setText(title);
			// A fixed id lets the shared click listener recognise the right spinner.
			this.rightSpinner.setId(R.id.right_spinner_id);
			topBar.addView(this.rightSpinner);
		}

	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;

	}

	/**
	 * Bottom bar for a HomeSource manager. Outside selection mode it only hides the bar. Otherwise
	 * it rebuilds exit, restore, cut and delete, adds properties when exactly one entry is
	 * selected, then a spacer, a separator and the count spinner.
	 */
	public void buildRecycleBar(final boolean onSelectionMode,
			final FileManager fmanager) {
		
		final ViewGroup bottomBar = getBottomBar();
		if (bottomBar != null) {
			bottomBar.setVisibility(onSelectionMode ? View.VISIBLE : View.GONE);
			if (onSelectionMode) {
				if (bottomBar.getChildCount() > 0) {
					bottomBar.removeAllViews();
				}
				// A light theme selects the _light variant of each icon.
				final boolean mustInvert = this.app.getPanelStateProvider().isLightTheme();

				View actionButton;

				// Exit is always the first button and is the only one created with space 1; all
				// later buttons use -1.
				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_title_cancel_light : R.drawable.ic_title_cancel,
						R.string.action_bar_exit, this.clickListener, this.longClickListener, 1);
				actionButton.setId(R.id.actionbar_compat_exit);

				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_recycle_light : R.drawable.ic_action_recycle,
						R.string.action_bar_recycle, this.clickListener, this.longClickListener, -1);
				actionButton.setId(R.id.actionbar_compat_restore);
				
				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_cut_light : R.drawable.ic_action_cut,
						R.string.action_bar_cut, this.clickListener, this.longClickListener, -1);
				actionButton.setId(R.id.actionbar_compat_cut);
				
				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_delete_light : R.drawable.ic_action_delete,
						R.string.action_bar_delete, this.clickListener, this.longClickListener, -1);
				actionButton.setId(R.id.actionbar_compat_delete);
				
				// The count comes from the manager, not from the caller. Properties needs exactly
				// one entry: 1 adds it, and 0 or 2 do not.
				final int selectionCount = fmanager.getSelectionCount();

				if( selectionCount == 1 ) {
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties,
							R.string.action_bar_properties, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_properties);
				}
				
				// A weighted, zero-width filler takes the free width so the count spinner lands at
				// the right end.
				final LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				topBarParams.weight = 1.0f;
				final View topBarSpacer = new View(this.activity);
				topBarSpacer.setLayoutParams(topBarParams);
				bottomBar.addView(topBarSpacer);

				ActionBarHelper.addSeparator(activity, bottomBar);
				final int moreWidth = getMoreSpinnerWidth();
				final LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
						moreWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				// getQuantityString picks the plural form for the count and also formats the count
				// into it, which is why it is passed twice. For example, 3 uses the "other" form
				// filled with 3.
				final String label = app.getResources().getQuantityString(R.plurals.menu_select_items, selectionCount, selectionCount);
				// Replaces moreSpinner, so updateSelectionBar later relabels this newest instance.
				this.moreSpinner = new Button(this.activity, null,
						R.attr.actionbarRightBottomSpinnerStyle);
				this.moreSpinner.setLayoutParams(moreParams);
				this.moreSpinner.setOnClickListener(this.clickListener);
				this.moreSpinner.setText(label);
				this.moreSpinner.setId(R.id.more_spinner_id);
				bottomBar.addView(this.moreSpinner);
				

			}

		}

	}

	/**
	 * Returns false; in this class the controller adds nothing to the menu.
	 */
	public boolean onCreateMenu(final Menu defaultMenu) {
		return false;

	}

	/**
	 * Returns false, which tells the caller the item was not handled here.
	 */
	public boolean onMenuItemSelected(final MenuItem item) {
		return false;

	}

	public Button getLeftSpinner() {
		return this.leftSpinner;
	}

	/**
	 * Rebuilds the bottom bar for a new selection count, but only when the bar is already visible,
	 * so a hidden bar stays hidden. A null manager hides it. Otherwise the first matching manager
	 * type picks the builder, with count > 0 as selection mode. Managers of several types go to
	 * the first match, and this order differs from updateBottomBar's.
	 */
	public void updateSelectionBar(final int selectionCount, final int type) {
		boolean visible = getBottomBar().getVisibility() == View.VISIBLE;
		if (visible) {
			final FileManager fmanager = this.app.getPanelState().getFileManager();
			if( fmanager == null ) {
				this.setBottomVisible(false);
			} else {
				if (fmanager instanceof HomeSource) {
					this.buildRecycleBar(selectionCount > 0, fmanager);
				} else if (fmanager instanceof ShareSource) {
					this.buildShareBar(selectionCount > 0, fmanager);
				} else if (fmanager instanceof RecycleLocation) {
					this.buildPasteBar(selectionCount > 0, fmanager);
				} else if (fmanager instanceof FolderActions) {
					this.updateBar( selectionCount > 0, fmanager);
				} else if (fmanager instanceof ArchiveLocation) {
					this.buildDeleteOnlyBar(selectionCount > 0);
				} else if (fmanager instanceof HomeLocation ) {
					this.buildSelectionBar(selectionCount > 0, fmanager);
				} else if (fmanager instanceof NetworkLocation ) {
					this.buildDeleteBar(selectionCount > 0, fmanager);
				}
				// moreSpinner may be left over from an earlier build, or may sit in a bar that was
				// just hidden; updating its text is harmless either way.
				if (this.moreSpinner != null) {
					final String label = app.getResources().getQuantityString(R.plurals.menu_select_items, selectionCount, selectionCount);
					this.moreSpinner.setText(label);
				}				
			}
		}

	}

	/**
	 * Empty hook; restoreState forwards here.
	 */
	public void onPostCreate(final Bundle savedInstanceState) {

	}

	public void setSortBy(final String sortBy) {
		this.sortBy = sortBy;

	}

	/**
	 * Switches to a plain-title bar: it clears the selection, turns off the dropdown and right
	 * spinner, stores the new title and listeners, and only then calls refreshTitle. That order
	 * lets the subclass redraw from the new values rather than the old ones.
	 */
	public void switchToMode(final String title,
			final OnClickListener clickListener,
			final OnLongClickListener longClickListener) {
		this.clearSelection();
		this.setDropdownMode(false);
		this.setEnabled(false);
		this.setTitle(title);
		this.setClickListener(clickListener);
		this.setLongClickListener(longClickListener);
		this.refreshTitle();

	}

	public void setDropdownMode(final boolean dropdownMode) {
		this.dropdownMode = dropdownMode;

	}

	/**
	 * Bottom bar for a NetworkLocation manager: exit, delete and, with exactly one entry selected,
	 * properties, then a spacer and the count spinner. It only hides the bar outside selection
	 * mode.
	 */
	public void buildDeleteBar(final boolean onSelectionMode, final FileManager fmanager) {
		
		final ViewGroup bottomBar = getBottomBar();
		if (bottomBar != null) {
			bottomBar.setVisibility(onSelectionMode ? View.VISIBLE : View.GONE);
			if (onSelectionMode) {
				if (bottomBar.getChildCount() > 0) {
					bottomBar.removeAllViews();
				}
				final boolean mustInvert = this.app.getPanelStateProvider().isLightTheme();

				View actionButton;

				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_title_cancel_light : R.drawable.ic_title_cancel,
						R.string.action_bar_exit, this.clickListener, this.longClickListener, 1);
				actionButton.setId(R.id.actionbar_compat_exit);

				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_delete_light : R.drawable.ic_action_delete,
						R.string.action_bar_delete, this.clickListener, this.longClickListener, -1);
				actionButton.setId(R.id.actionbar_compat_delete);

				final int selectionCount = fmanager.getSelectionCount();

				if( selectionCount == 1 ) {
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties,
							R.string.action_bar_properties, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_properties);
				}
				
				final LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				topBarParams.weight = 1.0f;
				final View topBarSpacer = new View(this.activity);
				topBarSpacer.setLayoutParams(topBarParams);
				bottomBar.addView(topBarSpacer);

				ActionBarHelper.addSeparator(activity, bottomBar);
				final int moreWidth = getMoreSpinnerWidth();
				final LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
						moreWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				final String label = app.getResources().getQuantityString(R.plurals.menu_select_items, selectionCount, selectionCount);
				this.moreSpinner = new Button(this.activity, null,
						R.attr.actionbarRightBottomSpinnerStyle);
				this.moreSpinner.setLayoutParams(moreParams);
				this.moreSpinner.setOnClickListener(this.clickListener);
				this.moreSpinner.setText(label);
				this.moreSpinner.setId(R.id.more_spinner_id);
				bottomBar.addView(this.moreSpinner);
				

			}

		}

	}

	/**
	 * Returns true so the menu is shown; no items are changed here.
	 */
	public boolean prepareMenu(final Menu menu) {
		return true;

	}

	public Button getRightSpinner() {
		return this.rightSpinner;
	}

	/**
	 * Sets menu visibility from the current manager. "New" is hidden for bookmarks, read-only
	 * managers, HomeLocation, HomeSource, ShareSource and ArchiveLocation, and shown otherwise,
	 * including when there is no manager. Restore-all and delete-all appear only for HomeSource.
	 * For example, a writable NetworkLocation shows "new" and hides both restore items.
	 */
	public void updateMenuVisibility(final Menu menu) {
		final FileManager fmanager = this.app.getPanelState().getFileManager();
		boolean newvisible = true;
		if (fmanager != null) {
			if (fmanager instanceof BookmarkItem) {
				newvisible = false;
			} else if (fmanager.isReadOnly()) {
				newvisible = false;
			} else if (fmanager instanceof HomeLocation) {
				newvisible = false;
			} else if (fmanager instanceof HomeSource) {
				newvisible = false;
			} else if (fmanager instanceof ShareSource ) {
				newvisible = false;
			} else if (fmanager instanceof ArchiveLocation ) {
				newvisible = false;
			}
		}
		final MenuItem newitem = menu.findItem(R.id.menu_new);
		if (newitem != null) {
			newitem.setVisible(newvisible);
		}
		// instanceof is false for null, so a null manager also hides restore-all and delete-all.
		if( fmanager instanceof HomeSource ) {
			this.setMenuItemsVisible(true, menu);
		} else {
			this.setMenuItemsVisible(false, menu);
		}

	}

	/**
	 * true shows the progress indicator and hides the refresh button, and false does the opposite.
	 * Both are found by the fixed ids set in addMenuItemButton, and a view that is not in the
	 * layout is skipped.
	 */
	public void setRefreshing(final boolean status) {
		int visibleProgress = View.GONE;
		int visibleButton = View.VISIBLE;
		final View refreshButton = this.activity
				.findViewById(R.id.actionbar_compat_item_refresh);
		final View progressButton = this.activity
				.findViewById(R.id.actionbar_compat_item_refresh_progress);
		if (status) {
			visibleProgress = View.VISIBLE;
			visibleButton = View.GONE;
		}
		if (refreshButton != null) {
			refreshButton.setVisibility(visibleButton);
		}
		if (progressButton != null) {
			progressButton.setVisibility(visibleProgress);
		}

	}

	/**
	 * Bottom bar for a RecycleLocation manager. The bar shows when selecting or when a paste is
	 * possible. Exit always comes first, and paste appears only for a pending copy or move. Copy,
	 * plus delete and cut on writable targets, appear only in selection mode. The spacer and count
	 * spinner are added only in selection mode, so a paste-only bar is just exit and paste.
	 */
	public void buildPasteBar(final boolean onSelectionMode, final FileManager fmanager ) {
		
		final ViewGroup bottomBar = getBottomBar();
		if (bottomBar != null) {
			final boolean isReadOnly = fmanager.isReadOnly();
			// The current entry's timestamp is the key used to look up a pending task in
			// TaskRegistry; with no current entry, paste is ruled out.
			final Timestamped flist = this.app.getPanelState().getCurrentEntry();
			boolean canpaste = flist != null;
			if (canpaste) {
				// Pasting is offered only for these pending task kinds on a writable target
				final SettingsStore head = TaskRegistry.getTask(flist.getTimestamp());
				// The operators group as (!Copy && !Move) || readOnly. A read-only target
				// always blocks pasting. A missing task, or a task of any kind other than these
				// two, blocks it as well.
				if (head == null || !(head instanceof CopyTask) && !(head instanceof MoveTask) || isReadOnly) {
					canpaste = false;
				}
			}
			// For example, with nothing selected and a pending copy into a writable folder, show
			// is true and the bar holds exit and paste.
			final boolean show = onSelectionMode || canpaste;
			bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
			if (show) {
				if (bottomBar.getChildCount() > 0) {
					bottomBar.removeAllViews();
				}
				final boolean mustInvert = this.app.getPanelStateProvider().isLightTheme();

				View actionButton;

				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_title_cancel_light : R.drawable.ic_title_cancel,
						R.string.action_bar_exit, this.clickListener, this.longClickListener, 1);
				actionButton.setId(R.id.actionbar_compat_exit);

				if (onSelectionMode ) {
					if( ! isReadOnly ) {
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_delete_light : R.drawable.ic_action_delete,
								R.string.action_bar_delete, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_delete);                                              
					}
				} 
				if( canpaste) {
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_paste_light : R.drawable.ic_action_paste,
							R.string.action_bar_paste, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_paste);
				}

				if( onSelectionMode) {	
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_copy_light : R.drawable.ic_action_copy,
							R.string.action_bar_copy, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_copy);

					if( ! isReadOnly ) {
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_cut_light : R.drawable.ic_action_cut,
								R.string.action_bar_cut, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_cut);					
					}

					// Tablet status is read through the app's current activity here, not through
					// this.activity.
					final boolean isTablet = DeviceUtils.isTablet(this.app.getCurrentActivity());
					final int selectionCount = fmanager.getSelectionCount();
				    // Shortcuts, properties and rename appear only on tablets with exactly one
				    // entry selected; rename also needs a writable target.
				    if( isTablet && selectionCount == 1 ) {
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_shortcuts_light : R.drawable.ic_action_shortcuts,
								R.string.action_bar_shortcuts, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_shortcuts);

						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties,
								R.string.action_bar_properties, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_properties);

						if( ! isReadOnly ) {
							actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_rename_light : R.drawable.ic_action_rename,
									R.string.action_bar_rename, this.clickListener, this.longClickListener, -1);
							actionButton.setId(R.id.actionbar_compat_rename);
						}				    
				    }

					// The spacer and count spinner are added only in selection mode, inside this
					// block.
					final LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.MATCH_PARENT);
					topBarParams.weight = 1.0f;
					final View topBarSpacer = new View(this.activity);
					topBarSpacer.setLayoutParams(topBarParams);
					bottomBar.addView(topBarSpacer);

					ActionBarHelper.addSeparator(activity, bottomBar);
					final int moreWidth = getMoreSpinnerWidth();
					final LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
							moreWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					final String label = app.getResources().getQuantityString(R.plurals.menu_select_items, selectionCount, selectionCount);
					this.moreSpinner = new Button(this.activity, null,
							R.attr.actionbarRightBottomSpinnerStyle);
					this.moreSpinner.setLayoutParams(moreParams);
					this.moreSpinner.setOnClickListener(this.clickListener);
					this.moreSpinner.setText(label);
					this.moreSpinner.setId(R.id.more_spinner_id);
					bottomBar.addView(this.moreSpinner);
				}
				

			}

		}

	}

	abstract public void setProgressVisible(boolean b);

	/**
	 * Bottom bar for a HomeLocation manager: exit, delete and copy; exactly one selected entry
	 * adds properties and market. The inner selection check always passes because of the outer
	 * one.
	 */
	public void buildSelectionBar(final boolean onSelectionMode, final FileManager fmanager) {
		
		final ViewGroup bottomBar = getBottomBar();
		if (bottomBar != null) {
			bottomBar.setVisibility(onSelectionMode ? View.VISIBLE : View.GONE);
			if (onSelectionMode) {
				if (bottomBar.getChildCount() > 0) {
					bottomBar.removeAllViews();
				}
				final boolean mustInvert = this.app.getPanelStateProvider().isLightTheme();

				View actionButton;

				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_title_cancel_light : R.drawable.ic_title_cancel,
						R.string.action_bar_exit, this.clickListener, this.longClickListener, 1);
				actionButton.setId(R.id.actionbar_compat_exit);

				if( onSelectionMode ) {
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_delete_light : R.drawable.ic_action_delete,
							R.string.action_bar_delete, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_delete);				

					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_copy_light : R.drawable.ic_action_copy,
							R.string.action_bar_copy, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_copy);

					final int selectionCount = fmanager.getSelectionCount();
					if( selectionCount == 1 ) {
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties,
								R.string.action_bar_properties, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_properties);
						// The market button uses the same icon on light and dark themes.
						actionButton = this.createActionButton(bottomBar, R.drawable.ic_action_market,
								R.string.action_bar_market, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_market);						
					}

					final LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.MATCH_PARENT);
					topBarParams.weight = 1.0f;
					final View topBarSpacer = new View(this.activity);
					topBarSpacer.setLayoutParams(topBarParams);
					bottomBar.addView(topBarSpacer);

					ActionBarHelper.addSeparator(activity, bottomBar);
					final int moreWidth = getMoreSpinnerWidth();
					final LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
							moreWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					final String label = app.getResources().getQuantityString(R.plurals.menu_select_items, selectionCount, selectionCount);
					this.moreSpinner = new Button(this.activity, null,
							R.attr.actionbarRightBottomSpinnerStyle);
					this.moreSpinner.setLayoutParams(moreParams);
					this.moreSpinner.setOnClickListener(this.clickListener);
					this.moreSpinner.setText(label);
					this.moreSpinner.setId(R.id.more_spinner_id);
					bottomBar.addView(this.moreSpinner);
					

				}

			}

		}

	}

	public boolean isEnabled() {
		return this.enabled;
	}

	abstract public void setSelectionMode(boolean b);

	/**
	 * Bottom bar for a ShareSource manager: exit, delete, copy and cut. Tablets then add share and
	 * shortcuts, plus properties for exactly one entry. Phones add share only for exactly one
	 * entry when the manager's current entry is not a directory. The count is read before the
	 * bottom bar null check.
	 */
	public void buildShareBar(final boolean onSelectionMode, final FileManager fmanager) {
		
		final ViewGroup bottomBar = getBottomBar();
		int selectionCount = fmanager.getSelectionCount();
		if (bottomBar != null) {
			bottomBar.setVisibility(onSelectionMode ? View.VISIBLE : View.GONE);
			if (onSelectionMode) {
				if (bottomBar.getChildCount() > 0) {
					bottomBar.removeAllViews();
				}
				final boolean mustInvert = this.app.getPanelStateProvider().isLightTheme();

				View actionButton;

				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_title_cancel_light : R.drawable.ic_title_cancel,
						R.string.action_bar_exit, this.clickListener, this.longClickListener, 1);
				actionButton.setId(R.id.actionbar_compat_exit);

				if( onSelectionMode) {
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_delete_light : R.drawable.ic_action_delete,
							R.string.action_bar_delete, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_delete);               					
				}

				if( onSelectionMode) {
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_copy_light : R.drawable.ic_action_copy,
							R.string.action_bar_copy, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_copy);

					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_cut_light : R.drawable.ic_action_cut,
							R.string.action_bar_cut, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_cut);
					
					// Tablet status comes from this.activity here, unlike in buildPasteBar.
					final boolean isTablet = DeviceUtils.isTablet(this.activity);
					final FileEntry currentDirectory = fmanager.getCurrentEntry();
					// The directory test uses the manager's current entry, not a selected item,
					// and treats a null entry as not a directory.
					boolean isdir = false;
					if( currentDirectory != null ) {
						isdir = currentDirectory.isDirectory();
					}
					
					if(isTablet) {

						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_share_light : R.drawable.ic_action_share,
								R.string.action_bar_share, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_share);
						
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_shortcuts_light : R.drawable.ic_action_shortcuts,
								R.string.action_bar_shortcuts, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_shortcuts);

						if( selectionCount == 1 ) {
							actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties,
									R.string.action_bar_properties, this.clickListener, this.longClickListener, -1);
							actionButton.setId(R.id.actionbar_compat_properties);
						}
					} else {
						if( selectionCount == 1 && ! isdir ) {
							actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_share_light : R.drawable.ic_action_share,
									R.string.action_bar_share, this.clickListener, this.longClickListener, -1);
							actionButton.setId(R.id.actionbar_compat_share);							
						}
					}
					final LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.MATCH_PARENT);
					topBarParams.weight = 1.0f;
					final View topBarSpacer = new View(this.activity);
					topBarSpacer.setLayoutParams(topBarParams);
					bottomBar.addView(topBarSpacer);

					ActionBarHelper.addSeparator(activity, bottomBar);
					final int moreWidth = getMoreSpinnerWidth();
					final LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
							moreWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					final String label = app.getResources().getQuantityString(R.plurals.menu_select_items, selectionCount, selectionCount);
					this.moreSpinner = new Button(this.activity, null,
							R.attr.actionbarRightBottomSpinnerStyle);
					this.moreSpinner.setLayoutParams(moreParams);
					this.moreSpinner.setOnClickListener(this.clickListener);
					this.moreSpinner.setText(label);
					this.moreSpinner.setId(R.id.more_spinner_id);
					bottomBar.addView(this.moreSpinner);
					

				}

			}

		}

	}

	public boolean isDropdownMode() {
		return this.dropdownMode;

	}

	public String getSortBy() {
		return this.sortBy;
	}

	/**
	 * Sets the bottom bar for the current manager, with enable as selection mode. A null manager,
	 * a bookmark or a search result hides the bar. Otherwise the first matching type in this order
	 * picks the builder, and a manager that matches none leaves the bar as it was.
	 */
	public void updateBottomBar(final boolean enable) {

		final FileManager fmanager = this.app.getPanelState().getFileManager();
		if (fmanager == null || fmanager instanceof BookmarkItem
				|| fmanager instanceof SearchItem) {
			this.setBottomVisible(false);
		} else {
			if (fmanager instanceof HomeSource) {
				this.buildRecycleBar(enable, fmanager);
			} else if (fmanager instanceof ArchiveLocation ) {
				this.buildDeleteOnlyBar(enable);
			} else if (fmanager instanceof ShareSource ) {
				this.buildShareBar(enable, fmanager);				
			} else if (fmanager instanceof HomeLocation ) {
				this.buildSelectionBar(enable, fmanager);
			} else if (fmanager instanceof NetworkLocation ) {
				this.buildDeleteBar(enable, fmanager);
			} else if (fmanager instanceof RecycleLocation) {
				this.buildPasteBar(enable, fmanager);
			} else if (fmanager instanceof FolderActions) {
				// FolderActions managers get the full bar on tablets and the copy/paste bar
				// elsewhere, via updateBar.
				this.updateBar(enable, fmanager);
			}
		}

	}

	/**
	 * Phone bottom bar for FolderActions managers; it returns at once for a null manager. Paste is
	 * offered when the clipboard holds something and the target is writable, and the bar shows
	 * when selecting or when pasting. Unlike buildPasteBar, this bar always ends with the spacer
	 * and count spinner.
	 */
	public void buildCopyPasteBar(final boolean onSelectionMode,final FileManager fmanager) {
		if( fmanager == null) {
			return;
		}
		int selectionCount = fmanager.getSelectionCount();

		final ViewGroup bottomBar = getBottomBar();
		if (bottomBar != null) {
			final boolean anythingToPaste = this.app.getPanelState().getClipboard() != null;
			boolean addPasteButton = anythingToPaste;
			if( fmanager.isReadOnly() ) {
				addPasteButton = false;
			}
			final boolean show = onSelectionMode || addPasteButton;
			bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
			if( show ) {
				final boolean isReadOnly = fmanager.isReadOnly();

				if (bottomBar.getChildCount() > 0) {
					bottomBar.removeAllViews();
				}
				final boolean mustInvert = this.app.getPanelStateProvider().isLightTheme();

				View actionButton;

				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_title_cancel_light : R.drawable.ic_title_cancel,
						R.string.action_bar_exit, this.clickListener, this.longClickListener, 1);
				actionButton.setId(R.id.actionbar_compat_exit);

				if( onSelectionMode && ! isReadOnly ) {
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_delete_light : R.drawable.ic_action_delete,
							R.string.action_bar_delete, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_delete);               					
				}
				
				if( addPasteButton) {
					if( ! isReadOnly ) {
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_paste_light : R.drawable.ic_action_paste,
								R.string.action_bar_paste, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_paste);
					}
				}
				// Copy and cut follow the manager's own selection count, not onSelectionMode. Copy
				// also needs canTransfer, and cut needs a writable target.
				if( fmanager.getSelectionCount() > 0 ) {
					if( fmanager.canTransfer(this.app) ) {
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_copy_light : R.drawable.ic_action_copy,
								R.string.action_bar_copy, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_copy);               					
					}
					if( ! isReadOnly ) {
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_cut_light : R.drawable.ic_action_cut,
								R.string.action_bar_cut, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_cut);						
					}
				}
				if (selectionCount > 0) {
					// Share is offered only when the bar shows no paste button and the manager is
					// not a RecycleLocation.
					if( !( fmanager instanceof RecycleLocation ) && ! addPasteButton ) {					
						if( fmanager.canTransfer(this.app) ) {
							actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_share_light : R.drawable.ic_action_share,
									R.string.action_bar_share, this.clickListener, this.longClickListener, -1);
							actionButton.setId(R.id.actionbar_compat_share);
						}
					}
				}

				final LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				topBarParams.weight = 1.0f;
				final View topBarSpacer = new View(this.activity);
				topBarSpacer.setLayoutParams(topBarParams);
				bottomBar.addView(topBarSpacer);

				ActionBarHelper.addSeparator(activity, bottomBar);					
				final int moreWidth = getMoreSpinnerWidth();
				final LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
						moreWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				// With an empty selection but a pending paste, the spinner reads the zero form,
				// for example "0 selected" or whatever the plural resource holds for 0.
				final String label = app.getResources().getQuantityString(R.plurals.menu_select_items, selectionCount, selectionCount);
				this.moreSpinner = new Button(this.activity, null,
						R.attr.actionbarRightBottomSpinnerStyle);
				this.moreSpinner.setLayoutParams(moreParams);
				this.moreSpinner.setOnClickListener(this.clickListener);
				this.moreSpinner.setText(label);
				this.moreSpinner.setId(R.id.more_spinner_id);
				bottomBar.addView(this.moreSpinner);
				

			}

		}

	}

	public abstract void refreshTitle();

	/**
	 * Shows or hides the bottom bar without rebuilding it, and does nothing when the layout has
	 * none.
	 */
	protected void setBottomVisible(final boolean b) {

		final ViewGroup bottomBar = getBottomBar();
		if (bottomBar != null) {
			bottomBar.setVisibility(b ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Tablet bottom bar for FolderActions managers; it follows the same rules as buildCopyPasteBar
	 * for exit, delete, paste, copy and cut. Share here ignores the paste button, and any
	 * selection adds shortcuts. Exactly one selected entry adds properties, plus rename on a
	 * writable target.
	 */
	public void buildFullBar(final boolean onSelectionMode, final FileManager fmanager) {
		if( fmanager == null) {
			return;
		}
		int selectionCount = fmanager.getSelectionCount();
		final ViewGroup bottomBar = getBottomBar();
		if (bottomBar != null) {
			final boolean mustInvert = this.app.getPanelStateProvider().isLightTheme();
			final boolean anythingToPaste = this.app.getPanelState().getClipboard() != null;
			boolean addPasteButton = anythingToPaste;
			if( fmanager.isReadOnly() ) {
				addPasteButton = false;
			}

			// With no selection and nothing to paste, show is false, so the bar is hidden and left
			// untouched.
			final boolean show = onSelectionMode || addPasteButton;
			bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
			if( show ) {
				final boolean isReadOnly = fmanager.isReadOnly();

				if (bottomBar.getChildCount() > 0) {
					bottomBar.removeAllViews();
				}

				View actionButton;

				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_title_cancel_light : R.drawable.ic_title_cancel,
						R.string.action_bar_exit, this.clickListener, this.longClickListener, 1);
				actionButton.setId(R.id.actionbar_compat_exit);

				if( onSelectionMode && ! isReadOnly ) {
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_delete_light : R.drawable.ic_action_delete,
							R.string.action_bar_delete, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_delete);               					
				}
				
				if( addPasteButton) {
					if( ! isReadOnly ) {	
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_paste_light : R.drawable.ic_action_paste,
								R.string.action_bar_paste, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_paste);
					}
				}
				if( fmanager.getSelectionCount() > 0 ) {
					if( fmanager.canTransfer(this.app) ) {
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_copy_light : R.drawable.ic_action_copy,
								R.string.action_bar_copy, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_copy);               					
					}
					if( ! isReadOnly) {	
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_cut_light : R.drawable.ic_action_cut,
								R.string.action_bar_cut, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_cut);						
					}
				}
				if (selectionCount > 0) {
					// Share needs transferable entries outside a RecycleLocation. Unlike the
					// copy/paste bar, it does not depend on the paste button.
					if( !( fmanager instanceof RecycleLocation ) && fmanager.canTransfer(this.app) ) {
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_share_light : R.drawable.ic_action_share,
								R.string.action_bar_share, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_share);
					}
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_shortcuts_light : R.drawable.ic_action_shortcuts,
							R.string.action_bar_shortcuts, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_shortcuts);
					
					if( selectionCount == 1 ) {
						actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties,
								R.string.action_bar_properties, this.clickListener, this.longClickListener, -1);
						actionButton.setId(R.id.actionbar_compat_properties);
						if( ! isReadOnly ) {
							actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_rename_light : R.drawable.ic_action_rename,
									R.string.action_bar_rename, this.clickListener, this.longClickListener, -1);
							actionButton.setId(R.id.actionbar_compat_rename);
						}				    
					}

				}

				final LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				topBarParams.weight = 1.0f;
				final View topBarSpacer = new View(this.activity);
				topBarSpacer.setLayoutParams(topBarParams);
				bottomBar.addView(topBarSpacer);

				ActionBarHelper.addSeparator(activity, bottomBar);					
				final int moreWidth = getMoreSpinnerWidth();
				final LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
						moreWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				final String label = app.getResources().getQuantityString(R.plurals.menu_select_items, selectionCount, selectionCount);
				this.moreSpinner = new Button(this.activity, null,
						R.attr.actionbarRightBottomSpinnerStyle);
				this.moreSpinner.setLayoutParams(moreParams);
				this.moreSpinner.setOnClickListener(this.clickListener);
				this.moreSpinner.setText(label);
				this.moreSpinner.setId(R.id.more_spinner_id);
				bottomBar.addView(this.moreSpinner);
				

			}

		}

	}

	/**
	 * Right spinner width is the bar height times 3 on tablets and times 2 elsewhere. The float is
	 * cast to int before the multiply, so a 48.5px height gives 144 or 96.
	 */
	public int getBarWidth() {
		final float actionButtonWidth = (DeviceUtils.isTablet(this.activity) ? (int) this.activity.getResources().getDimension(R.dimen.actionbar_compat_height) * 3
				: (int) this.activity.getResources().getDimension(R.dimen.actionbar_compat_height) * 2);
		return (int) actionButtonWidth;

	}

	/**
	 * Bottom bar for an ArchiveLocation manager: exit, delete and, with exactly one entry
	 * selected, properties. The count comes from the panel's current manager and is 0 when there
	 * is none.
	 */
	public void buildDeleteOnlyBar(final boolean onSelectionMode) {
		
		final ViewGroup bottomBar = getBottomBar();
		if (bottomBar != null) {
			bottomBar.setVisibility(onSelectionMode ? View.VISIBLE : View.GONE);
			if (onSelectionMode) {
				if (bottomBar.getChildCount() > 0) {
					bottomBar.removeAllViews();
				}
				final boolean mustInvert = this.app.getPanelStateProvider().isLightTheme();

				View actionButton;

				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_title_cancel_light : R.drawable.ic_title_cancel,
						R.string.action_bar_exit, this.clickListener, this.longClickListener, 1);
				actionButton.setId(R.id.actionbar_compat_exit);
				
				final FileManager fmanager = this.app.getPanelState().getFileManager();
				int selectionCount = 0;
				if(fmanager != null ) {
					selectionCount = fmanager.getSelectionCount();
				}

				actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_delete_light : R.drawable.ic_action_delete,
						R.string.action_bar_delete, this.clickListener, this.longClickListener, -1);
				actionButton.setId(R.id.actionbar_compat_delete);

				if( selectionCount == 1 ) {
					actionButton = this.createActionButton(bottomBar, mustInvert ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties,
							R.string.action_bar_properties, this.clickListener, this.longClickListener, -1);
					actionButton.setId(R.id.actionbar_compat_properties);
				}
				
				final LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				topBarParams.weight = 1.0f;
				final View topBarSpacer = new View(this.activity);
				topBarSpacer.setLayoutParams(topBarParams);
				bottomBar.addView(topBarSpacer);

				ActionBarHelper.addSeparator(activity, bottomBar);
				final int moreWidth = getMoreSpinnerWidth();
				final LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
						moreWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				final String label = app.getResources().getQuantityString(R.plurals.menu_select_items, selectionCount, selectionCount);
				this.moreSpinner = new Button(this.activity, null,
						R.attr.actionbarRightBottomSpinnerStyle);
				this.moreSpinner.setLayoutParams(moreParams);
				this.moreSpinner.setOnClickListener(this.clickListener);
				this.moreSpinner.setText(label);
				this.moreSpinner.setId(R.id.more_spinner_id);
				bottomBar.addView(this.moreSpinner);				

			}

		}

	}

	/**
	 * Chooses the tablet or phone layout of the FolderActions bar; the tablet check comes from
	 * DeviceUtils on this.activity.
	 */
	public void updateBar(final boolean enable, final FileManager fmanager) {
		if (DeviceUtils.isTablet(this.activity)) {
			this.buildFullBar( enable, fmanager );
		} else {
			this.buildCopyPasteBar( enable, fmanager);
		}

	}

	/**
	 * Left spinner width is the screen width minus two button widths, the right spinner width and
	 * an 8dp margin. For example, with 720px, density 2, a 96px button and a 96px bar on a phone:
	 * 720 - 192 - 192 - 16 = 320. It uses the whole display width, not the top bar's.
	 */
	public int getSpinnerWidth() {
		final DisplayMetrics metrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		final int buttonWidth = (int) this.activity.getResources()
				.getDimension(R.dimen.actionbar_compat_button_width);
		// 8dp is converted to pixels by the density and rounded, so density 1.5 gives 12.
		final int rightSpaceWidth = Math.round(8 * metrics.density);
		final int leftWidth = metrics.widthPixels - buttonWidth * 2
				- getBarWidth() - rightSpaceWidth;
		return leftWidth;

	}

	/**
	 * Returns null when the layout has no bottom bar; the builders check for that.
	 */
	public ViewGroup getBottomBar() {
		return (ViewGroup) activity
				.findViewById(R.id.actionbar_compat_bottom);
	}

	abstract public void openSettings();

	abstract public void showHomeMode();

	abstract public void showBrowseMode();

	abstract public void clearSelection();

	abstract public void showSearchBar();

	/**
	 * Makes the first layer of the window background tile in both directions when that layer is a
	 * bitmap. It returns quietly when there is no decor view, no background, or a first layer that
	 * is not a bitmap.
	 */
	public void applyWindowBackground() {

		// Make the bitmap in the window background repeat as a tile
		final View topView = this.activity.getWindow().getDecorView();
		if(topView == null) {
			return;
		}
		
		final LayerDrawable layered = (LayerDrawable) topView.getBackground();
		if( layered == null ) {
			return;
		}
		// mutate() gives this drawable its own state, so changing the tile mode does not alter
		// other drawables loaded from the same resource.
		layered.mutate();
		final Drawable scaled = layered.getDrawable(0);
		if( scaled == null || ! (scaled instanceof BitmapDrawable) ) {
			return;
		}
		final BitmapDrawable bitmapDrawable = (BitmapDrawable) scaled;
		bitmapDrawable.mutate();
		bitmapDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		
	}

	/**
	 * Empty hook that subclasses may override.
	 */
	public void refresh() {
	}
	
	/**
	 * Opens the preferences screen and, when animations are enabled, replaces the default
	 * transition with a fade. overridePendingTransition only applies right after startActivity, so
	 * the two calls must stay in this order.
	 */
	public void openPreferences() {
		final Intent intent = new Intent(this.activity, AXPhonePreferencesActivity.class);
		this.activity.startActivity(intent);
		final boolean animate = (this.app.getPanelStateProvider().isAnimationEnabled());
		if (animate) {
			this.activity.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	/**
	 * The count spinner is 1.5 bar heights in integer arithmetic: the height is truncated, halved
	 * with integer division, then tripled. 48 gives 72, and 49 also gives 72.
	 */
	public int getMoreSpinnerWidth() {
		final float rightWidth = (int) this.activity.getResources().getDimension(
				R.dimen.actionbar_compat_height) / 2 * 3;
		return (int) rightWidth;

	}

	/**
	 * Rebuilds the whole top bar. It first builds the spinner or title variant, which clears the
	 * bar, then appends buttons for the chosen menu items in menu order, then the right spinner
	 * last when enabled. Changing this order would put the buttons before the title or leave stale
	 * views.
	 */
	public void populateActionBar() {
		if( this.isDropdownMode() ) {
			this.buildSpinnerBar();
		} else {
			this.buildTitleBar();
		}

		// A fresh menu on each rebuild, so items from an earlier pass never carry over.
		final Menu menu = new SimpleMenu(this.activity);
		// Populate the menu
		this.activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		this.activity.onPrepareOptionsMenu(menu);

		final int menuSize = menu.size();
		for (int i = 0; i < menuSize; i++) {
			final MenuItem menuItem = menu.getItem(i);
			if( menuItemIds.contains(menuItem.getItemId() ) ){
				this.addMenuItemButton(menuItem, this.getTopBar());
			}
		}
		
		if( this.isEnabled() ) {
			this.addRightSpinner(this.getSortBy(), this.clickListener, this.getTopBar());
		}

	}

	/**
	 * Resets the top bar to the app name with no dropdown and no right spinner, and leaves
	 * selection mode, before redrawing. It needs app to be set.
	 */
	protected void setupAppTitle() {
		this.setTitle(app.getString(R.string.app_name));
		this.setDropdownMode(false);
		this.setEnabled(false);
		this.setSelectionMode(false);
		this.refreshTitle();
		
	}

	/**
	 * Turns on the dropdown and the right spinner labelled with the sort-by string, keeps the
	 * current title, and redraws.
	 */
	protected void setupSortTitle() {
		this.setDropdownMode(true);
		this.setEnabled(true);
		this.setSortBy(app.getString(R.string.sortby));
		this.refreshTitle();

	}

}
