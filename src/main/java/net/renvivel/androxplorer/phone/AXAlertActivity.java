/*
 * Shows an alert fragment under a title-bar heading taken from the "dTitle" extra. The fragment's
 * click and long-click events are routed to this activity, so the fragment's buttons and the title
 * bar share one pair of handlers. Any handled click closes the screen. A long press shows the
 * view's content description as a toast, near the bottom for ok and cancel and near the top for
 * the title and back views. The toast helper follows the pause, resume and destroy lifecycle.
 */
package net.renvivel.androxplorer.phone;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.AlertFragment;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXAlertActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private ToastHelper toastHelper;
    private AlertFragment alertFragment;

    /**
     * Called at the end of onCreate on every creation, so a fragment restored by tag also points
     * its listeners at this activity instance.
     */
    private void setupActionBar(String title) {
        getActionBarHelper().setTitleBar(title, this, this);
        alertFragment.setClickListener(this);
        alertFragment.setLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The empty ok and cancel blocks fall through to finish(), so every listed id closes the
        // activity. Ids not listed are ignored.
        switch (id) {
            case R.id.actionbar_compat_ok:
            case R.id.actionbar_compat_ok_text: {
            }
            case R.id.actionbar_compat_cancel:
            case R.id.actionbar_compat_cancel_text: {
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
        // The extras are read without a null check, so the launching intent must supply them.
        String title = extras.getString("dTitle");
        FragmentManager fm = getSupportFragmentManager();

        // Reusing the fragment found under this tag avoids adding a duplicate when the activity is
        // recreated.
        alertFragment = (AlertFragment) fm
                .findFragmentByTag("AXFragmentAlert");
        if (alertFragment == null) {
            alertFragment = new AlertFragment();
            alertFragment.setArguments(intentToFragmentArguments(getIntent()));
            fm.beginTransaction().add(R.id.root_container, alertFragment, "AXFragmentAlert").commit();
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
            // The ok ids fall through into the cancel case, so all three show their toast at the
            // bottom. cancel_text is not listed and returns false.
            switch (id) {
                case R.id.actionbar_compat_ok:
                case R.id.actionbar_compat_ok_text: {
                }
                case R.id.actionbar_compat_cancel: {
                    toastHelper.show(toastText, Toast.LENGTH_SHORT, Gravity.BOTTOM, 0, 50);
                    result = true;
                }
                break;
                // Title and back toasts appear at the top, with offsets 0 and 50 like the bottom
                // case.
                case R.id.actionbar_compat_text:
                case R.id.actionbar_compat_back: {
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
    public void onResume() {
        super.onResume();
        toastHelper.resume();
    }
}
