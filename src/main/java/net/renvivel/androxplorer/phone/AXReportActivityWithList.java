/*
 * Shows a ReportDialogFragment for the report registered under the intent's "progress_id" and
 * closes it on request. Every exit handled here (back, the action-bar back button, cancel and the
 * cancel menu item) calls ReportManager.remove(progressId) and then finishes. As a result, the
 * stored report is discarded when the screen closes. onCreate sets progressId and makes this
 * activity the fragment's click listener, and long presses are never handled.
 */
package net.renvivel.androxplorer.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.ui.BaseActivity;
import net.renvivel.androxplorer.ui.ReportDialogFragment;
import net.renvivel.androxplorerbase.report.ReportManager;

public class AXReportActivityWithList extends BaseActivity implements OnClickListener, OnLongClickListener {
    /**
     * Taken from the fragment manager under "AXErrorAlertFragmentWihtList" after recreation;
     * otherwise created with the intent's extras as its arguments.
     */
    private ReportDialogFragment errorFragment;
    /**
     * Key into ReportManager for the report shown; it stays 0 until onCreate reads it.
     */
    private long progressId;

    @Override
    public void onBackPressed() {
        // Back is treated like cancel: the report entry is removed before the activity closes.
        ReportManager.remove(progressId);
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_compat_back: {
                ReportManager.remove(progressId);
                finish();
                break;
            }
            // Cancel also calls ReportManager.remove, so the entry for progressId is removed on
            // this path.
            case R.id.actionbar_compat_cancel:
            case R.id.actionbar_compat_cancel_text:
                ReportManager.remove(progressId);
                finish();
                break;
            case R.id.menu_cancel: {
                ReportManager.remove(progressId);
                finish();
                break;
            }
            // Other view ids leave the screen open and the report in place.
            default: {

            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane_empty);
        FragmentManager fm = getSupportFragmentManager();
        errorFragment = (ReportDialogFragment) fm.findFragmentByTag("AXErrorAlertFragmentWihtList");
        if (errorFragment == null) {
            errorFragment = new ReportDialogFragment();
            errorFragment.setArguments(intentToFragmentArguments(getIntent()));
            fm.beginTransaction().add(R.id.root_container, errorFragment, "AXErrorAlertFragmentWihtList").commit();
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The title comes from "Title" and the id from "progress_id". A missing progress_id reads
        // as 0.
        String dTitle = bundle.getString("Title");
        getActivityHelper().setupActionBar(dTitle, this, this);
        progressId = bundle.getLong("progress_id");
        // Set on every create, whether the fragment is new or restored, so clicks reach this
        // instance.
        errorFragment.setClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (getActivityHelper().getApp().getPanelStateProvider().isLightTheme())
            inflater.inflate(R.menu.menu_close_light, menu);
        else
            inflater.inflate(R.menu.menu_close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Nothing is removed from ReportManager here; only the explicit exits above remove the
        // entry.
        super.onDestroy();
    }

    public boolean onLongClick(View v) {
        // Long presses are reported as unhandled, so no hint is shown.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

}
