/*
 * Manages a dialog that asks for a password, an optional password file and an optional key file.
 * createDialog inflates the layout and wires the grid and the OK/Cancel buttons. onPrepareDialog
 * then finds the other views, shows the password-file field only when no file was preset, shows
 * the key-file grid only when keyFiles is non-empty, and clears the password. A grid click records
 * selectedIndex, and getResult gathers the inputs into a PasswordInfo. init resets the state
 * between uses.
 */
package net.renvivel.androxplorer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.explorer.ExplorerHost;
import net.renvivel.androxplorer.model.PasswordInfo;

public final class AXNewPasswordFileDlg extends ManagedDialog   implements
		DialogInterface.OnKeyListener, AdapterView.OnItemClickListener {

	private TextView passwordFileLabel;
	private EditText passwordFileEdit;
	private EditText passwordEdit;
	private GridView keyFileGrid;
	public List keyFiles;
	private KeyFileAdapter keyFileAdapter;
	/**
	 * -1 means no key file was chosen, which makes getResult return a null key file.
	 */
	private int selectedIndex = -1;
	private Object selectedKeyFile;
	private TextView keyFileLabel;
	private String passwordFile, password;
	private String title;
	public boolean maskPassword = true;
	CheckBox maskCheckBox = null;
	private ExplorerHost owner;

	public AXNewPasswordFileDlg(DialogManager pApp, ExplorerHost pOwner,
			String pTitle) {
		super(pApp);
		owner = pOwner;
		keyFiles = new ArrayList();
		title = pTitle;
	}

	/**
	 * A null transformation shows the text in plain form; passwordEdit must already have been
	 * found by onPrepareDialog.
	 */
	final void applyPasswordMask() {
		if (!maskPassword) {
			passwordEdit.setTransformationMethod(null);
		} else {
			passwordEdit.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}

	}

	/**
	 * Each view is null-checked because init may run before onPrepareDialog has looked the views
	 * up.
	 */
	private void refreshViews() {
		if (passwordEdit != null)
			passwordEdit.setText(password);
		if (passwordFileEdit != null) {
			if (passwordFileEdit.isShown())
				passwordFileEdit.setText(passwordFile);
		}
		if (keyFileAdapter != null)
			keyFileAdapter.selectedIndex = selectedIndex;
		if (maskCheckBox != null) {
			maskCheckBox.setChecked(maskPassword);
			applyPasswordMask();
		}
	}

	public final void setTitle2(String value) {
		title = value;
	}

	@Override
	public final void onPrepareDialog(Dialog pDlgInstance) {
		super.onPrepareDialog(pDlgInstance);

		// keyFileGrid is set in createDialog, so createDialog must run before this method.
		keyFileLabel = (TextView) pDlgInstance.findViewById(R.id.keyfile_label);
		// An empty title keeps whatever title the builder set.
		if (title.length() > 0) {
			pDlgInstance.setTitle(title);
		}
		// A new adapter is built each time so it uses the current list, for example after init has
		// replaced it.
		if (keyFiles.size() > 0) {
			keyFileAdapter = new KeyFileAdapter(owner, keyFiles);
			keyFileGrid.setAdapter(keyFileAdapter);
			keyFileGrid.setVisibility(View.VISIBLE);
			keyFileLabel.setVisibility(View.VISIBLE);
		} else {
			keyFileGrid.setVisibility(View.GONE);
			keyFileLabel.setVisibility(View.GONE);
		}

		passwordFileEdit = (EditText) pDlgInstance
				.findViewById(R.id.password_file_edit);
		passwordFileLabel = (TextView) pDlgInstance
				.findViewById(R.id.password_file_label);

		// A file preset with setPasswordFile hides the field. passwordFile must not be null here,
		// and init sets it to "".
		if ((passwordFile.length() > 0)) {
			passwordFileEdit.setVisibility(View.GONE);
			passwordFileLabel.setVisibility(View.GONE);
		} else {
			passwordFileEdit.setVisibility(View.VISIBLE);
			passwordFileLabel.setVisibility(View.VISIBLE);
			passwordFileEdit.setText("");
			passwordFileEdit.setFocusable(true);
			passwordFileEdit.setFocusableInTouchMode(true);
		}
		passwordEdit = (EditText) pDlgInstance
				.findViewById(R.id.password_entry_edit);
		passwordEdit.setText("");
		passwordEdit.setFocusable(true);
		passwordEdit.setFocusableInTouchMode(true);
		// Clearing the stored password makes refreshViews below write an empty field instead of
		// earlier input.
		password = "";
		maskCheckBox = (CheckBox) pDlgInstance.findViewById(R.id.password_mask);
		maskCheckBox.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				maskPassword = maskCheckBox.isChecked();
				applyPasswordMask();
			}

		});

		// Runs once the views exist, so it can push selectedIndex into the new adapter and sync
		// the checkbox with maskPassword.
		refreshViews();
		keyFileGrid.invalidate();
	}

	DialogResultListener callback;

	public final void setCallback(DialogResultListener pCallback) {
		callback = pCallback;
	}

	@Override
	public final Dialog createDialog() {
		// Only the grid is looked up here; the other views are resolved later from the dialog
		// instance.
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.new_password_file_dialog, null);

		keyFileGrid = (GridView) layout
				.findViewById(R.id.keefile_selection_listview);
		keyFileGrid.setOnItemClickListener(this);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setView(layout)
				.setTitle(title)
				.setPositiveButton(R.string.alert_dialog_ok, new OkButtonListener(this))
				.setNegativeButton(R.string.alert_dialog_cancel, new CancelButtonListener(this));
		return dialogBuilder.create();
	}

	public final void setPasswordFile(String pPasswordFile) {
		passwordFile = pPasswordFile;
	}

	/**
	 * The password-file field is read only while it is visible; otherwise the preset file is kept.
	 * With two key files and selectedIndex 1, the second file is returned; with index -1 or an
	 * empty list, the key file is null.
	 */
	public final PasswordInfo getResult() {
		final PasswordInfo res = new PasswordInfo();
		password = passwordEdit.getText().toString();
		if (passwordFileEdit.isShown())
			passwordFile = passwordFileEdit.getText().toString();
		if ((keyFiles.size() > 0) && (selectedIndex >= 0)) {
			if (selectedIndex >= 0) {
				selectedKeyFile = keyFiles.get(selectedIndex);
			} else {
				selectedKeyFile = "";
			}
		} else {
			selectedKeyFile = null;
		}

		res.password = password;
		res.passwordFile = passwordFile;
		res.keyFile = selectedKeyFile;
		return res;
	}

	/**
	 * keyFiles is replaced with a new empty list, so callers must add key files after init and
	 * before the dialog is prepared.
	 */
	public final void init() {
		password = "";
		passwordFile = "";
		selectedKeyFile = null;
		selectedIndex = -1;
		maskPassword = true;
		keyFiles = new ArrayList();
		refreshViews();

	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position,
			long id) {
		selectedIndex = position;
		// The adapter is given the same index and notified so the grid redraws with the new
		// selection.
		keyFileAdapter.selectedIndex = selectedIndex;
		keyFileAdapter.notifyDataSetChanged();
		keyFileAdapter.notifyDataSetInvalidated();
		keyFileGrid.invalidate();

	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		boolean result = false;
		// Only the first back event, with repeat count 0, reports a cancel; returning true marks
		// it as handled, and repeats return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			callback.onDialogResult(null, DialogInterface.BUTTON_NEGATIVE);
			return true;
		}
		return result;
	}
}
