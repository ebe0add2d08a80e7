/*
 * Adapter for the dashboard grid. reload copies the entries of the home scheme's registered loader
 * into an array, and each row binds one entry to an icon, a title, a description built from two
 * entry fields and an optional action icon. Rows are recycled through a DashboardViewHolder kept
 * in the view's tag. The action icon stores its row position as its view id, and
 * DashboardClickListener reads it back.
 */
package net.renvivel.androxplorer.tablet;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.Constants;

public class DashboardGridAdapter extends BaseAdapter {

	/**
	 * Null until reload runs, and getCount and getItem then report an empty list.
	 */
	private FileEntry[] items = null;
	protected LayoutInflater inflater = null;
	AndroXplorerApp app;
	String bytesLabel;
	protected String currentPath;
	protected String homePath;

	public DashboardGridAdapter(Activity parent) {
		super();
		app = (AndroXplorerApp) parent.getApplicationContext();
		inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bytesLabel = app.getString(R.string.bytes);
		currentPath = app.getDateFormatMonth();
		homePath = app.getDateFormatYear();
	}

	private DashboardViewHolder createHolder(View v) {
		DashboardViewHolder holder = new DashboardViewHolder(this);
		holder.root = v.findViewById(R.id.dashboard_base);
		holder.leftImage = (ImageView) v.findViewById(R.id.dashboard_left_img);
		holder.rightImage = (ImageView) v.findViewById(R.id.dashboard_right_image);
		holder.title = (TextView) v.findViewById(R.id.dashboard_title);
		holder.description = (TextView) v.findViewById(R.id.dashborad_description);
		return holder;
	}

	private void bindViewHolder(DashboardViewHolder holder, FileEntry b, int position) {

		holder.leftImage.setImageResource(b.getIconResource());

		holder.title.setText(b.getDisplayName());
		String desc = b.getDescription();
		String desc2 = b.getDetails();
		
		// Both parts are joined only when both are non-empty: "Folder" and "12 items" give "Folder
		// | 12 items". With an empty description the details are dropped, and empty text becomes
		// four spaces.
		if(desc != null && desc.length()>0 && desc2 != null && desc2.length()>0)
			desc = desc + " | " + desc2;

		if (desc == null || desc.length() == 0) {
			desc = "    ";
		}

		holder.description.setText(desc);

		if (b.hasAction()) {
			holder.rightImage.setVisibility(View.VISIBLE);
			holder.rightImage.setImageResource(app.getPanelStateProvider().getItemActionIcon());
			// The row position is stored as the icon's view id for DashboardClickListener; a new
			// listener is made on every bind.
			holder.rightImage.setId(position);
			holder.rightImage.setOnClickListener(new DashboardClickListener(this));
		} else {
			holder.rightImage.setVisibility(View.GONE);
		}
	}

	private View inflateItemView() {
		return inflater.inflate(R.layout.dashboard_grid_details, null);
	}

	public void reload() {
		// The home scheme's loader must be registered in DirectoryRegistry before reload is
		// called.
		items = DirectoryRegistry.get(Crc64.computeCrc64(Constants.homeScheme)).getEntries();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		// Any position outside 0..count-1, or a list not yet loaded, gives null.
		return (items != null && (position >= 0 && position < getCount())) ? items[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		FileEntry b = (FileEntry) getItem(position);

		DashboardViewHolder holder;

		if (convertView == null) {
			v = inflateItemView();
			holder = createHolder(v);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (DashboardViewHolder) v.getTag();
		}

		bindViewHolder(holder, b, position);

		return v;
	}
}
