/*
 * Shows the ProgressManagerFragment in a single-pane container, with a title from the intent's
 * "Title" extra. The activity registers itself as the fragment's EmptyListener and closes when
 * onEmpty fires. Back stops the fragment's refresh before finishing, while the action-bar back and
 * cancel items finish directly. The inherited toastHelper is created in onCreate, paused and
 * resumed with the activity, and released in onDestroy; on a long press it shows the back or
 * cancel button's content description.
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
import net.renvivel.androxplorer.ui.EmptyListener;
import net.renvivel.androxplorer.ui.ProgressManagerFragment;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXProgressManagerActivity extends BaseActivity implements OnClickListener, OnLongClickListener, EmptyListener {
	public static String progressTag = "AXProgressManagerActivity";
	/**
	 * Declared as Fragment and cast to ProgressManagerFragment where that class's methods are
	 * called.
	 */
	private Fragment progressFragment;

	@Override
	public void onEmpty() {
		finish();
	}

	@Override
	public void onBackPressed() {
		((ProgressManagerFragment) progressFragment).stopRefresh();
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_cancel:
		case R.id.actionbar_compat_back: {
			finish();
			break;
		}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlepane_empty);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String dTitle = bundle.getString("Title");
		// Created early because onLongClick, onPause and onDestroy all use it.
		toastHelper = new ToastHelper(this);
		FragmentManager fm = getSupportFragmentManager();
		progressFragment = fm.findFragmentByTag("AXProgressManagerFragment");
		// Only a new fragment gets the intent's extras as arguments; a restored one keeps its own.
		if (progressFragment == null) {
			progressFragment = new ProgressManagerFragment();
			progressFragment.setArguments(intentToFragmentArguments(getIntent()));
			fm.beginTransaction().add(R.id.root_container, progressFragment, "AXProgressManagerFragment").commit();
		}
		getActivityHelper().setupActionBar(dTitle, this, this);
		((ProgressManagerFragment) progressFragment).setListener(this);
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
		// Releases the helper created in onCreate, before super.onDestroy runs.
		toastHelper.release();
		super.onDestroy();
	}

	public boolean onLongClick(View v) {
		boolean rc = false;
		// A view without a content description gets no hint, and the long press is reported as
		// unhandled (false).
		if (v.getContentDescription() != null) {
			String desc = v.getContentDescription().toString();
			switch (v.getId()) {
			case R.id.menu_cancel:
			case R.id.actionbar_compat_back: {
				// The hint is anchored to the top with no horizontal gravity and offsets 0 and 50.
				toastHelper.showAt(desc, Gravity.NO_GRAVITY, Gravity.TOP, 0, 50);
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
		toastHelper.pause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		toastHelper.resume();
	}

}
