package net.renvivel.androxplorer;

import android.view.View;

/**
 * Forwards every click to the activity's action helper. The view is ignored.
 */
class ActionClickListener implements View.OnClickListener {
    final AndroXplorerHomeActivity activity;

    ActionClickListener(AndroXplorerHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getActionHelper().onAction();
    }
}
