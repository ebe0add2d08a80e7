/*
 * Holds one row's icon, title and bottom-line views, looked up once and kept as the row view's
 * tag.
 */
package net.renvivel.androxplorer.fileops;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FolderViewHolder {
	
	final FolderListAdapter owner;
	
	public FolderViewHolder(FolderListAdapter owner) {
		super();
		this.owner = owner;
	}
	
	public ImageView icon;
	public TextView title;
	public View bottomLine;

}
