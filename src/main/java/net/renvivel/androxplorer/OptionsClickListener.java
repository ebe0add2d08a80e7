package net.renvivel.androxplorer;

import android.view.View;

/**
 * Pops every popup off the activity's fragment back stack on any click. The view is not used.
 */
class OptionsClickListener implements View.OnClickListener {
    final AndroXplorerHomeActivity activity;

    OptionsClickListener(AndroXplorerHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.popAllFragments(activity.getSupportFragmentManager());
    }
}
