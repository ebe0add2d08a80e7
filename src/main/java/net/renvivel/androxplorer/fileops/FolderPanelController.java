/*
 * Links the right-hand drop-down panel to an action grid backed by a FolderAdapter. The
 * constructor finds the panel in the activity, registers this object as its panel listener and as
 * the grid's click listener, and then attaches the adapter. refresh rebuilds the actions from the
 * current panel state. A click closes the panel and hands the chosen action to the home activity.
 */
package net.renvivel.androxplorer.fileops;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.GridView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.AXDropDownPanel;
import net.renvivel.androxplorer.ui.PanelListener;
import net.renvivel.androxplorerbase.c.ItemInfo;

public class FolderPanelController implements AdapterView.OnItemClickListener, PanelListener {

    private Activity activity;
    private AXDropDownPanel panel;
    private GridView grid;
    FolderAdapter adapter;
    private AndroXplorerApp app;
    
    public FolderPanelController(Activity activity, Interpolator interpolator) {
        this.activity = activity;
        this.panel = (AXDropDownPanel)activity.findViewById(R.id.bottomPanel_right);        
        this.panel.setOnPanelListener(this);
        this.panel.setInterpolator(interpolator);
        this.grid = (GridView)this.panel.getContent();
        this.grid.setNumColumns(0);
        this.grid.setOnItemClickListener(this);        
        this.adapter = new FolderAdapter(this.activity);
        this.grid.setAdapter(this.adapter);
        this.app = (AndroXplorerApp)activity.getApplicationContext();
    }

    @Override
    public void onPanelClosed(AXDropDownPanel panel) {     
    }

    @Override
    public void onPanelOpened(AXDropDownPanel panel) {
    }

    public void setOpen(boolean open, boolean animate) {
        this.panel.setOpen(open, animate);
    }
    
    public boolean isOpen() {
        return this.panel.isOpen();
    }
    
    public void refresh() {
        this.adapter.updateMenu(this.app);
        // updateMenu notifies only when a build method runs, so this extra call still redraws the
        // grid when there is no file manager.
        this.adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onItemClick(AdapterView<?> view, View itemView, int location, long id) {
        // The panel starts closing before the action is dispatched. It animates only if animation
        // is enabled in the panel settings.
        setOpen(false, app.getPanelStateProvider().isAnimationEnabled());
        // The activity must be an AndroXplorerHomeActivity, or the cast below throws
        // ClassCastException.
        ItemInfo item = (ItemInfo)this.adapter.getItem(location);
        ((AndroXplorerHomeActivity)this.activity).onContextActionSelected(item.resourceId);
    }
}
