/*
 * Holds the views of one file_grid_details row; FileDetailsAdapter.createHolder fills it once, and
 * the row reuses it through its tag.
 */
package net.renvivel.androxplorer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DetailViewHolder {
  public TextView title,size,date;
  public ImageView icon;
  public View baseView,bottomLine;
  final FileDetailsAdapter adapter;
  public DetailViewHolder(FileDetailsAdapter a) {
    adapter = a;
  }
}
