package net.renvivel.androxplorer.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorerbase.ui.ToastHelper;
import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * Asks which kind of file (text, image, audio or video) a file of unknown type is, then hands the
 * file to an app that views that kind. The path comes from the "path" argument; "mTitle" is the
 * file name shown, "message" the question and "dTitle" the dialog title.
 */
public class OpenAsFragment extends DialogFragment implements View.OnClickListener {

	View.OnClickListener clickListener = null;
	private String dialogTitle;
	private String dialogMessage;
	private String fileName;
	private String path;

	Button textButton;
	Button imageButton;
	Button audioButton;
	Button videoButton;
	TextView fileNameView;
	TextView messageView;
	ViewGroup root;

	/**
	 * The file goes out through the app's own content provider, the same URI form sharing uses.
	 * Without a viewer for the type, a toast says so.
	 */
	private void openAs(String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("content://net.renvivel.androxplorer"
				+ FileUtils.encodePath(path)), mimeType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastHelper toast = ToastHelper.getInstance(getActivity());
			if (toast != null) {
				toast.show(getString(R.string.no_activity_found), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.fragment_open_as, null);
		fileNameView = (TextView) root.findViewById(R.id.opa_file_name);
		messageView = (TextView) root.findViewById(R.id.opa_message);
		textButton = (Button) root.findViewById(R.id.radio_opa_text);
		imageButton = (Button) root.findViewById(R.id.radio_opa_image);
		audioButton = (Button) root.findViewById(R.id.radio_opa_audio);
		videoButton = (Button) root.findViewById(R.id.radio_opa_video);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			dialogTitle = bundle.getString("dTitle");
			dialogMessage = bundle.getString("message");
			fileName = bundle.getString("mTitle");
			path = bundle.getString("path");
		}
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * As in the other popups, title and cancel-on-outside-touch apply only to a standalone dialog,
	 * that is when no click listener is set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		textButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		audioButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);

		fileNameView.setText(fileName);
		messageView.setText(dialogMessage);
		if (clickListener == null) {
			getDialog().setTitle(dialogTitle);
			getDialog().setCanceledOnTouchOutside(true);
			getDialog().setCancelable(true);
		}
	}

	/**
	 * The file is opened first. The click then goes to the listener, or the dialog is dismissed
	 * when there is none.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_opa_text:
			openAs("text/plain");
			break;
		case R.id.radio_opa_image:
			openAs("image/*");
			break;
		case R.id.radio_opa_audio:
			openAs("audio/*");
			break;
		case R.id.radio_opa_video:
			openAs("video/*");
			break;
		}
		if (clickListener != null) {
			clickListener.onClick(v);
		} else {
			dismiss();
		}
	}

}
