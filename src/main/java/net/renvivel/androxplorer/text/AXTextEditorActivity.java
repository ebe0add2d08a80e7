/*
 * Hosts a single text-file fragment in an activity with fade transitions, working out which file
 * and title to show from the launching intent. Explicit extras take priority; otherwise a VIEW or
 * EDIT intent's file or content URI is resolved to a path. The fragment is added once under a
 * fixed tag and reused after recreation, and the activity passes itself as click and long-click
 * listener to both the menu controller and the fragment. A ToastHelper is created in onCreate and
 * follows the pause, resume and destroy callbacks.
 */
package net.renvivel.androxplorer.text;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.AXFragmentTextFile;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorerbase.ui.ToastHelper;
import net.renvivel.androxplorerbase.util.FileUtils;

public class AXTextEditorActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

	private Fragment textFragment;
	public static String LOG_TAG = "AXTextEditorActivity";
	private String filePath = "";
	private String fileTitle = "";
	private ToastHelper hostState;

	/**
	 * Resolves a path only for VIEW or EDIT actions. file: URIs give their decoded path; content:
	 * URIs give the DATA column when it lies under external storage, and the URI string otherwise,
	 * also when the query or column read fails. Any other case falls back to the URI path, or
	 * empty text when there is no data.
	 */
	private String getFilePathFromIntent(Intent i) {
		String scheme = null;
		String fpath = null;
		if (i != null
				&& ("android.intent.action.VIEW".equals(i.getAction()) || "android.intent.action.EDIT".equals(i
						.getAction()))) {
			Uri uri = i.getData();
			if (uri == null)
				return "";
			scheme = uri.getScheme();
			if ("file".equals(scheme)) {
				fpath = Uri.decode(uri.getEncodedPath());
			} else if ("content".equals(scheme)) {
				ContentResolver cr = getContentResolver();
				Cursor vcur = null;
				try {
					vcur = cr.query(uri, null, null, null, null);
				} catch (Exception e) {
				}
				if (vcur != null) {
					vcur.moveToFirst();
					try {
						fpath = vcur.getString(vcur.getColumnIndex(MediaColumns.DATA));
						if (fpath == null || !fpath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
							fpath = uri.toString();
						}
					} catch (Exception e) {
						fpath = uri.toString();
					} finally {
						// The cursor is closed whether or not the read succeeded.
						vcur.close();
					}
				} else {
					fpath = uri.toString();
				}
			}
		}
		if (fpath == null) {
			Uri uri = i.getData();
			if (uri == null)
				return "";
			fpath = uri.getPath();
		}
		return fpath;
	}

	public void showAction(String message, int duration) {
		hostState.show(message, duration);
	}

	/**
	 * Same as showAction.
	 */
	public void showMessage(String message, int duration) {
		showAction(message, duration);
	}

	public String getFilePath() {
		return this.filePath;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.actionbar_compat_cancel):
		case (R.id.actionbar_compat_cancel_text):
		case (R.id.actionbar_compat_ok_text):
		case (R.id.actionbar_compat_ok): {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		hostState = new ToastHelper(this);
		setContentView(R.layout.activity_singlepane_empty);

		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			// With dEdit set, the path comes from dFileName; otherwise a given dTitle becomes the
			// title and filePath stays empty, and only without dTitle is the path taken from the
			// intent.
			if (b.getBoolean("dEdit")) {
				filePath = b.getString("dFileName");
				fileTitle = FileUtils.getDisplayName(filePath);
			} else {
				fileTitle = b.getString("dTitle");
				if (fileTitle == null) {
					fileTitle = "";
					filePath = getFilePathFromIntent(i);
					fileTitle = FileUtils.getDisplayName(filePath);
				}
			}
		} else {
			filePath = getFilePathFromIntent(i);
			fileTitle = FileUtils.getDisplayName(filePath);
		}

		// Looking up by tag first keeps a fragment restored after recreation from being added
		// twice; listeners are set on it in both cases so it points at this instance.
		textFragment = getSupportFragmentManager().findFragmentByTag("AXFragmentTextFile");
		if (textFragment == null) {
			textFragment = new AXFragmentTextFile();
			textFragment.setArguments(buildFragmentArguments(getIntent()));
			getSupportFragmentManager().beginTransaction().add(R.id.root_container, textFragment, "AXFragmentTextFile").commit();
		}
		getMenuController().setup(fileTitle, this, this);
		((AXFragmentTextFile) textFragment).setActionListeners(this, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hostState.destroy();
	}

	@Override
	public boolean onLongClick(View v) {
		String message = v.getContentDescription().toString();
		switch (v.getId()) {
		case (R.id.actionbar_compat_cancel):
		case (R.id.actionbar_compat_cancel_text):
		case (R.id.actionbar_compat_ok_text):
		case (R.id.actionbar_compat_ok): {
			hostState.show(message, Toast.LENGTH_SHORT);
			return true;
		}
		case (R.id.actionbar_compat_back):
		case (R.id.actionbar_compat_text): {
			hostState.showAt(message, Toast.LENGTH_SHORT, Gravity.TOP, 0, 50);
			return true;
		}
		default: {
			return false;
		}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * The toast helper is paused and resumed with the activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		hostState.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		hostState.resume();
	}

}
