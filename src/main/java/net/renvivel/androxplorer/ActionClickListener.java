package net.renvivel.androxplorer;

import android.view.View;

/**
 * Pops one popup level off the activity's fragment back stack on every click. The view is ignored.
 */
class ActionClickListener implements View.OnClickListener {
    final AndroXplorerHomeActivity activity;

    ActionClickListener(AndroXplorerHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getSupportFragmentManager().popBackStackImmediate();
    }
}
