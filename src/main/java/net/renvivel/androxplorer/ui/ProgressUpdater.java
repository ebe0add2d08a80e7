/*
 * Poll step for ProgressFragment: while refresh reports ongoing work it reposts the poller after
 * 300 ms. Otherwise it passes the cancel button to clickListener and opens the progress manager;
 * the button is null once the bar lacks one.
 */
package net.renvivel.androxplorer.ui;

import android.view.View;

import net.renvivel.androxplorer.R;

class ProgressUpdater implements Runnable {
    final ProgressFragment fragment;

    ProgressUpdater(ProgressFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void run() {
        if (!fragment.refresh()) {
            if (fragment.bottomBar != null) {
                View button = fragment.bottomBar.findViewById(R.id.actionbar_compat_cancel);
                if (fragment.clickListener != null)
                    fragment.clickListener.onClick(button);
            }
            fragment.openProgressManager();
        } else
            fragment.handler.postDelayed(fragment.poller, 300);
    }
}
