/*
 * Hosts the overwrite-conflict screen. onCreate attaches an OverwriteFragment under the tag
 * "AXOverwriteFragment", or reuses one that survived recreation. It then reads the title and
 * "progress_id" from the launching intent and looks up a SettingsStore for that id through
 * TaskRegistry. Back, the action-bar back button and the cancel menu item first resolve the
 * conflict as AXFO_SKIP and then finish, while any of the three radio options only closes the
 * screen.
 */
package net.renvivel.androxplorer.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.OverwriteFragment;
import net.renvivel.androxplorerbase.b.ConflictAction;
import net.renvivel.androxplorerbase.d.SettingsStore;

public class AXOverwriteActivity extends BaseActivity implements OnClickListener, OnLongClickListener {
	public static String logTag = "AXOverwriteActivity";
	private OverwriteFragment overwriteFragment;
	/**
	 * Task found in TaskRegistry under progressId; it may be null, in which case skipOverwrite
	 * does nothing.
	 */
	private SettingsStore overwriteHandler;
	private long progressId;

	@Override
	public void onBackPressed() {
		// Leaving by back counts as skipping, so the waiting task gets an answer before the screen
		// closes.
		skipOverwrite();
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_cancel:
		case R.id.actionbar_compat_back: {
			skipOverwrite();
			finish();
			break;
		}
		// A radio choice just closes the activity; unlike cancel, no AXFO_SKIP is sent from here.
		case R.id.radio_overwrite:
		case R.id.radio_rename:
		case R.id.radio_skip: {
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
		FragmentManager fm = getSupportFragmentManager();
		overwriteFragment = (OverwriteFragment) fm.findFragmentByTag("AXOverwriteFragment");
		// The fragment is created and added only when none was restored under the tag, so a
		// configuration change does not stack a second copy in root_container.
		if (overwriteFragment == null) {
			overwriteFragment = new OverwriteFragment();
			overwriteFragment.setArguments(intentToFragmentArguments(getIntent()));
			fm.beginTransaction().add(R.id.root_container, overwriteFragment, "AXOverwriteFragment").commit();
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String dTitle = bundle.getString("Title");
		// getLong returns 0 when "progress_id" is absent, and that 0 is what gets looked up in
		// TaskRegistry.
		progressId = bundle.getLong("progress_id");
		overwriteHandler = TaskRegistry.getTask(progressId);
		// The callback is set on every create, whether the fragment is new or restored, so it
		// points at this instance.
		overwriteFragment.setCallback(this);
		getActivityHelper().setupActionBar(dTitle, this, this);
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

	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void skipOverwrite() {
		// With no task registered for progressId, cancelling just closes the screen.
		if (overwriteHandler != null)
			overwriteHandler.resolveConflict(ConflictAction.AXFO_SKIP, false);
	}

}
