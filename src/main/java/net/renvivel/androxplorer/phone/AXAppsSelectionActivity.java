/*
 * Hosts an app-chooser fragment in a single-pane layout. It reads its heading from the "Title"
 * extra and a value from the "Tag" extra. The title bar and the fragment both send clicks and long
 * clicks to this activity. Ok, back and menu-cancel clicks finish the screen. Long presses toast
 * the view's content description: at the bottom for refresh, and at the top for back and menu
 * cancel. The options menu uses a light or a normal close layout to match the current panel theme,
 * and the toast helper follows the activity lifecycle.
 */
package net.renvivel.androxplorer.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.AppChooserFragment;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXAppsSelectionActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener {

    private ToastHelper toastHelper;
    private String tag;
    private Fragment fragment;

    /**
     * The casts hold because the only fragment onCreate stores under "AXFragmentAppsSelection" is
     * an AppChooserFragment. The listeners are set on every creation, so a fragment restored by
     * tag reports to the current instance.
     */
    private void setupActionBar(String title) {
        getActionBarHelper().setTitleBar(title, this, this);
        ((AppChooserFragment) fragment).setClickListener(this);
        ((AppChooserFragment) fragment).setLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Only ok, ok_text, back and menu_cancel close the screen. Other ids are ignored.
        switch (id) {
            case R.id.actionbar_compat_ok:
            case R.id.actionbar_compat_ok_text: {
                finish();
            }
            break;
            case R.id.actionbar_compat_back:
            case R.id.menu_cancel: {
                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toastHelper = new ToastHelper(this);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_singlepane_empty);

        Bundle extras = getIntent().getExtras();
        // Uses the keys "Title" and "Tag", not "dTitle". The extras must be present because they
        // are read without a null check.
        String title = extras.getString("Title");
        tag = extras.getString("Tag");
        FragmentManager fm = getSupportFragmentManager();

        // Finding the existing fragment by tag keeps a recreated activity from adding a second
        // chooser. Only a newly built one receives the intent extras as arguments.
        fragment = fm
                .findFragmentByTag("AXFragmentAppsSelection");
        if (fragment == null) {
            fragment = new AppChooserFragment();
            fragment.setArguments(intentToFragmentArguments(getIntent()));
            fm.beginTransaction().add(R.id.root_container, fragment, "AXFragmentAppsSelection").commit();
        }
        setupActionBar(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // The theme is read through the action-bar helper's application on every menu creation, so
        // no application reference is cached.
        if (getActionBarHelper().getApplication().getPanelStateProvider().isLightTheme()) {
            inflater.inflate(R.menu.menu_close_light, menu);
        } else {
            inflater.inflate(R.menu.menu_close, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        toastHelper.release();
    }

    @Override
    public boolean onLongClick(View view) {
        // Stays false for views without a content description or with unlisted ids, so those
        // presses are not consumed.
        boolean result = false;
        CharSequence description = view.getContentDescription();
        if (description != null) {
            final String toastText = description.toString();
            final int id = view.getId();
            switch (id) {
                // Refresh toasts near the bottom, while back and menu cancel toast near the top,
                // both with offsets 0 and 50.
                case R.id.actionbar_compat_refresh: {
                    toastHelper.show(toastText, Toast.LENGTH_SHORT, Gravity.BOTTOM, 0, 50);
                    result = true;
                }
                break;
                case R.id.menu_cancel:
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        toastHelper.resume();
    }
}
