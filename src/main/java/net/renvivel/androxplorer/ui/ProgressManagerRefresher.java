/*
 * Runs one ProgressManagerFragment refresh and reposts itself on the fragment's handler every 1500
 * ms until stopRefresh removes it.
 */
package net.renvivel.androxplorer.ui;

class ProgressManagerRefresher implements Runnable {
    final ProgressManagerFragment owner;

    ProgressManagerRefresher(ProgressManagerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refresh();
        owner.handler.postDelayed(this, 1500);
    }
}
