/*
 * Shows a delete-confirmation fragment with its bottom bar turned on, under a heading from the
 * "Title" extra. It also reads a "Tag" extra. Ok, cancel, title and back clicks from the title bar
 * or the fragment finish the activity. Long presses toast the content description: at the bottom
 * for ok and cancel, and at the top for back and the title text. The toast helper follows the
 * activity lifecycle.
 */
package net.renvivel.androxplorer.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.DeleteConfirmFragment;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXDeleteWarningActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener {

    private String tag;
    private Fragment fragment;

    /**
     * Runs last in onCreate because it casts and configures the fragment field. The cast holds
     * since only a DeleteConfirmFragment is stored under that tag. Setting the options on every
     * creation covers a fragment restored by tag.
     */
    private void setupActionBar(String title) {
        getActionBarHelper().setTitleBar(title, this, this);
        ((DeleteConfirmFragment) fragment).setShowBottomBar(true);
        ((DeleteConfirmFragment) fragment).setClickListener(this);
        ((DeleteConfirmFragment) fragment).setLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Each listed id ends in finish(). Ids not listed, including any other fragment control,
        // leave the activity open.
        switch (id) {
            case R.id.actionbar_compat_ok:
            case R.id.actionbar_compat_ok_text: {
                finish();
            }
            break;
            case R.id.actionbar_compat_cancel:
            case R.id.actionbar_compat_cancel_text: {
                finish();
            }
            case R.id.menu_cancel:
            case R.id.actionbar_compat_text:
            case R.id.actionbar_compat_back: {
                finish();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toastHelper = new ToastHelper(this);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_singlepane_empty);

        Bundle extras = getIntent().getExtras();
        // Uses the "Title" and "Tag" keys. The extras must be present.
        String title = extras.getString("Title");
        tag = extras.getString("Tag");
        FragmentManager fm = getSupportFragmentManager();

        // The tag "AXAlertFragmentWithList" is looked up first, so recreation reuses the existing
        // confirmation fragment.
        fragment = fm.findFragmentByTag("AXAlertFragmentWithList");
        if (fragment == null) {
            fragment = new DeleteConfirmFragment();
            fragment.setArguments(intentToFragmentArguments(getIntent()));
            fm.beginTransaction().add(R.id.root_container, fragment, "AXAlertFragmentWithList").commit();
        }
        setupActionBar(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        toastHelper.release();
    }

    @Override
    public boolean onLongClick(View view) {
        boolean result = false;
        CharSequence description = view.getContentDescription();
        if (description != null) {
            final String toastText = description.toString();
            final int id = view.getId();
            switch (id) {
                // The ok ids fall through into the cancel case, so all three toast at the bottom.
                // cancel_text is not listed and is not consumed.
                case R.id.actionbar_compat_ok:
                case R.id.actionbar_compat_ok_text: {
                }
                case R.id.actionbar_compat_cancel: {
                    toastHelper.show(toastText, Toast.LENGTH_SHORT, Gravity.BOTTOM, 0, 50);
                    result = true;
                }
                break;
                // Back and the title text toast near the top, with the same offsets of 0 and 50.
                case R.id.actionbar_compat_back:
                case R.id.actionbar_compat_text: {
                    toastHelper.show(toastText, Toast.LENGTH_SHORT, Gravity.TOP, 0, 50);
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        toastHelper.pause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        toastHelper.resume();
    }
}
