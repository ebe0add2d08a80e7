/*
 * Hosts a TextEntryFragment under the tag "AXFragmentTextEntry" in the single-pane container,
 * titled from the intent's "dTitle" extra. The activity is the fragment's click and long-click
 * listener. Each handled button, OK included, simply finishes the activity, and back does the
 * same. Long presses show the button's content description through the inherited toastHelper,
 * which is created in onCreate, paused and resumed with the activity, and released in onDestroy.
 */
package net.renvivel.androxplorer.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.TextEntryFragment;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXTextEntryActivity extends BaseActivity implements OnClickListener, OnLongClickListener {
	public static String openAsTag = "AXOpenAsActivity";
	private TextEntryFragment textEntryFragment;

	@Override
	public void onBackPressed() {
		// Back only finishes; no result or text is passed on from here.
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_cancel:
		case R.id.actionbar_compat_back:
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlepane_empty);

		toastHelper = new ToastHelper(this);
		FragmentManager fm = getSupportFragmentManager();
		textEntryFragment = (TextEntryFragment) fm.findFragmentByTag("AXFragmentTextEntry");
		// Only a new fragment is given the intent's extras; a restored instance is reused as it
		// is.
		if (textEntryFragment == null) {
			textEntryFragment = new TextEntryFragment();
			textEntryFragment.setArguments(intentToFragmentArguments(getIntent()));
			fm.beginTransaction().add(R.id.root_container, textEntryFragment,
					"AXFragmentTextEntry").commit();
		}
		// Listeners are set on every create, so a restored fragment reports to this instance.
		textEntryFragment.setClickListener(this);
		textEntryFragment.setLongClickListener(this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String title = extras.getString("dTitle");
		getActivityHelper().setupActionBar(title, this, this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		toastHelper.release();
	}

	public boolean onLongClick(View v) {
		boolean rc = false;
		// A view without a content description returns false, leaving the long press unconsumed.
		if (v.getContentDescription() != null) {
			String desc = v.getContentDescription().toString();
			switch (v.getId()) {
			case R.id.actionbar_compat_ok:
			case R.id.actionbar_compat_cancel: {
				// OK and cancel hints appear at the bottom, and back and cancel-menu hints at the
				// top, each with offsets 0 and 50.
				toastHelper.showAt(desc, Gravity.NO_GRAVITY, Gravity.BOTTOM, 0, 50);
				rc = true;
				break;
			}
			case R.id.actionbar_compat_back:
			case R.id.menu_cancel: {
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
	public void onResume() {
		super.onResume();
		toastHelper.resume();
	}

}
