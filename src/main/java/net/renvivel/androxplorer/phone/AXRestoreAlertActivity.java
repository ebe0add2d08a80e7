/*
 * Hosts a RestoreDataFragment under the tag "AXFragmentRestoreAlert", titled from the intent's
 * "dTitle" extra and opened with a fade transition. initActionBar sets up the action bar and makes
 * this activity the fragment's click and long-click listener. It must run after the fragment is
 * found or created, because it casts and uses alertFragment. Every handled click, OK included,
 * just finishes the activity, and long presses show the button's content description through
 * actionBarHelper.
 */
package net.renvivel.androxplorer.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.RestoreDataFragment;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXRestoreAlertActivity extends BaseActivity implements OnClickListener, OnLongClickListener {
	private ToastHelper actionBarHelper;
	private Fragment alertFragment;

	/**
	 * Requires alertFragment to be a RestoreDataFragment that onCreate has already found or
	 * created.
	 */
	private void initActionBar(String dTitle) {
		getActivityHelper().setupActionBar(dTitle, this, this);
		((RestoreDataFragment) alertFragment).setClickListener((OnClickListener) this);
		((RestoreDataFragment) alertFragment).setLongClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_cancel:
		case R.id.actionbar_compat_back:
		case R.id.actionbar_compat_text:
		case R.id.actionbar_compat_cancel_text:
		case R.id.actionbar_compat_cancel:
		// OK closes the screen exactly like cancel; nothing else happens in this activity.
		case R.id.actionbar_compat_ok_text:
		case R.id.actionbar_compat_ok: {
			finish();
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBarHelper = new ToastHelper(this);
		// The fade animation is requested right after super.onCreate, before the content is set.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.activity_singlepane_empty);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String dTitle = bundle.getString("dTitle");
		alertFragment = getSupportFragmentManager().findFragmentByTag("AXFragmentRestoreAlert");
		// Only a newly created fragment receives the intent's extras; a restored one keeps its
		// saved arguments.
		if (alertFragment == null) {
			alertFragment = new RestoreDataFragment();
			alertFragment.setArguments(intentToFragmentArguments(getIntent()));
			getSupportFragmentManager().beginTransaction().add(R.id.root_container, alertFragment, "AXFragmentRestoreAlert").commit();
		}
		initActionBar(dTitle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		actionBarHelper.release();
	}

	public boolean onLongClick(View v) {
		boolean rc = false;
		// When there is no content description, no hint is shown and false is returned.
		if (v.getContentDescription() != null) {
			String desc = v.getContentDescription().toString();
			switch (v.getId()) {
			case R.id.actionbar_compat_back:
			case R.id.actionbar_compat_text: {
				// Back and title hints appear at the top, and OK and cancel hints at the bottom,
				// each with offsets 0 and 50.
				actionBarHelper.showAt(desc, Gravity.NO_GRAVITY, Gravity.TOP, 0, 50);
				rc = true;
				break;
			}
			case R.id.actionbar_compat_cancel:
			case R.id.actionbar_compat_ok:
			case R.id.actionbar_compat_ok_text: {
				actionBarHelper.showAt(desc, Gravity.NO_GRAVITY, Gravity.BOTTOM, 0, 50);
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
		actionBarHelper.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		actionBarHelper.resume();
	}
}
