package net.renvivel.androxplorer.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.ProgressFragment;
import net.renvivel.androxplorerbase.ui.ToastHelper;

/**
 * Hosts ProgressFragment for the task named by progress_id (0 = the network scan). Cancel is
 * handled by the fragment, which then passes the click on; the screen closes on cancel and back.
 */
public class AXProgressActivity extends BaseActivity implements OnClickListener, OnLongClickListener {
	private ProgressFragment progressFragment;

	public void onClick(View v) {
		// When the task ends the fragment reports a click on its cancel button, which may be null.
		if (v == null) {
			finish();
			return;
		}
		switch (v.getId()) {
		case R.id.actionbar_compat_cancel:
		case R.id.actionbar_compat_cancel_text:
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
		String dTitle = (bundle != null) ? bundle.getString("Title") : null;
		toastHelper = new ToastHelper(this);
		FragmentManager fm = getSupportFragmentManager();
		// The lookup and the add both use "AXProgressFragment"; keep the two strings equal.
		progressFragment = (ProgressFragment) fm.findFragmentByTag("AXProgressFragment");
		if (progressFragment == null) {
			progressFragment = new ProgressFragment();
			progressFragment.setArguments(intentToFragmentArguments(intent));
			fm.beginTransaction().add(R.id.root_container, progressFragment, "AXProgressFragment").commit();
		}
		// Set on every create, including for a fragment found by tag, so clicks reach this instance.
		progressFragment.setClickListener(this);
		getActionBarHelper().showActionMode(dTitle, this, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (getActionBarHelper().getApp().getPanelStateProvider().isLightTheme())
			inflater.inflate(R.menu.menu_close_light, menu);
		else
			inflater.inflate(R.menu.menu_close, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		toastHelper.release();
		super.onDestroy();
	}

	public boolean onLongClick(View v) {
		boolean rc = false;
		if (v.getContentDescription() != null) {
			String desc = v.getContentDescription().toString();
			switch (v.getId()) {
			case R.id.menu_cancel:
			case R.id.actionbar_compat_back: {
				toastHelper.show(desc, Toast.LENGTH_SHORT, Gravity.TOP, 0, 50);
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
	public void onResume() {
		super.onResume();
		toastHelper.resume();
	}
}
