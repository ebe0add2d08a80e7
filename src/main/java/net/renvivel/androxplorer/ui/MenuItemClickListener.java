/*
 * Lets a plain View act as a menu item: a click goes to the activity's onMenuItemSelected with
 * feature id 0, then to the owning controller's clickListener if one is set.
 */
package net.renvivel.androxplorer.ui;

import android.view.MenuItem;
import android.view.View;

class MenuItemClickListener implements View.OnClickListener {
    private final MenuItem menuItem;
	final ActionBarController owner;

    MenuItemClickListener(ActionBarController actionBarController, MenuItem menuItem) {
    	owner = actionBarController;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View clickedView) {
    	owner.activity.onMenuItemSelected(0, menuItem);
        if (owner.clickListener != null) {
        	owner.clickListener.onClick(clickedView);
        }
    }
}
