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
		menu.add(Menu.NONE, R.id.actionbar_compat_select_all, 0, R.string.menu_select_all)
				.setIcon(light ? R.drawable.ic_title_select_all_light : R.drawable.ic_title_select_all);
		menu.add(Menu.NONE, R.id.actionbar_compat_deselect_all, 1, R.string.menu_deselect_all)
				.setIcon(light ? R.drawable.ic_title_deselect_all_light : R.drawable.ic_title_deselect_all);
		menu.add(Menu.NONE, R.id.actionbar_compat_invert_select, 2, R.string.menu_invert_select)
				.setIcon(light ? R.drawable.ic_title_invert_select_light : R.drawable.ic_title_invert_select);
		menu.add(Menu.NONE, R.id.actionbar_compat_shortcuts, 3, R.string.menu_shortcuts)
				.setIcon(light ? R.drawable.ic_action_shortcuts_light : R.drawable.ic_action_shortcuts);
		menu.add(Menu.NONE, R.id.actionbar_compat_properties, 4, R.string.action_bar_properties_simple)
				.setIcon(light ? R.drawable.ic_action_properties_light : R.drawable.ic_action_properties);
		menu.add(Menu.NONE, R.id.actionbar_compat_rename, 5, R.string.menu_rename)
				.setIcon(light ? R.drawable.ic_action_rename_light : R.drawable.ic_action_rename);
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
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
		boolean single = (selectedCount == 1);
		MenuItem item = menu.findItem(R.id.actionbar_compat_properties);
		if (item != null) {
			item.setVisible(single);
		}
		item = menu.findItem(R.id.actionbar_compat_rename);
		if (item != null) {
			item.setVisible(single);
		}
	}
}
