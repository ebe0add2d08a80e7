/*
 * Collects a name, either for a new folder (dialogType 0) or as the new name of the current file
 * entry (dialogType 1), as chosen by the "dType" argument. onActivityCreated runs initText,
 * setupDialog and setupBottomBar in that order. The bottom bar has cancel and OK buttons, both in
 * icon and text form. OK clicks trim the entry and hand it to the AndroXplorerHomeActivity that
 * the app returns as its background context. Every click then goes on to clickListener if one is
 * set, or otherwise dismisses the dialog. The typed text survives recreation through the "default"
 * key.
 */
package net.renvivel.androxplorer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;

public class TextEntryFragment extends DialogFragment implements OnClickListener {

	private TextView label;
	private EditText editText;
	/**
	 * Working text: restored in onCreate, replaced by the entry's name for rename, read back from
	 * editText on save and apply.
	 */
	private String text = "";
	private String title = "";
	/**
	 * Entry being renamed; set only by initText for dialogType 1.
	 */
	private FileEntry item;

	private String dialogTitle = "";
	/**
	 * 0 means new folder and 1 means rename. Any other value gets no label text from initText, and
	 * applyEnteredText ignores it.
	 */
	private int dialogType = 0;

	private ViewGroup bottomBar;
	private OnClickListener clickListener;
	private OnLongClickListener longClickListener;

	/**
	 * Trims before use, so "  docs " becomes "docs".
	 */
	private void applyEnteredText() {
		text = editText.getText().toString();
		text = text.trim();

		// Blank input creates or renames nothing, but onClick still dismisses the dialog or
		// forwards the click afterwards.
		if (text.length() == 0) {
			editText.setSelected(true);
			return;
		}

		Activity activity = getActivity();
		AndroXplorerApp app = (AndroXplorerApp) activity.getApplicationContext();
		// With no background activity, the entry is dropped silently.
		AndroXplorerHomeActivity parent = (AndroXplorerHomeActivity) app.getBackgroundContext();
		switch (dialogType) {
			case 0: // new folder
				if (parent != null) {
					parent.createNewFolder(text);
				}
				break;
			case 1: // rename
				if (parent != null) {
					parent.renameSelected(text);
				}
				break;
		}
	}

	/**
	 * With a click listener set, getDialog() is not configured. A blank dialogTitle leaves the title getDialog()
	 * already has.
	 */
	private void setupDialog() {
		// initText may already have dismissed a rename with nothing selected (after a restore).
		if (clickListener != null || getDialog() == null) {
			return;
		}

		// Guards both a missing and an empty "dTitle" argument.
		if (dialogTitle != null && dialogTitle.length() > 0) {
			getDialog().setTitle(dialogTitle);
		}

		getDialog().setCanceledOnTouchOutside(true);
		getDialog().setCancelable(true);
	}

	private void setupBottomBar() {
		Activity activity = getActivity();

		// Clearing first keeps a repeated call from adding a second set of buttons.
		if (bottomBar.getChildCount() > 0) {
			bottomBar.removeAllViews();
		}

		AndroXplorerApp app = (AndroXplorerApp) activity.getApplicationContext();
		boolean light = app.getPanelStateProvider().isLightTheme();

		// Buttons are added left to right: cancel icon, cancel text, OK text, OK icon. The theme
		// picks the light or dark drawable.
		View button = ActionBarHelper
				.addButton(light ? R.drawable.ic_title_cancel_light : R.drawable.ic_title_cancel,
						R.string.action_bar_cancel, 1, this, longClickListener, activity, bottomBar);
		// onClick matches these ids, so the OK icon and the OK text both apply the entry. The
		// cancel ids only reach the listener or dismiss().
		button.setId(R.id.actionbar_compat_cancel);

		// One params object is shared by both text buttons: zero width with weight 1 makes them
		// split the remaining width equally.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.weight = 1;

		String actionText = activity.getString(R.string.cancel);
		Button btn = new Button(activity, null, R.attr.actionbarCompatTextButtonSmallStyle);
		btn.setId(R.id.actionbar_compat_cancel_text);
		btn.setLayoutParams(layoutParams);
		// Cancel text hugs the left edge and OK text hugs the right, toward their icons.
		btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		btn.setText(actionText);
		btn.setOnClickListener(this);
		bottomBar.addView(btn);

		actionText = activity.getString(R.string.ok);
		btn = new Button(activity, null, R.attr.actionbarCompatTextButtonSmallStyle);
		btn.setId(R.id.actionbar_compat_ok_text);
		btn.setLayoutParams(layoutParams);
		btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		btn.setText(actionText);
		btn.setOnClickListener(this);
		bottomBar.addView(btn);

		button = ActionBarHelper
				.addButton(light ? R.drawable.ic_action_ok_light : R.drawable.ic_action_ok, R.string.ok, 0, this,
						longClickListener, activity, bottomBar);
		button.setId(R.id.actionbar_compat_ok);
	}

	/**
	 * For rename, the entry's current name replaces any text restored from saved state. If nothing
	 * is selected, dismiss() is called and the label and field stay unset.
	 */
	private void initText() {
		Activity activity = getActivity();
		AndroXplorerApp app = (AndroXplorerApp) activity.getApplicationContext();

		if (dialogType == 0) {
			// Only new-folder mode gets a default name, and only when no text was restored; a
			// restored "photos" is kept.
			title = app.getString(R.string.enter_new_folder_name);
		} else if (dialogType == 1) {
			FileManager current = app.getPanelState().getFileManager();
			item = (current != null) ? current.getCurrentEntry() : null;
			if (item == null) {
				dismiss();
				return;
			}

			text = item.getName();
			title = app.getString(R.string.dialog_rename_label);
		}

		if (text.length() == 0 && dialogType == 0) {
			text = app.getString(R.string.menu_new_folder);
		}

		label.setText(title);
		editText.setText(text);
		// Select-all on focus means typing replaces the suggested name.
		editText.setSelectAllOnFocus(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_text_entry, null);

		label = (TextView) root.findViewById(R.id.text_entry_label);

		editText = (EditText) root.findViewById(R.id.text_entry_edit);
		editText.setSelected(true);

		bottomBar = (ViewGroup) root.findViewById(R.id.actionbar_compat_bottom);

		return root;
	}

	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);

		Bundle args = getArguments();
		if (args != null) {
			this.dialogTitle = args.getString("dTitle");
			this.dialogType = args.getInt("dType");
		}

		// Restores the typed text that onSaveInstanceState(...) saved under "default".
		if (savedState != null) {
			// May hold text typed before recreation.
			text = savedState.getString("default");
		}
	}

	public void setClickListener(final OnClickListener listener) {
		clickListener = listener;
	}

	public void setLongClickListener(final OnLongClickListener listener) {
		longClickListener = listener;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initText must run first, because it can dismiss a rename that has no entry. setupDialog
		// then skips a missing dialog, and setupBottomBar still builds the buttons.
		initText();
		setupDialog();
		setupBottomBar();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved untrimmed; trimming happens only when the entry is applied.
		text = editText.getText().toString();
		outState.putString("default", text);
	}

	@Override
	public void onClick(final View view) {
		// Only the two OK ids apply the entry; the cancel ids and any other id fall through to the
		// listener-or-dismiss step.
		switch (view.getId()) {
			case R.id.actionbar_compat_ok:
			case R.id.actionbar_compat_ok_text:
				applyEnteredText();
				break;
		}

		if (clickListener != null) {
			clickListener.onClick(view);
		} else {
			dismiss();
		}
	}
}
