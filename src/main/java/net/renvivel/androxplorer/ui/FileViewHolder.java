/*
 * Holds the child views of one list row, with the view mode the row was inflated for, so
 * FileListAdapter can rebind a recycled row without looking the views up again.
 */
package net.renvivel.androxplorer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FileViewHolder {
	final FileListAdapter adapter;
	public ImageView icon;
	public TextView title;
	public TextView date;
	public TextView size;
	public TextView details;
	public View bottomLine;
	public View background;
	public int viewMode;

	public FileViewHolder(FileListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
