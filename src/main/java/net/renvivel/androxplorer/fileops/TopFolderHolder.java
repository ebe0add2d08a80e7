/*
 * Caches the icon, title and divider views of one top-menu row, reused through its view tag, with
 * its adapter.
 */
package net.renvivel.androxplorer.fileops;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TopFolderHolder {

    public ImageView icon;
    public TextView title;
    public View divider;
    final TopFolderAdapter adapter;
    
    public TopFolderHolder(TopFolderAdapter active) {
        adapter = active;
    }
}
