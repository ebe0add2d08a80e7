package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;

/**
 * Selection action mode of the home activity on tablets. Its items are the context actions the
 * home activity handles in onContextActionSelected (the same set the folder menu offers);
 * properties and rename need exactly one selected entry. Ending the mode ends the selection.
 */
public class ActionModeCallback implements ActionMode.Callback {
	// id, label, icon and light-theme icon of each item, in menu order
	private static final int[][] ACTIONS = {
			{ R.id.actionbar_compat_select_all, R.string.menu_select_all,
					R.drawable.ic_title_select_all, R.drawable.ic_title_select_all_light },
			{ R.id.actionbar_compat_deselect_all, R.string.menu_deselect_all,
					R.drawable.ic_title_deselect_all, R.drawable.ic_title_deselect_all_light },
			{ R.id.actionbar_compat_invert_select, R.string.menu_invert_select,
					R.drawable.ic_title_invert_select, R.drawable.ic_title_invert_select_light },
			{ R.id.actionbar_compat_shortcuts, R.string.menu_shortcuts,
					R.drawable.ic_action_shortcuts, R.drawable.ic_action_shortcuts_light },
			{ R.id.actionbar_compat_properties, R.string.action_bar_properties_simple,
					R.drawable.ic_action_properties, R.drawable.ic_action_properties_light },
			{ R.id.actionbar_compat_rename, R.string.menu_rename,
					R.drawable.ic_action_rename, R.drawable.ic_action_rename_light } };
	private final Activity activity;
	private Menu menu;
	private int selectedCount = 0;

	public ActionModeCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		this.menu = menu;
		boolean light = ((AndroXplorerApp) activity.getApplicationContext())
				.getPanelStateProvider().isLightTheme();
		for (int i = 0; i < ACTIONS.length; i++) {
			menu.add(Menu.NONE, ACTIONS[i][0], i, ACTIONS[i][1]).setIcon(ACTIONS[i][light ? 3 : 2])
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		updateItems();
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		this.menu = menu;
		updateItems();
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		((AndroXplorerHomeActivity) activity).onContextActionSelected(item.getItemId());
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		this.menu = null;
		((AndroXplorerHomeActivity) activity).finishActionMode(mode);
	}

	/**
	 * Called whenever the selection changes; all is the number of entries in the location.
	 */
	public void updateSelectionCount(int selected, int all) {
		selectedCount = selected;
		updateItems();
	}

	private void updateItems() {
		if (menu == null) {
			return;
		}
		// properties and rename need exactly one selected entry
		for (int id : new int[] { R.id.actionbar_compat_properties, R.id.actionbar_compat_rename }) {
			MenuItem item = menu.findItem(id);
			if (item != null) {
				item.setVisible(selectedCount == 1);
			}
		}
	}
}
