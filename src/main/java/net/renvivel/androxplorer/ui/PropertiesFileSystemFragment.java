package net.renvivel.androxplorer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.phone.AXAppsSelectionActivity;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * Properties of the entry selected in the current file manager: name, folder, size, date, type
 * and access flags. The bottom bar opens the entry's folder and, for files, picks the app used
 * for the file's type. The "Shortcut" argument marks an entry of the shortcut list, whose own
 * folder is opened rather than the one holding it.
 */
public class PropertiesFileSystemFragment extends Fragment implements OnClickListener {

	private AndroXplorerApp app;
	private FileEntry entry;
	private boolean isShortcut = false;

	private TextView nameView;
	private TextView pathView;
	private TextView sizeView;
	private TextView modifiedView;
	private TextView typeView;
	private TextView accessView;
	private ViewGroup bottomBar;

	private OnClickListener clickListener = null;
	private OnLongClickListener longClickListener = null;

	public PropertiesFileSystemFragment() {
	}

	/**
	 * The entry at the manager's selected index, as the properties action chose it. Null when
	 * there is no manager or no selection.
	 */
	private FileEntry findSelectedEntry() {
		FileManager current = app.getPanelState().getFileManager();
		return (current != null) ? current.getCurrentEntry() : null;
	}

	private void showEntry() {
		String bytes = app.getString(R.string.bytes);
		nameView.setText(entry.getName());
		ExplorerFile parent = new ExplorerFile(entry.getPath()).getParent();
		pathView.setText(parent != null ? parent.getPath() : entry.getPath());
		sizeView.setText(entry.isDirectory() ? "" : FileUtils.formatSize(entry.getSize(), bytes));
		modifiedView.setText(FileUtils.formatDate(entry.getLastModified()));
		typeView.setText(entry.isDirectory() ? "" : MimeTypeHelper.getMimeType(entry.getPath()));
		// r, w and h as in a listing; "-" where the flag is not set.
		accessView.setText((entry.isReadable() ? "r" : "-") + (entry.isWritable() ? "w" : "-")
				+ (entry.isHidden() ? "h" : "-"));
	}

	/**
	 * Order left to right: open-with icon (files only), open-folder text, OK icon. The buttons
	 * report to this fragment, which acts first and then hands the click on.
	 */
	private void setupBottomBar() {
		if (bottomBar.getChildCount() > 0) {
			bottomBar.removeAllViews();
		}
		boolean light = app.getPanelStateProvider().isLightTheme();

		if (!entry.isDirectory()) {
			ActionBarHelper.addButton(light ? R.drawable.ic_action_openwith_light : R.drawable.ic_action_openwith,
					R.string.action_bar_open_with, 0, this, longClickListener, getActivity(), bottomBar)
					.setId(R.id.actionbar_compat_openwith);
		}
		ActionBarHelper.addButton(light ? R.drawable.ic_action_openfolder_light : R.drawable.ic_action_openfolder,
				R.string.action_bar_open_folder, 1, this, longClickListener, getActivity(), bottomBar)
				.setId(R.id.actionbar_compat_openfolder);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		Button b = new Button(getActivity(), null, R.attr.actionbarCompatTextButtonSmallStyle);
		b.setId(R.id.actionbar_compat_openfolder_text);
		b.setLayoutParams(lp);
		b.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		b.setText(getString(R.string.action_bar_open_folder));
		b.setOnClickListener(this);
		bottomBar.addView(b);

		ActionBarHelper.addButton(light ? R.drawable.ic_action_ok_light : R.drawable.ic_action_ok,
				R.string.ok, 0, this, longClickListener, getActivity(), bottomBar)
				.setId(R.id.actionbar_compat_ok);
	}

	/**
	 * A shortcut to a folder opens that folder; anything else opens the folder holding it.
	 */
	private void openFolder() {
		String target;
		if (isShortcut && entry.isDirectory()) {
			target = entry.getPath();
		} else {
			ExplorerFile parent = new ExplorerFile(entry.getPath()).getParent();
			if (parent == null) {
				return;
			}
			target = parent.getPath();
		}
		AndroXplorerHomeActivity mainActivity = (AndroXplorerHomeActivity) app.getBackgroundContext();
		if (mainActivity != null) {
			mainActivity.navigateTo(target, false);
		}
	}

	/**
	 * Starts the app chooser for the entry's MIME type ("Msg"); on large screens the activity maps
	 * it to AppChooserFragment in the popup pane.
	 */
	public void openWith() {
		if (entry == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), AXAppsSelectionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("Title", getString(R.string.select_apps_title));
		intent.putExtra("Tag", "AXFragmentAppsSelection");
		intent.putExtra("Msg", MimeTypeHelper.getMimeType(entry.getPath()));
		((BaseActivity) getActivity()).launchIntent(intent);
	}

	public void setClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	public void setLongClickListener(OnLongClickListener listener) {
		longClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_prop_fs, null);
		nameView = (TextView) root.findViewById(R.id.prop_fs_name);
		pathView = (TextView) root.findViewById(R.id.prop_fs_path);
		sizeView = (TextView) root.findViewById(R.id.prop_fs_size);
		modifiedView = (TextView) root.findViewById(R.id.prop_fs_modified);
		typeView = (TextView) root.findViewById(R.id.prop_fs_type);
		accessView = (TextView) root.findViewById(R.id.prop_fs_access);
		bottomBar = (ViewGroup) root.findViewById(R.id.actionbar_compat_bottom);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			isShortcut = args.getBoolean("Shortcut");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (AndroXplorerApp) getActivity().getApplicationContext();
		entry = findSelectedEntry();
		// Without a selected entry the form stays empty and there is nothing to act on.
		if (entry != null) {
			showEntry();
			setupBottomBar();
		}
	}

	/**
	 * The action runs first. The click then goes to the listener (the phone activity closes), or,
	 * in the popup pane, the popups are closed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_compat_openwith:
			// The phone activity calls openWith itself for this button.
			if (clickListener == null) {
				openWith();
			}
			break;
		case R.id.actionbar_compat_openfolder:
		case R.id.actionbar_compat_openfolder_text:
			openFolder();
			break;
		}
		if (clickListener != null) {
			clickListener.onClick(v);
		} else if (v.getId() != R.id.actionbar_compat_openwith) {
			AndroXplorerHomeActivity mainActivity = (AndroXplorerHomeActivity) app.getBackgroundContext();
			if (mainActivity != null) {
				mainActivity.popAllOverlays();
			}
		}
	}
}
