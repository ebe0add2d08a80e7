/*
 * Asks how to resolve a file name conflict (rename, overwrite or skip) for the task that
 * TaskRegistry returns for progressId. A click stores the choice through setOverwriteModeFor and
 * then either dismisses the dialog or forwards the click to callback. Alongside this,
 * startCountdown posts a CountdownRunnable on handler, which calls updateCountdown on each tick
 * and onCountdownExpired after two minutes. A startTime of 0 marks the countdown as stopped, and
 * stopCountdown on pause resets it, so each resume starts a fresh two minutes.
 */
package net.renvivel.androxplorer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.fileTasks.TaskRegistry;
import net.renvivel.androxplorerbase.b.ConflictAction;
import net.renvivel.androxplorerbase.d.SettingsStore;
import net.renvivel.androxplorerbase.ui.DeviceUtils;
import net.renvivel.androxplorerbase.util.FileUtils;

public class OverwriteFragment extends DialogFragment implements
		OnClickListener, OnLongClickListener {
	private TextView titleView;
	private TextView messageView;

	private Button renameButton;
	private Button overwriteButton;
	private Button skipButton;
	private CheckBox keepChangeCheckBox;
	private TextView countdownView;

	/**
	 * Key for TaskRegistry.getTask, read from the "progress_id" argument; it stays 0 when there
	 * are no arguments.
	 */
	private long progressId;

	private String title = "";

	private ViewGroup bottomBar;

	/**
	 * When null, onClick dismisses the dialog itself and onActivityCreated makes the dialog
	 * non-cancelable; when set, clicks are passed on to it instead.
	 */
	View.OnClickListener callback = null;

	Handler handler = new Handler();
	/**
	 * SystemClock.uptimeMillis() at the start of the countdown, or 0 while no countdown is
	 * running.
	 */
	long startTime = 0;
	Runnable countdownTask = new CountdownRunnable(this);

	public void stopCountdown() {
		handler.removeCallbacks(countdownTask);
		// Resetting to 0 is what lets a later startCountdown begin again from the full 120000 ms.
		startTime = 0;
	}

	// Called when the countdown runs out: the conflict is skipped for all remaining files
	public void onCountdownExpired() {
		SettingsStore settings = TaskRegistry.getTask(progressId);
		ConflictAction defaultAction = ConflictAction.AXFO_SKIP;
		if (settings != null) {
			settings.setOverwriteModeFor(defaultAction, true);
		}

		// When shouldDismissDialog says no, the callback is handed skipButton, as if skip had been
		// clicked.
		if (DeviceUtils.shouldDismissDialog(getActivity())) {
			dismiss();
		} else {
			callback.onClick(skipButton);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_overwrite, null);

		messageView = (TextView) root.findViewById(R.id.alert_message);
		titleView = (TextView) root.findViewById(R.id.alert_title);
		renameButton = (Button) root.findViewById(R.id.radio_rename);
		overwriteButton = (Button) root.findViewById(R.id.radio_overwrite);
		skipButton = (Button) root.findViewById(R.id.radio_skip);
		keepChangeCheckBox = (CheckBox) root.findViewById(R.id.keep_change);

		countdownView = (TextView) root.findViewById(R.id.count_down);
		bottomBar = (ViewGroup) root
				.findViewById(R.id.actionbar_compat_bottom);
		// The bottom bar is hidden; the choice is made with the three buttons directly.
		bottomBar.setVisibility(View.GONE);

		return root;
	}

	/**
	 * Turns elapsed time into time left, clamped at zero: 30000 ms elapsed shows 90000 ms, and
	 * 125000 ms elapsed shows 0.
	 */
	public void updateCountdown(long countdownTime) {
		countdownTime = 120000L
				- countdownTime;
		if (countdownTime < 0) {
			countdownTime = 0;
		}

		if (countdownView != null) {
			String value = FileUtils.formatDuration(countdownTime);
			countdownView.setText((CharSequence) value);
		}
	}

	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);

		Bundle args = getArguments();
		if (args != null) {
			this.title = args.getString("Title");
			progressId = args.getLong("progress_id");
		}
	}

	public void setCallback(View.OnClickListener listener) {
		callback = listener;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		renameButton.setOnClickListener(this);
		overwriteButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		keepChangeCheckBox.setOnClickListener(this);
		// Skip is preselected, matching what happens when the countdown runs out.
		skipButton.setSelected(true);
		SettingsStore settings = TaskRegistry.getTask(progressId);
		if (settings != null) {
			titleView.setText(settings.getPrimaryText());
			messageView.setText(settings.buildMessage());
		}
		// The onResume call that follows finds startTime already set and does nothing.
		startCountdown();
		if (callback == null) {
			// When no callback is set, getDialog() is made non-cancelable.
			getDialog().setCancelable(false);
			if (title.length() > 0) {
				getDialog().setTitle(title);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		// Every id except keep_change records a choice. Toggling the check box returns early, so
		// it only changes the state that is read when a button is clicked.
		switch (v.getId()) {
		default:
			// Any id without its own case, including the back action, resolves to skip. If the
			// task is gone, nothing is recorded, but the countdown still stops and the dialog
			// still closes.
			ConflictAction type = ConflictAction.AXFO_SKIP;
			SettingsStore settings = TaskRegistry.getTask(progressId);
			if (settings != null) {
				switch (v.getId()) {
				case R.id.radio_rename:
					type = ConflictAction.AXFO_RENAME;
					break;
				case R.id.radio_skip:
					type = ConflictAction.AXFO_SKIP;
					break;
				case R.id.radio_overwrite:
					type = ConflictAction.AXFO_OVERWRITE;
					break;
				case R.id.actionbar_compat_back:
					type = ConflictAction.AXFO_SKIP;
					break;
				default:
					type = ConflictAction.AXFO_SKIP;
					break;
				}

				boolean keepChange = keepChangeCheckBox.isChecked();
				settings.setOverwriteModeFor(type, keepChange);
			}
			stopCountdown();
			break;
		case R.id.keep_change:
			return;
		}

		if (callback == null) {
			dismiss();
		} else {
			callback.onClick(v);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long clicks are not consumed.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		startCountdown();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Because this resets startTime, a paused dialog restarts its full two minutes on resume.
		stopCountdown();
	}

	/**
	 * Does nothing while a countdown is already running. removeCallbacks keeps at most one pending
	 * task, and the first tick comes after 100 ms.
	 */
	public void startCountdown() {
		if (startTime == 0) {
			startTime = SystemClock.uptimeMillis();
			handler.removeCallbacks(countdownTask);
			handler.postDelayed(countdownTask, 100);
		}
	}
}
