/*
 * Shows the new-item fragment under the "dTitle" heading. Any click routed here, from the title
 * bar or the fragment, ends the activity, and the back key does the same. Long presses on back and
 * menu cancel show their content description as a toast at the top. The toast helper follows the
 * pause, resume and destroy lifecycle.
 */
package net.renvivel.androxplorer.phone;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.NewItemDialogFragment;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public class AXCreateNewActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    public static String TAG = "AXCreateNewActivtiy";

    private NewItemDialogFragment newItemFragment;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // The view id is not checked, so every click delivered to this listener closes the screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_empty);
        toastHelper = new ToastHelper(this);
        FragmentManager fm = getSupportFragmentManager();

        // A fragment already registered under this tag after recreation is reused, so only a first
        // launch adds one and passes it the intent extras.
        newItemFragment = (NewItemDialogFragment) fm.findFragmentByTag("AXFragmentCreateNew");
        if (newItemFragment == null) {
            newItemFragment = new NewItemDialogFragment();
            newItemFragment.setArguments(intentToFragmentArguments(getIntent()));
            fm.beginTransaction().add(R.id.root_container, newItemFragment, "AXFragmentCreateNew").commit();
        }
        // Set outside the null check, so both a new and a restored fragment point at this
        // instance.
        newItemFragment.setClickListener(this);

        // Extras are read without a null check, so the intent must carry them.
        String title = getIntent().getExtras().getString("dTitle");
        getActionBarHelper().setTitleBar(title, this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        toastHelper.release();
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true only for the two listed ids when a content description exists. Other long
        // presses are not consumed.
        boolean result = false;
        CharSequence description = view.getContentDescription();
        if (description != null) {
            final String toastText = description.toString();
            final int id = view.getId();
            switch (id) {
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
    public void onResume() {
        super.onResume();
        toastHelper.resume();
    }
}
