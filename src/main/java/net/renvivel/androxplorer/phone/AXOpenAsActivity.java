/*
 * Shows the open-as fragment under the "dTitle" heading. The fragment's clicks and the title bar's
 * clicks both go to onClick. Choosing any of the four radio options, or pressing back or menu
 * cancel, finishes the activity, and the back key does the same. Long presses on back and menu
 * cancel toast the content description at the top. The close menu follows the panel theme, and the
 * toast helper follows the pause, resume and destroy lifecycle.
 */
package net.renvivel.androxplorer.phone;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.OpenAsFragment;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXOpenAsActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener {

    public static String TAG = "AXOpenAsActivity";
    private OpenAsFragment openAsFragment;
    private ToastHelper toastHelper;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A click on a radio option ends the screen in the same way as back or cancel. Ids not
        // listed are ignored.
        switch (id) {
            case R.id.actionbar_compat_back:
            case R.id.radio_opa_text:
            case R.id.radio_opa_image:
            case R.id.radio_opa_audio:
            case R.id.radio_opa_video:
            case R.id.menu_cancel: {
                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_empty);
        toastHelper = new ToastHelper(this);
        FragmentManager fm = getSupportFragmentManager();

        // Reusing the tagged fragment after recreation avoids a duplicate. Only a new fragment
        // receives the intent extras as arguments.
        openAsFragment = (OpenAsFragment) fm.findFragmentByTag("AXFragmentOpenAs");
        if (openAsFragment == null) {
            openAsFragment = new OpenAsFragment();
            openAsFragment.setArguments(intentToFragmentArguments(getIntent()));
            fm.beginTransaction().add(R.id.root_container, openAsFragment, "AXFragmentOpenAs").commit();
        }
        // Set outside the null check, so a restored fragment also calls this instance.
        openAsFragment.setClickListener(this);

        // The extras are read without a null check, so the intent must carry them.
        String title = getIntent().getExtras().getString("dTitle");
        getActionBarHelper().setTitleBar(title, this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Chooses the light close menu when the panel theme is light, and the normal one
        // otherwise.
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
        // Returns true only when a description exists and the id is back or menu cancel.
        boolean result = false;
        CharSequence description = view.getContentDescription();
        if (description != null) {
            final String toastText = description.toString();
            final int id = view.getId();
            switch (id) {
                case R.id.actionbar_compat_back:
                case R.id.menu_cancel:
                    toastHelper.show(toastText, Toast.LENGTH_SHORT, Gravity.TOP, 0, 50);
                    result = true;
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
