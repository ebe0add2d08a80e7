package net.renvivel.androxplorer;

import android.view.View;

/**
 * Opens the options for the activity's action helper on any click. The view is not used.
 */
class OptionsClickListener implements View.OnClickListener {
    final AndroXplorerHomeActivity activity;

    OptionsClickListener(AndroXplorerHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showOptions(activity.getActionHelper());
    }
}
