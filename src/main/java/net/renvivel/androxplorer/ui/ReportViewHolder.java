/*
 * Holds the image and three text views of one report row, plus its adapter, so ReportListAdapter
 * looks them up once per inflated row.
 */
package net.renvivel.androxplorer.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The Class ViewHolder.
 */
public class ReportViewHolder {
	final ReportListAdapter adapter;

	public ReportViewHolder(ReportListAdapter adapter) {
		this.adapter = adapter;
	}

	/** timestamp */
	public TextView timestamp;
	/** message */
	public TextView message;
	public TextView title;

	public ImageView image;
}
