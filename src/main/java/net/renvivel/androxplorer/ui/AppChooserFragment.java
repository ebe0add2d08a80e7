/*
 * Lets the user pick which app opens a given MIME type, and stores that choice as an association
 * row in a content provider. onCreate reads the type from the "Msg" argument and onCreateView
 * binds the views. onActivityCreated then builds the bottom bar, fills the grid with ACTION_VIEW
 * handlers through AppListAdapter, and shows the current association. Rows are keyed by the CRC-64
 * hex of the MIME type appended to AssociateColumns.CONTENT_URI: a grid tap saves one and the
 * refresh buttons delete it. After either change the type's cached thumbnail is evicted and the
 * home activity's current folder is reloaded.
 */
package net.renvivel.androxplorer.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.provider.AssociateColumns;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.util.Crc64;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class AppChooserFragment extends Fragment implements
	View.OnClickListener, View.OnLongClickListener,
	AdapterView.OnItemClickListener {
	/**
	 * Called by onClick after its own handling, for every clicked view; externalLongClickListener
	 * plays the same role for onLongClick.
	 */
	View.OnClickListener externalClickListener = null;
	View.OnLongClickListener externalLongClickListener = null;

	/**
	 * Set only by refreshCurrentApp, and only when a background context exists; while it is null,
	 * saveAssociation and clearAssociation leave the provider untouched.
	 */
	private ContentResolver resolver;
	AndroXplorerApp app;
	private GridView gridView;
	private ViewGroup bottomBar;
	private TextView titleView;
	private ImageView appIconView;
	private TextView appLabelView;
	private String mimeType;
	private AppListAdapter adapter;
		
	/**
	 * Clears the bar first so repeated calls don't stack buttons, then adds an icon button and a
	 * text button; onClick treats both ids as "clear association".
	 */
	private void addRefreshAction() {
		if (bottomBar.getChildCount() > 0) {
			bottomBar.removeAllViews();
		}

		ActionBarHelper
				.addButton(
						(app.getPanelStateProvider().isLightTheme()?R.drawable.ic_action_refresh_light:R.drawable.ic_action_refresh),
						R.string.action_bar_default,
						1, this, this, getActivity(),
						bottomBar)
				.setId(R.id.actionbar_compat_refresh);

		// Width 0 with weight 1 makes the text button fill whatever width the icon button leaves.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;

		String title = getActivity().getString(
				R.string.action_bar_default_simple);
		Button titleButton = new Button(getActivity(), null,
				R.attr.actionbarCompatTextButtonSmallStyle);
		titleButton.setId(R.id.actionbar_compat_refresh_text);
		titleButton.setLayoutParams(layoutParams);
		titleButton.setText(title);
		titleButton.setOnClickListener(this);
		titleButton.setGravity(Gravity.CENTER_VERTICAL);
		bottomBar.addView(titleButton);
	}
	
	private void reloadApps() {
		adapter.loadHandlers(mimeType, app);		
		gridView.invalidate();
	}
	
	/**
	 * Asks the home activity's current browser fragment to reload path after an association
	 * change; it is skipped when either the background context or that fragment is null.
	 */
	private void navigateToPath(String path) {
		Context bkgCtx = app.getBackgroundContext();
		if (bkgCtx != null) {
			BrowserListener frag = ((AndroXplorerHomeActivity)bkgCtx).getCurrentFragment();
			if (frag != null) {
				frag.refreshFolder(path);
			}
		}
	}
	
	/**
	 * Must run before reloadApps and refreshCurrentApp, because both use adapter.
	 */
	private void setupGrid() {

		adapter = new AppListAdapter(app, getActivity());
		gridView.setNumColumns(0);
		gridView.setOnItemClickListener(this);
		if (DeviceUtils.supportsOverscroll())
			gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setAdapter(adapter);
		
	}

	/**
	 * Queries the provider with the MIME type's CRC-64 key. If a row exists and its package is
	 * among the loaded handlers, it shows that app's icon and label. Otherwise it shows the
	 * adapter's last entry with the generic default label, and it shows nothing when no handlers
	 * were loaded.
	 */
	private void refreshCurrentApp() {
		AppEntry app = null;
		boolean isDefault = false;

		String selectCurrent = this.app.getString(R.string.select_apps_current);
		titleView.setText(selectCurrent);
		
		
		Context bkgCtx = this.app.getBackgroundContext();

		if (bkgCtx != null) {
			// Caching the resolver here is what lets saveAssociation and clearAssociation reach
			// the provider later.
			resolver = bkgCtx.getContentResolver();

			String mimeTypeCrc64 = Crc64.crc64Hex(mimeType);
			Uri associateUri = Uri.withAppendedPath(
					AssociateColumns.CONTENT_URI, mimeTypeCrc64);
			String[] projection = new String[] { "associate_id",
					"associate_package",
					"associate_mimetype" };
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = null;
			Cursor cursor = resolver.query(associateUri, projection, selection,
					selectionArgs, sortOrder);
			if (cursor.moveToFirst()) {
				String packageName = cursor
						.getString(cursor
								.getColumnIndex("associate_package"));
				app = adapter.findByPackage(packageName);
			}
			cursor.close();
			// A stored package that is no longer among the handlers also ends up here, because
			// findByPackage returns null for it.
			if (app == null) {
				isDefault = true;
				app = adapter.getLast();
			}
			if (app != null) {
				appIconView.setImageDrawable(app.icon);
				if (!isDefault) {
					appLabelView.setText(app.label);
				} else {
					String selectApp = this.app.getString(R.string.select_apps_default);
					appLabelView.setText(selectApp);
				}
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(
				R.layout.fragment_alert_with_list, null);

		appLabelView = (TextView) layout
				.findViewById(R.id.alert_message);
		appIconView = (ImageView) layout
				.findViewById(R.id.alert_img);
		titleView = (TextView) layout.findViewById(R.id.alert_title);
		gridView = (GridView) layout.findViewById(R.id.foldergrid);

		bottomBar = (ViewGroup) layout
				.findViewById(R.id.actionbar_compat_bottom);

		return layout;
	}

	/**
	 * Resets the header to the default display, then deletes the association row. The delete
	 * happens only after refreshCurrentApp has set resolver, and nothing happens at all when the
	 * adapter has no entries.
	 */
	public void clearAssociation() {
		AppEntry app = adapter.getLast();
		if (app != null) {
			appIconView.setImageDrawable(app.icon);
			String selectApp = this.app.getString(R.string.select_apps_default);
			appLabelView.setText(selectApp);
			if (resolver != null) {
				String mimeTypeCrc64 = Crc64.crc64Hex(mimeType);
				
				Uri associateUri = Uri.withAppendedPath(
						AssociateColumns.CONTENT_URI, mimeTypeCrc64);
				resolver.delete(associateUri, null, null);
				// The thumbnail cache is keyed by the numeric CRC-64, while the provider key is
				// its hex string.
				MimeTypeHelper.evictThumbnail(Crc64.computeCrc64(mimeType));
				String path = this.app.getPanelState().getCurrentPath();
				navigateToPath(path);
			}
		}
	}
	
	/**
	 * The "Msg" argument is required; it holds the MIME type that every query and save uses.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		mimeType = bundle.getString("Msg");
		
	}

	
	public void setClickListener(View.OnClickListener listener) {
		externalClickListener = listener;
	}

	
	public void setLongClickListener(View.OnLongClickListener listener) {
		externalLongClickListener = listener;
	}
	
	/**
	 * Upserts the selected app's package. A query on the keyed URI decides between updating that
	 * URI and inserting at the base URI, with associate_id set to the same hex key. It does
	 * nothing without a resolver or a selection.
	 */
	public void saveAssociation() {
		if (resolver != null) {
			AppEntry app = adapter.getSelected();
			if (app != null) {
				String mimeTypeCrc64 = Crc64.crc64Hex(mimeType);
				String packageName = app.packageName;
				Uri associateUri = Uri.withAppendedPath(
						AssociateColumns.CONTENT_URI, mimeTypeCrc64);
				String[] projection = new String[] { "associate_id" };
				String selection = null;
				String[] selectionArgs = null;
				String sortOrder = null;
		
				Cursor cursor = resolver.query(associateUri, projection,
						selection, selectionArgs, sortOrder);
		
				boolean assExist = cursor.moveToFirst();
				cursor.close();
		
				ContentValues values = new ContentValues();
				values.put("associate_id", mimeTypeCrc64);
				values.put("associate_package", packageName);
				values.put("associate_mimetype", mimeType);
				values.put("associate_lastupdatetime", Long.valueOf(TimeUtils.currentTime()));
				if (assExist) {
					resolver.update(associateUri, values, null, null);
				} else {
					resolver.insert(AssociateColumns.CONTENT_URI, values);
				}
				String path = this.app.getPanelState().getCurrentPath();
				MimeTypeHelper.evictThumbnail(Crc64.computeCrc64(mimeType));
				navigateToPath(path);
			}
		}
	}
	
	/**
	 * app must be assigned before the calls that follow, since all of them use it; the grid is set
	 * up and filled before refreshCurrentApp looks entries up in it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (AndroXplorerApp) getActivity().getApplicationContext();

		addRefreshAction();
		setupGrid();
		
		reloadApps();
		
		refreshCurrentApp();
	}
	
	/**
	 * Either refresh id clears the association; every click, matched or not, is then forwarded to
	 * the external listener.
	 */
	@Override
	public void onClick(View v) {
		int resId = v.getId();

		switch (resId) {

		case R.id.actionbar_compat_refresh_text:
		case R.id.actionbar_compat_refresh:
			clearAssociation();
			break;
			
		}

		if (externalClickListener != null) {
			externalClickListener.onClick(v);
		}
	}

	/**
	 * A tap marks exactly one entry, updates the header, and saves the association at once, with
	 * no separate confirm step.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		adapter.setSelected(pos);
		AppEntry a = adapter.getSelected();
		if (a != null) {
			appIconView.setImageDrawable(a.icon);
			appLabelView.setText(a.label);
			saveAssociation();
		}
	}

	/**
	 * Returns true whether or not a listener is set, so long clicks are always consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (externalLongClickListener != null) {
			externalLongClickListener.onLongClick(v);
		}
		return true;
	}
	
	/**
	 * Rereads the association so the header matches the provider when the fragment returns; on
	 * first display this repeats the query made in onActivityCreated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshCurrentApp();
	}
}
