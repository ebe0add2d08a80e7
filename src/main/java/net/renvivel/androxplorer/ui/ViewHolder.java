/*
 * Caches a row's views, looked up once in AppListAdapter.createHolder, so that getView can rebind
 * recycled rows without calling findViewById again.
 */
package net.renvivel.androxplorer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public ImageView icon;
	public View baseView;
	public TextView titleView;
	public TextView sizeView;
	public View bottomLine;
	public TextView dateView;

	final AppListAdapter owner;

	public ViewHolder(AppListAdapter o) {
		owner = o;
	}
}
