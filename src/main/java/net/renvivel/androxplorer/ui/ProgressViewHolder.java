/*
 * Views of one progress row, found once by ProgressListAdapter.createHolder and kept in the row's
 * tag so recycled rows skip repeated lookups.
 */
package net.renvivel.androxplorer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressViewHolder {
    public ImageView icon;
    public ProgressBar spinner;
    public TextView titleView;
    public TextView statusView;
    public TextView typeView;
    public View bottomLine;
    public View baseView;

    final ProgressListAdapter adapter;

    public ProgressViewHolder(ProgressListAdapter adapter) {
        this.adapter = adapter;
    }
}
