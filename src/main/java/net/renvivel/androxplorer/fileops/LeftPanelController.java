/*
 * Wires the left drop-down panel to a grid of path items backed by a FolderListAdapter. refresh
 * reloads the items and selects the last one; tapping an item closes the panel, honouring the
 * animation setting, and asks the home activity to navigate to that item's path and selection.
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
import net.renvivel.androxplorerbase.c.SelectedPath;

public class LeftPanelController implements OnItemClickListener, PanelListener {

    
	private Activity activity;
	private AXDropDownPanel topPanel;
	private GridView gridView;
	private AndroXplorerApp app;
	FolderListAdapter adapter;
	
	/**
	 * Requires the activity to be an AndroXplorerHomeActivity whose layout holds topPanel_left
	 * with a GridView as its content, since both casts fail otherwise.
	 */
	public LeftPanelController(Activity activiy, Interpolator inter) {
		super();
		this.activity = activiy;
		
		//setup 
		topPanel = (AXDropDownPanel) ((AndroXplorerHomeActivity)activity)
				.findViewById(R.id.topPanel_left);
		topPanel.setOnPanelListener(this);
		topPanel.setInterpolator(inter);

		/*
		 * Setup GridView
		 */
		
		gridView = (GridView)topPanel.getContent();
		gridView.setNumColumns(0);
		gridView.setOnItemClickListener(this);
		
		adapter = new FolderListAdapter(activity);
		gridView.setAdapter(adapter);
		
		app = (AndroXplorerApp)activity.getApplicationContext();
	}

	@Override
	public void onPanelOpened(AXDropDownPanel panel) {
		
	}

	@Override
	public void onPanelClosed(AXDropDownPanel panel) {
		
	}

	public void setOpen(boolean open, boolean animate){
		topPanel.setOpen(open,animate);
	}


	public boolean isOpen(){
		return topPanel.isOpen();
	}
	
	public void refresh(){
		this.adapter.reload();
		
		//set selection on last item
		if(this.adapter.getCount()>0){			
			gridView.setFocusableInTouchMode(true);
			// Selects the final entry, the one bindHolder marks with the point-right icon.
			gridView.setSelection(this.adapter.getCount()-1);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// getItem returns the SelectedPath stored at this position; its path and selected fields
		// are passed on unchanged.
		SelectedPath task = (SelectedPath) adapter.getItem(position);
		setOpen(false, app.getPanelStateProvider().isAnimationEnabled());
		((AndroXplorerHomeActivity)activity).navigateTo(task.path,task.selected);
		
	}
}
