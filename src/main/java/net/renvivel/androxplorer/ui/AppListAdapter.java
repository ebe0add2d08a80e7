/*
 * Lists the activities that can ACTION_VIEW a MIME type as grid cells showing icon, label and
 * package name, with one entry selected at most. loadHandlers replaces the items array from
 * PackageManager. getView inflates each row once and caches its views in a ViewHolder, painting
 * the selected entry with the theme's selection color. Accessors lock the current items array
 * object, and return null or 0 until handlers have been loaded.
 */
package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;

public class AppListAdapter extends BaseAdapter {

	protected String mimeType;
	protected LayoutInflater inflater = null;
	/**
	 * Null until loadHandlers finds at least one handler; a later empty result keeps the previous
	 * array.
	 */
	protected AppEntry[] items;
	private Activity activity;
	private AndroXplorerApp app;


	public AppListAdapter(AndroXplorerApp app, Activity a) {
		this.app = app;
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
		
	/**
	 * The size field shows the package name, and the date field is hidden because entries have no
	 * date.
	 */
	private ViewHolder createHolder(View rowView) {
		ViewHolder holder = new ViewHolder(AppListAdapter.this);

		holder.baseView = rowView.findViewById(R.id.dirl_base);
		holder.bottomLine = rowView.findViewById(R.id.bottom_line);

		holder.icon = (ImageView) rowView.findViewById(R.id.dirl_title_iv_img);
		if (holder.icon != null) {
			holder.icon.setVisibility(View.VISIBLE);
		}

		holder.titleView = (TextView) rowView
				.findViewById(R.id.dirl_title_tv_text);

		holder.sizeView = (TextView) rowView.findViewById(R.id.dirl_list_tv_size);

		holder.dateView = (TextView) rowView.findViewById(R.id.dirl_list_tv_date);

		holder.dateView.setVisibility(View.GONE);

		return holder;
	}

	/**
	 * Unselected rows must have their background reset to null, because a recycled row may still
	 * carry the selection color.
	 */
	private void bindHolder(ViewHolder holder, AppEntry app) {

		holder.icon.setImageDrawable(app.icon);

		holder.titleView.setText(app.label);
		holder.sizeView.setText(app.packageName);
	
		if (app.selected) {
			int color = ThemedIconResolver.colorByName(
					FileIconType.AXTI_SELECTION_BACKGROUND,
					this.app.getPanelStateProvider().getThemeName());
			holder.baseView.setBackgroundDrawable(activity.getResources().getDrawable(color));
		} else {
			holder.baseView.setBackgroundDrawable(null);
		}

	}

	private View inflateRow() {
		return inflater.inflate(R.layout.file_grid_details, null);
	}

	/**
	 * Returns the last entry in queryIntentActivities order; AppChooserFragment shows it as the
	 * fallback when no association matches.
	 */
	public AppEntry getLast() {
		if (items == null) {
			return null;
		}
		AppEntry rv = null;
		synchronized (items) {
			int pos = items.length - 1;
			rv = items[pos]; 
		}
		return rv;
	}

	/**
	 * Exact package match, first hit wins; a package with several matching activities yields
	 * several entries.
	 */
	public AppEntry findByPackage(String packageName) {
		AppEntry rv = null;
		if (items == null) {
			return rv;
		}
		synchronized (items) {
			for (AppEntry a : items) {
				if (a.packageName.equals(packageName)) {
					rv = a;
					break;
				}
			}
		}
		return rv;
	}

	/**
	 * Selects one position and clears every other, then redraws; with 3 items, setSelected(1)
	 * leaves flags false, true, false. An out-of-range position leaves the selection as it was.
	 */
	public void setSelected(int newPos) {
		if (newPos < 0 || newPos >= items.length) {
			return;
		}
		if (items == null) {
			return;
		}
		
		synchronized (items) {
			for (int j = 0 ; j < items.length; j++) {
				if (j == newPos) {
					items[j].selected = true;
				} else {
					items[j].selected = false;
				}
			}
		}
		notifyDataSetChanged();
	}

	
	/**
	 * MATCH_DEFAULT_ONLY limits results to activities in the default category, which implicit
	 * ACTION_VIEW intents can reach. New entries start unselected, so reloading drops any earlier
	 * selection.
	 */
	public void loadHandlers(String mimeMsg, AndroXplorerApp app ){
		this.mimeType = mimeMsg;

		Context bkgCtx = app.getBackgroundContext();
		if (bkgCtx != null) {
			PackageManager packageManager = bkgCtx.getPackageManager();
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setType(mimeMsg);


			// List of the apps (packages handlers)
			List<ResolveInfo> resolvedList = packageManager.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolvedList == null) {
				return;
			}
			if (resolvedList == null) {
				return;
			}
			if (resolvedList.size() > 0) {
				AppEntry appsHelper[] = new AppEntry[resolvedList.size()];
				 
				for (int i = 0; i < resolvedList.size(); i++) {
					ResolveInfo resolveInfo = resolvedList.get(i);
					String label = packageManager.getApplicationLabel(
							resolveInfo.activityInfo.applicationInfo).toString();

					Drawable icon = resolveInfo.loadIcon(packageManager);
					String packageName = resolveInfo.activityInfo.packageName;
					appsHelper[i] = new AppEntry(this, label, packageName, icon);
				}
				// The array is replaced as a whole, so later synchronized blocks lock the new
				// object.
				items = appsHelper;
				notifyDataSetChanged();
			}
		}
	}
	
	

	public AppEntry getSelected() {
		if (items == null) {
			return null;
		}
		AppEntry rv = null;
		synchronized (items) {
			for (int i = 0; i < items.length ; i++) {
				if (items[i].selected) {
					rv = items[i];
					break;
				}
			}
		}
		return rv;
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		int rv = 0;
		synchronized (items) {
			rv = items.length;
		}
		return rv;
	}

	@Override
	public Object getItem(int position) {
		if (items == null) {
			return null;
		}
		if (position < 0 || position >= items.length ) {
			return null;
		}
		Object obj = null;
		synchronized (items) {
			obj = items[position];
		}
		return obj;
	}

	/**
	 * Every position reports id 0, so items have no distinct ids.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled convertView reuses its tagged holder; only a fresh inflate pays for the
	 * findViewById lookups.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			rowView = inflateRow();
			holder = createHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		bindHolder(holder, items[position]);
		return rowView;
	}
}
