/*
 * Base for background tasks that hold the application object. It gives subclasses two UI helpers
 * that look up the app's background context on every call: one shows a toast, the other finds the
 * current browser fragment. Each does nothing or returns null when that context is absent.
 */
package net.renvivel.androxplorer.tasks;

import android.content.Context;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.ListProvider;
import net.renvivel.androxplorerbase.task.WorkerTask;
import net.renvivel.androxplorerbase.ui.ToastHelper;

public abstract class BaseTask<Params, Progress, Result> extends WorkerTask<Params, Progress, Result>
{
    protected AndroXplorerApp app;
    
    public BaseTask(final AndroXplorerApp androXplorerApp) {
        this.app = androXplorerApp;
    }
    
    protected void showToast(final String text) {
        final Context context = this.app.getBackgroundContext();
        if (context != null) {
            final ToastHelper toast = ToastHelper.getInstance(context);
            if (toast != null) {
                toast.show(text, 0);
            }
        }
    }
    
    /**
     * Treats the background context as a ListProvider and returns null when there is no context or
     * no current fragment.
     */
    protected BrowserListener getFileListView() {
        final Context context = this.app.getBackgroundContext();
        if (context == null) {
            return null;
        }
        final BrowserListener browser = ((ListProvider)context).getCurrentFragment();
        if (browser == null) {
            return null;
        }
        return browser;
    }
}
