/*
 * Shows a SystemInfoFragment under the tag "AXFragmentSystemInfo", with a title from the "dTitle"
 * extra and a fade transition. onCreate creates the inherited toastHelper and attaches or reuses
 * the fragment. It then calls initActionBar, which sets up the action bar and registers this
 * activity as the fragment's action listener. Every handled click id just finishes the activity,
 * and long presses on back, the cancel menu item and the title show the view's content description
 * near the top.
 */
package net.renvivel.androxplorer.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.SystemInfoFragment;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXSystemInfoActivity extends BaseActivity implements OnClickListener, OnLongClickListener {
	private SystemInfoFragment systemInfoFragment;

	/**
	 * Must be called after systemInfoFragment is assigned, because it registers this activity on
	 * that fragment.
	 */
	private void initActionBar(String dTitle) {
		getActivityHelper().setupActionBar(dTitle, this, this);
		systemInfoFragment.setActionListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_cancel:
		case R.id.actionbar_compat_back:
		case R.id.actionbar_compat_text:
		case R.id.actionbar_compat_cancel:
		case R.id.actionbar_compat_cancel_text:
		case R.id.actionbar_compat_ok:
		case R.id.actionbar_compat_ok_text: {
			finish();
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the content is set, so the pause, resume, long-press and destroy handlers
		// always find it.
		toastHelper = new ToastHelper(this);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.activity_singlepane_empty);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String dTitle = bundle.getString("dTitle");
		systemInfoFragment = (SystemInfoFragment) getSupportFragmentManager().findFragmentByTag("AXFragmentSystemInfo");
		// A fragment restored under the tag is reused; otherwise one is added with the intent's
		// extras as its arguments.
		if (systemInfoFragment == null) {
			systemInfoFragment = new SystemInfoFragment();
			systemInfoFragment.setArguments(intentToFragmentArguments(getIntent()));
			getSupportFragmentManager().beginTransaction().add(R.id.root_container, systemInfoFragment, "AXFragmentSystemInfo").commit();
		}
		initActionBar(dTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Picks the close-menu resource that matches whether the light theme is active.
		if (getActivityHelper().getApp().getPanelStateProvider().isLightTheme())
			inflater.inflate(R.menu.menu_close_light, menu);
		else
			inflater.inflate(R.menu.menu_close, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the helper created in onCreate; here this happens after super.onDestroy.
		toastHelper.release();
	}

	public boolean onLongClick(View v) {
		boolean rc = false;
		// Without a content description the long press is not consumed.
		if (v.getContentDescription() != null) {
			String desc = v.getContentDescription().toString();
			switch (v.getId()) {
			case R.id.actionbar_compat_back:
			case R.id.menu_cancel:
			case R.id.actionbar_compat_text: {
				toastHelper.showAt(desc, Gravity.NO_GRAVITY, Gravity.TOP, 0, 50);
				rc = true;
				break;
			}
			}
		}
		return rc;
	}

	@Override
	public void onPause() {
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
