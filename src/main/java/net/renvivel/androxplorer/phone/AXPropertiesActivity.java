/*
 * Properties screen that hosts one of two fragments, chosen by the intent's "Tag" extra:
 * NetworkEditFragment for "AXFragmentPropNetwork" or PropertiesFileSystemFragment for
 * "AXFragmentPropFS". After setting up the action bar, onCreate makes this activity the fragment's
 * click and long-click listener. In the file-system case that happens only when the panel's
 * FileManager has an entry at its selected index. Most action-bar buttons just finish the
 * activity, and open-with is handed to the file-system fragment. actionBarHelper follows the
 * activity's create, pause, resume and destroy steps and shows button descriptions on a long
 * press.
 */
package net.renvivel.androxplorer.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.NetworkEditFragment;
import net.renvivel.androxplorer.ui.PropertiesFileSystemFragment;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXPropertiesActivity extends BaseActivity implements OnClickListener, OnLongClickListener {
	public static String propertiesTag = "AXPropertiesActivity";
	/**
	 * Toast helper for long-press hints; it is created in onCreate and used until onDestroy.
	 */
	private ToastHelper actionBarHelper;
	private Fragment contentFragment;
	/**
	 * Value of the "Tag" extra; it serves both as the fragment-manager tag and to decide which
	 * fragment type is hosted.
	 */
	private String fragmentTag;
	/**
	 * Entry at the FileManager's selected index when the screen opens; here only whether it is
	 * null is checked.
	 */
	private FileEntry selectedEntry;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_cancel:
		case R.id.actionbar_compat_back:
		case R.id.actionbar_compat_text:
		case R.id.actionbar_compat_cancel_text:
		case R.id.actionbar_compat_cancel: {
			finish();
			break;
		}
		// OK, refresh-cache and open-folder all close the screen the same way cancel does.
		case R.id.actionbar_compat_ok:
		case R.id.actionbar_compat_ok_text: {
			finish();
			break;
		}
		case R.id.actionbar_compat_refresh_cache:
		case R.id.actionbar_compat_refresh_cache_text: {
			finish();
			break;
		}
		// This is the only button that keeps the screen open; the cast assumes the hosted fragment
		// is PropertiesFileSystemFragment.
		case R.id.actionbar_compat_openwith: {
			((PropertiesFileSystemFragment) contentFragment).openWith();
			break;
		}
		case R.id.actionbar_compat_openfolder:
		case R.id.actionbar_compat_openfolder_text: {
			finish();
			break;
		}
		default: {

		}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlepane_empty);
		actionBarHelper = new ToastHelper(this);
		Intent intent = getIntent();
		Bundle iExtras = intent.getExtras();
		fragmentTag = iExtras.getString("Tag");
		String dTitle = iExtras.getString("Title");
		FragmentManager fm = getSupportFragmentManager();
		// A fragment restored under the same tag after recreation is reused instead of adding a
		// second one.
		contentFragment = fm.findFragmentByTag(fragmentTag);
		if (contentFragment == null) {
			if (fragmentTag.equals("AXFragmentPropNetwork"))
				contentFragment = new NetworkEditFragment();
			else if (fragmentTag.equals("AXFragmentPropFS"))
				contentFragment = new PropertiesFileSystemFragment();
			// The new fragment receives the intent's extras as its arguments.
			contentFragment.setArguments(intentToFragmentArguments(intent));
			fm.beginTransaction().add(R.id.root_container, contentFragment, fragmentTag).commit();
		}
		getActivityHelper().setupActionBar(dTitle, this, this);
		if (fragmentTag.equals("AXFragmentPropNetwork")) {
			((NetworkEditFragment) contentFragment).setListeners((OnClickListener) this, this);
		} else if (fragmentTag.equals("AXFragmentPropFS")) {
			// If there is no manager, or no entry at the selected index, this activity gives the
			// file-system fragment no listeners.
			FileManager fileManager = getActionBarHelper().getApp().getPanelState().getFileManager();
			if (fileManager != null) {
				selectedEntry = fileManager.getEntry(fileManager.getSelectedIndex());
				if (selectedEntry != null) {
					((PropertiesFileSystemFragment) contentFragment).setClickListener(this);
					((PropertiesFileSystemFragment) contentFragment).setLongClickListener(this);
				}
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (getActivityHelper().getApp().getPanelStateProvider().isLightTheme())
			inflater.inflate(R.menu.menu_close_light, menu);
		else
			inflater.inflate(R.menu.menu_close, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Releases the helper created in onCreate before the activity is torn down.
		actionBarHelper.release();
		super.onDestroy();
	}

	public boolean onLongClick(View v) {
		boolean rc = false;
		if (v.getContentDescription() != null) {
			String desc = v.getContentDescription().toString();
			switch (v.getId()) {
			case R.id.actionbar_compat_openfolder:
			case R.id.actionbar_compat_ok:
			case R.id.actionbar_compat_ok_text:
			case R.id.actionbar_compat_refresh_cache:
			case R.id.actionbar_compat_refresh_cache_text: {
				// Hints for OK, refresh and open-folder use the helper's plain show, while back,
				// cancel and open-with hints are placed at the top with offsets 0 and 50.
				actionBarHelper.show(desc, Gravity.NO_GRAVITY);
				rc = true;
				break;
			}
			case R.id.menu_cancel:
			case R.id.actionbar_compat_back: {
				actionBarHelper.showAt(desc, Gravity.NO_GRAVITY, Gravity.TOP, 0, 50);
				rc = true;
				break;
			}
			case R.id.actionbar_compat_openwith: {
				actionBarHelper.showAt(desc, Gravity.NO_GRAVITY, Gravity.TOP, 0, 50);
				rc = true;
				break;
			}
			}
		}
		return rc;
	}

	@Override
	protected void onPause() {
		super.onPause();
		actionBarHelper.pause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		actionBarHelper.resume();
	}

}
