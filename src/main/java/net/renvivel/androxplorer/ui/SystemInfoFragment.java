/*
 * Displays available memory and the low-memory threshold from ActivityManager.MemoryInfo, together
 * with internal and external storage totals and free space from StorageUtils. Each figure goes
 * into a label and value pair, and every value is formatted by FileUtils.formatSize with the
 * localized bytes string. onCreate reads the title, onCreateView binds the twelve views, and
 * onActivityCreated configures the dialog, resolves app and fills everything. updateSystemInfo
 * rereads every source each time it runs, so a later call shows current numbers.
 */
package net.renvivel.androxplorer.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.StorageUtils;

/**
 * Shows memory and storage figures. The views are bound in onCreateView(...), and updateSystemInfo fills them
 * once onActivityCreated(...) has set app.
 */
public class SystemInfoFragment extends DialogFragment {

	/**
	 * Application context cast to AndroXplorerApp; it supplies the strings and the activity
	 * service.
	 */
	private AndroXplorerApp app;
	ViewGroup rootView;
	/**
	 * Replaced by the "dTitle" argument when arguments exist.
	 */
	String title = "";

	/**
	 * In the code here it is only checked for null, to decide whether the dialog is configured; it
	 * must be set before onActivityCreated to have that effect.
	 */
	View.OnClickListener actionListener = null;
	/**
	 * Each statistic has a label view and a value view. updateSystemInfo sets both from string
	 * resources and measured values.
	 */
	TextView availableMemoryLabel;
	TextView availableMemoryValue;

	TextView lowThresholdLabel;
	TextView lowThresholdValue;

	TextView totalInternalLabel;
	TextView totalInternalValue;
	TextView availableInternalLabel;
	TextView availableInternalValue;

	TextView totalExternalLabel;
	TextView totalExternalValue;
	TextView availableExternalLabel;
	TextView availableExternalValue;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
		// Inflated without a parent; the returned root becomes the dialog's content.
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_system_info, null);
		availableMemoryLabel = (TextView) rootView
				.findViewById(R.id.system_available_memory_label);
		availableMemoryValue = (TextView) rootView
				.findViewById(R.id.system_available_memory);
		lowThresholdLabel = (TextView) rootView
				.findViewById(R.id.system_low_threshold_label);
		lowThresholdValue = (TextView) rootView
				.findViewById(R.id.system_low_threshold);
		totalInternalLabel = (TextView) rootView
				.findViewById(R.id.system_total_internal_label);
		totalInternalValue = (TextView) rootView
				.findViewById(R.id.system_total_internal);
		availableInternalLabel = (TextView) rootView
				.findViewById(R.id.system_available_internal_label);
		availableInternalValue = (TextView) rootView
				.findViewById(R.id.system_available_internal);
		totalExternalLabel = (TextView) rootView
				.findViewById(R.id.system_total_external_label);
		totalExternalValue = (TextView) rootView
				.findViewById(R.id.system_total_external);
		availableExternalLabel = (TextView) rootView
				.findViewById(R.id.system_available_external_label);
		availableExternalValue = (TextView) rootView
				.findViewById(R.id.system_available_external);
		return rootView;
	}

	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		// Without arguments the title stays empty.
		final Bundle args = getArguments();

		if (args != null) {
			title = args.getString("dTitle");
		}
	}

	public void setActionListener(final View.OnClickListener listener) {
		actionListener = listener;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without an action listener, the title and cancel flags are applied through getDialog(). With a
		// listener, getDialog() is left alone.
		if (actionListener == null) {
			getDialog().setTitle(title);
			getDialog().setCancelable(true);
			getDialog().setCanceledOnTouchOutside(true);
		}

		// Must be set before updateSystemInfo, which reads strings and the memory service from
		// app.
		app = (AndroXplorerApp) getActivity().getApplicationContext();
		updateSystemInfo();
	}

	/**
	 * Refreshes every label and value and may be called again later. Both onCreateView(...) and onActivityCreated(...) must
	 * have run first, so the views and app exist.
	 */
	public void updateSystemInfo() {
		String label = app.getString(R.string.system_available_memory);
		availableMemoryLabel.setText(label);

		// The system service is looked up on each refresh, not cached.
		ActivityManager activityManager = (ActivityManager) app
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		MemoryInfo memoryInfo = new MemoryInfo();
		// Fills memoryInfo in place with availMem, threshold and the lowMemory flag.
		activityManager.getMemoryInfo(memoryInfo);
		// Unit text passed to formatSize for every value below.
		String str_bytes = app.getString(R.string.bytes);
		// Marks the value when the system reports low memory
		String str_low_memory = memoryInfo.lowMemory ? "!!!" : "";
		// The low-memory marker is appended after formatting, so a device under pressure shows the
		// formatted size followed by "!!!".
		String value = FileUtils.formatSize(memoryInfo.availMem, str_bytes);
		value += str_low_memory;
		availableMemoryValue.setText(value);

		label = app.getString(R.string.system_low_memory_threshold);
		lowThresholdLabel.setText(label);
		// Threshold is the available-memory level at which the system reports low memory.
		value = FileUtils.formatSize(memoryInfo.threshold, str_bytes);
		lowThresholdValue.setText(value);

		label = app.getString(R.string.system_total_internal);
		totalInternalLabel.setText(label);
		// Internal figures come from StorageUtils and are formatted the same way as the memory
		// values.
		value = FileUtils.formatSize(StorageUtils.getInternalTotalBytes(),
				str_bytes);
		totalInternalValue.setText(value);

		label = app.getString(R.string.system_available_internal);
		availableInternalLabel.setText(label);
		value = FileUtils.formatSize(StorageUtils.getInternalAvailableBytes(),
				str_bytes);
		availableInternalValue.setText(value);
		
		label = app.getString(R.string.system_total_external);
		totalExternalLabel.setText(label);
		// External total and available follow the same label-then-value pattern as internal.
		value = FileUtils.formatSize(StorageUtils.getExternalTotalBytes(),
		str_bytes);
		totalExternalValue.setText(value);
		
		label = app.getString(R.string.system_available_external);
		availableExternalLabel.setText(label);
		value = FileUtils.formatSize(StorageUtils.getExternalAvailableBytes(),
		str_bytes);
        availableExternalValue.setText(value);
	}
}
