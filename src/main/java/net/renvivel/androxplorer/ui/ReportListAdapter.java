/*
 * List adapter that shows NotificationItem reports in rows inflated from report_list. addReports
 * stores an item built from each report and then notifies the list once. getView binds image,
 * message, formatted timestamp and title through a ReportViewHolder kept in each row's tag, so
 * recycled rows skip the view lookups.
 */
package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorerbase.notification.NotificationItem;
import net.renvivel.androxplorerbase.util.FileUtils;

public class ReportListAdapter extends BaseAdapter {

	protected Activity activity;
	private List items;

	public ReportListAdapter(Activity activity) {
		this.activity = activity;
		items = new ArrayList();
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private View inflateRow() {
		return inflater.inflate(R.layout.report_list, null);
	}

	private ReportViewHolder createViewHolder(View v) {
		final ReportViewHolder holder = new ReportViewHolder(this);
		holder.image = (ImageView) v.findViewById(R.id.report_image);
		holder.timestamp = (TextView) v.findViewById(R.id.report_timestamp);
		holder.message = (TextView) v.findViewById(R.id.report_message);
		holder.title = (TextView) v.findViewById(R.id.report_message_title);
		return holder;
	}

	private void bindReport(ReportViewHolder holder, NotificationItem report) {

		holder.image.setImageResource(report.getImageResource());
		holder.message.setText(report.getMessage());
		String time = FileUtils.formatDuration(report.getTimestamp());
		holder.timestamp.setText(time);
		holder.title.setText(report.getTitle());

	}

	/**
	 * Declared after the constructor, but Java runs field initializers before the constructor
	 * body, so the constructor's assignment is the one kept.
	 */
	protected LayoutInflater inflater = null;

	public void addReports(List reportList) {
		for (Iterator iterator = reportList.iterator(); iterator.hasNext();) {
			NotificationItem report = (NotificationItem) iterator.next();
			// A new NotificationItem is built from each report before it is stored.
			NotificationItem item = new NotificationItem(report);
			addReport(item);
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list; callers adding single items must call notifyDataSetChanged
	 * themselves.
	 */
	public void addReport(NotificationItem report) {
		items.add(report);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		NotificationItem w = (NotificationItem) items.get(position);
		if (w == null) {
			vi = null;
		} else {

			ReportViewHolder holder;
			if (vi == null) {
				vi = inflateRow();
				holder = createViewHolder(vi);
				vi.setTag(holder);
			} else {
				// A recycled view carries the holder attached when it was first inflated.
				holder = (ReportViewHolder) vi.getTag();
			}

			bindReport(holder, w);
		}
		return vi;
	}

}
