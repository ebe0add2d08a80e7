/*
 * Holds the icon, title and divider views of one action-grid row, together with the adapter that
 * built it.
 */
package net.renvivel.androxplorer.fileops;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FolderHolder {

    public ImageView icon;
    public TextView title;
    public View divider;
    final FolderAdapter adapter;
    
    public FolderHolder(FolderAdapter active) {
        adapter = active;
    }

}
