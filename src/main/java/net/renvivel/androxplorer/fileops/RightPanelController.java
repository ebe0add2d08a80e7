/*
 * Runs the right drop-down panel, a grid of items from a TopFolderAdapter that mixes sort choices
 * with other actions. A tap closes the panel; a sort radio item is turned into a sort field for
 * the current panel through the panel state provider and then applied by the home activity, while
 * any other item is handed to the current activity's handleActionItem. refresh reloads the adapter
 * and selects its last entry.
 */
package net.renvivel.androxplorer.fileops;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.AXDropDownPanel;
import net.renvivel.androxplorer.ui.PanelListener;
import net.renvivel.androxplorerbase.c.ItemInfo;

public class RightPanelController implements OnItemClickListener,
		PanelListener {
	private Activity activity;
	private AXDropDownPanel sortPanel;
	private GridView gridView;
	private TopFolderAdapter sortAdapter;
	private AndroXplorerApp app;

	public RightPanelController(Activity activiy, Interpolator inter) {
		this.activity = activiy;
		this.sortAdapter = new TopFolderAdapter(this.activity);
		this.app = (AndroXplorerApp) this.activity.getApplicationContext();
		// setupPanel hands sortAdapter to the grid, so the adapter has to be created before this
		// call.
		this.setupPanel(inter);

	}

	// maps a sort radio id to its sort field; name sorting is 0
	private int sortKeyFor(int CurrentActionId) {
		switch (CurrentActionId) {
		case R.id.radio_date:
			return 1;
		case R.id.radio_size:
			return 2;
		case R.id.radio_type:
			return 3;
		default:
			return 0;
		}
	}

	private void setupPanel(Interpolator inter) {
		sortPanel = (AXDropDownPanel) activity
				.findViewById(R.id.topPanel_right);
		sortPanel.setOnPanelListener(this);
		sortPanel.setInterpolator(inter);

		/*
		 * Setup GridView
		 */

		gridView = (GridView) sortPanel.getContent();
		gridView.setNumColumns(0);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(sortAdapter);
	}

	private boolean isSortRadio(int recourceId) {
		switch (recourceId) {
		case R.id.radio_name:
		case R.id.radio_type:
		case R.id.radio_size:
		case R.id.radio_date:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The current sort mode is read before the new field is written so that the two can be
	 * compared. Example: if the panel sorts by size (2) and the size radio is chosen, the field
	 * stays 2 and the order is flipped; choosing date instead sets field 1 without a toggle.
	 */
	private void applySort(int resourceId) {
		int panel = app.getPanelState().getCurrentIndex();
		int currentSort = app.getPanelStateProvider().getSortMode(panel);

		int sort = sortKeyFor(resourceId);
		app.getPanelStateProvider().setSortField(sort, panel);
		/*
		 * Choosing the current sort field again toggles its order.
		 */
		if (currentSort == sort) {
			app.getPanelStateProvider().toggleSortOrder(panel);
		}

		sortPanel.setOpen(false, app.getPanelStateProvider().isAnimationEnabled());
		((AndroXplorerHomeActivity) activity).applySortOrder();
	}

	@Override
	public void onPanelOpened(AXDropDownPanel panel) {

	}

	@Override
	public void onPanelClosed(AXDropDownPanel panel) {

	}

	public void setOpen(boolean open, boolean animate) {
		sortPanel.setOpen(open, animate);
	}

	public boolean isOpen() {
		return sortPanel.isOpen();
	}

	public void refresh() {
		sortAdapter.reload();

		// set selection on last item
		if (sortAdapter.getCount() > 0) {
			gridView.setFocusableInTouchMode(true);
			gridView.setSelection(sortAdapter.getCount() - 1);
		}
		sortAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ItemInfo task = (ItemInfo) sortAdapter.getItem(position);
		setOpen(false, app.getPanelStateProvider().isAnimationEnabled());

		// Only the four sort radios go to applySort; anything else is an action for the activity
		// currently registered with the app.
		if (this.isSortRadio(task.resourceId))
			applySort(task.resourceId);
		else
			((AndroXplorerHomeActivity) app.getCurrentActivity()).handleActionItem(task);
	}
}
