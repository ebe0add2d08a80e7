/*
 * Hosts an about-us fragment in a single-pane layout and titles the action bar with the "dTitle"
 * extra followed by the app version. onCreate adds the fragment, or reuses one already registered
 * under the same tag, and then calls setupActionBar, which needs the fragment field to be set.
 * Clicks on the title bar or the fragment's close control go to onClick, which finishes the
 * activity. Long presses on some title-bar views show the view's content description as a toast.
 * The toast helper is paused, resumed and released in step with the activity lifecycle.
 */
package net.renvivel.androxplorer.phone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.AboutUsDialogFragment;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXAboutUsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private AndroXplorerApp app;
    private AboutUsDialogFragment fragment;

    /**
     * Joins the title and version with one space, so a title "About" and a version "2.0" give
     * "About 2.0". The close listener is set here on every creation, so a fragment restored by tag
     * also reports to this instance.
     */
    private void setupActionBar(String title) {
        final String versionName = AboutUsDialogFragment.getAppVersion((Context) this);
        final String titleWithVersion = title + " " + versionName;
        getActionBarHelper().setTitleBar(titleWithVersion, this, this);
        fragment.setCloseListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The ok and cancel cases have empty blocks with no break, so they fall through to
        // finish(). Every listed id closes the screen, and any other id does nothing.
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
        // Kept in a field because onCreateOptionsMenu reads the theme from it later.
        app = getActionBarHelper().getApplication();
        Bundle extras = getIntent().getExtras();
        // The extras are read without a null check, so the launching intent must carry extras.
        String title = extras.getString("dTitle");
        FragmentManager fm = getSupportFragmentManager();

        // After a configuration change the fragment manager already holds the fragment under this
        // tag, so it is reused instead of adding a second copy. Only a new fragment receives the
        // intent extras as its arguments.
        fragment = (AboutUsDialogFragment) fm
                .findFragmentByTag("AXFragmentAboutUs");
        if (fragment == null) {
            fragment = new AboutUsDialogFragment();
            fragment.setArguments(intentToFragmentArguments(getIntent()));
            fm.beginTransaction().add(R.id.root_container, fragment, "AXFragmentAboutUs").commit();
        }
        setupActionBar(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // The light or the normal close menu is chosen to match the current panel theme.
        if (app.getPanelStateProvider().isLightTheme()) {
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
        // Returns true only when the view has a content description and its id is listed below.
        // Otherwise it returns false, so the long press is left to default handling.
        boolean result = false;
        CharSequence description = view.getContentDescription();
        if (description != null) {
            final String toastText = description.toString();
            final int id = view.getId();
            switch (id) {
                case R.id.menu_cancel:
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
        // Pausing here and resuming in onResume keeps the toast helper in step with visibility.
        // release in onDestroy ends its use.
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
