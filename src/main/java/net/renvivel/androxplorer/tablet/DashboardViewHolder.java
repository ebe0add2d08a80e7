/*
 * Holds the views of one dashboard row so a recycled row can be rebound without finding them
 * again.
 */
package net.renvivel.androxplorer.tablet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DashboardViewHolder {

	final DashboardGridAdapter owner;

	public DashboardViewHolder(DashboardGridAdapter Owner) {
		owner = Owner;
	}

	public View root;
	public ImageView leftImage;
	public ImageView rightImage;

	public TextView title;
	public TextView description;
}
