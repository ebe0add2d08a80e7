/*
 * Broadcast receiver that refreshes the explorer's package list when a package is added or
 * removed, and logs the local file path carried by VIEW intents. On every broadcast it finds the
 * current host through the application object's host field.
 */
package net.renvivel.androxplorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import net.renvivel.androxplorer.host.ExplorerHost;

public class AndroXplorerAppChangeReceiver extends BroadcastReceiver {

    private AndroXplorerApp app;
    private ExplorerHost host;

    /**
     * Does nothing when no host or tracker is attached. If the tracker is active, its current list
     * is reloaded and the browser redrawn; otherwise only its cache is cleared.
     */
    private void refreshList() {
        if (this.host != null) {
            PackageTracker pkgtracker = this.host.getPackageTracker();

            if (pkgtracker != null) {
                if (pkgtracker.isActive()) {
                    // reload the current list and redraw it
                    pkgtracker.getCurrentList().reload();
                    this.host.getFileBrowser().invalidate();
                    this.host.getFileBrowser().updateView();
                } else {
                    // clear any old cached data
                    pkgtracker.clearCache();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.app = (AndroXplorerApp) context.getApplicationContext();
        this.host = this.app.host;

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            refreshList();
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            refreshList();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri fileuri = intent.getData();
            if (fileuri != null) {
                String path = fileuri.toString().substring(7); // remove file://
                if (new File(path).exists() == false) {
                    path = "";
                }
                Log.i("AndroXplorerAppChangeReceiver", path);
            }
        }
    }
}
