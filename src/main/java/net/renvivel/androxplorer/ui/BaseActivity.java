/*
 * Routes intents either to fragments shown in place or to new activities, and hands theme,
 * options-menu and action-bar work to an ActionBarController. openIntent picks the route with
 * DeviceUtils.isTablet. On tablets, openMatchingFragment swaps in the fragment that
 * findFragmentEntry maps to a resolved activity. Elsewhere the intent starts an activity, fading
 * if the panel-state provider asks for it. Fragment arguments always come from
 * buildFragmentArguments.
 */
package net.renvivel.androxplorer.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.List;

import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class BaseActivity extends FragmentActivity {
	protected ToastHelper toastHelper;
	/**
	 * Created during field initialization with this, so the controller already exists when
	 * onCreate calls applyTheme on it.
	 */
	protected ActionBarController menuController = ActionBarController.create(this);
	protected final int fragmentContainerId = -110011;

	/**
	 * Copies the data Uri under "_uri", then all extras; putAll runs second, so an extra also
	 * named "_uri" replaces the Uri, and a null intent gives an empty Bundle.
	 */
	public static Bundle buildFragmentArguments(Intent intent) {
		Bundle args = new Bundle();
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null)
				args.putParcelable("_uri", data);
			if (intent.getExtras() != null)
				args.putAll(intent.getExtras());
		}
		return args;
	}

	public void openIntent(Intent intent) {
		if (DeviceUtils.isTablet(this)) {

			openMatchingFragment(intent);

		} else {
			startActivity(intent);
			if (getMenuController().getApp().getPanelStateProvider()
					.useFadeTransitions())
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
		}

	}

	/**
	 * The "Tag" extra becomes the fragment tag, or null if absent; with no fragment the intent is
	 * started as an activity instead.
	 */
	public void showFragment(Intent intent, DialogFragment fragment) {

		if (fragment != null) {
			Bundle bundle = buildFragmentArguments(intent);
			fragment.setArguments(bundle);
			String tag = bundle.getString("Tag");
			fragment.show(getSupportFragmentManager(), tag);
		} else {
			startActivity(intent);
			if (getMenuController().getApp().getPanelStateProvider()
					.useFadeTransitions())
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
		}

	}

	/**
	 * Called after the replace and before commit, so an override can add steps to the same
	 * transaction.
	 */
	protected void onFragmentAdded(FragmentManager manager, FragmentTransaction transaction,
			Fragment fragment) {

	}



	public ActionBarController getMenuController() {
		return menuController;
	}

	/**
	 * getActionBarHelper, getActivityHelper and getActionBarCompat all return the same controller.
	 */
	public ActionBarController getActionBarHelper() {
		return getMenuController();
	}

	public ActionBarController getActivityHelper() {
		return getMenuController();
	}

	public ActionBarController getActionBarCompat() {
		return getMenuController();
	}

	public void showPopup(Intent intent, DialogFragment fragment) {
		showFragment(intent, fragment);
	}

	public void launchIntent(Intent intent) {
		openIntent(intent);
	}

	public void startPopup(Intent intent) {
		openIntent(intent);
	}

	public static Bundle intentToFragmentArguments(Intent intent) {
		return buildFragmentArguments(intent);
	}

	public void openMatchingFragment(Intent intent) {
		List<ResolveInfo> activities = getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// Only the first resolved activity with a FragmentEntry is used; if none has one, nothing
		// is shown and the intent is not started either.
		for (ResolveInfo info : activities) {
			final FragmentEntry fragmentEntry = findFragmentEntry(info.activityInfo.name);
			if (fragmentEntry == null)
				continue;

			
			final Bundle args = buildFragmentArguments(intent);
			final FragmentManager manager = getSupportFragmentManager();
			Class<? extends Fragment> viewerClass = fragmentEntry
					.getFragmentClass();
			try {
				String tag = fragmentEntry.getTag();
				// newInstance needs an accessible no-argument constructor; its checked failures
				// are rethrown as IllegalStateException.
				Fragment viewer = viewerClass.newInstance();
				viewer.setArguments(args);
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(fragmentEntry.getContainerId(), viewer, tag);
				onFragmentAdded(manager, transaction, viewer);
				transaction.commit();
			} catch (InstantiationException e) {
				throw new IllegalStateException(
						"Error creating new fragment.", e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(
						"Error creating new fragment.", e);
			}
			break;

		}

	}

	@Override
	public MenuInflater getMenuInflater() {
		// Every menu inflation goes through the controller, which in the shown controllers may
		// wrap it in WrappedMenuInflater.
		return menuController.prepareMenuInflater(super.getMenuInflater());
	}

	/**
	 * This version always returns null, so openMatchingFragment skips every resolved activity
	 * unless a subclass overrides it.
	 */
	protected FragmentEntry findFragmentEntry(String name) {
		
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Runs before super.onCreate; keep this order, since Android expects a theme to be in
		// place before views are created.
		menuController.applyTheme(savedInstanceState);

		super.onCreate(savedInstanceState);

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = false;

		// The non-short-circuit |= runs both calls, and the menu shows if either returns true.
		ret |= menuController.prepareMenu(menu);

		ret |= super.onCreateOptionsMenu(menu);
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (menuController.onMenuItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		menuController.restoreState(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
			// The controller alone decides; super.onPrepareOptionsMenu is not called.
			return menuController.onCreateMenu(menu);
	}

}
