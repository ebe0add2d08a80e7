/*
 * Fills a FileManager view with installed applications taken from AppSizeTracker, sorted by the
 * current panel's sort settings, as a background task. needsReload decides whether the view is
 * stale, and only then does loadApps rebuild the list; otherwise items stays null. When the
 * tracker has recorded nothing yet, the apps cache service is asked to refresh and refreshing is
 * set, which suppresses the onLoadComplete call in showResult and onCancelled. Progress carries no
 * data and only makes the presenter show its loading state.
 */
package net.renvivel.androxplorer.tasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Arrays;
import java.util.Vector;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.fileops.AppEntry;
import net.renvivel.androxplorer.services.AXAppsCacheService;
import net.renvivel.androxplorer.services.AppSizeTracker;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.c.FileComparator;
import net.renvivel.androxplorerbase.util.Constants;

public class AppCacheTask extends BaseTask<Void, Void, Boolean> {

    private FileManager view;
    /**
     * Null until loadApps rebuilds the list; in that case showResult and onCancelled pass null to
     * the view and report 0 items.
     */
    private FileEntry[] items;
    private boolean sortReverse = false;
    private int sortKey = 0;
    /**
     * True after needsReload found no tracked data, and while set the presenter is not told the
     * load completed; loadApps clears it when a reload runs.
     */
    private boolean refreshing = false;

    public AppCacheTask(AndroXplorerApp app, FileManager fview) {
        super(app);
        this.view = fview;
    }

    private boolean needsReload() {
        // The sort settings are read before any early return, so they are current whenever
        // loadApps sorts.
        final int pstate = app.getPanelState().getCurrentIndex();
        sortKey = app.getPanelStateProvider().getSortMode(pstate);
        sortReverse = app.getPanelStateProvider().isSortReversed(pstate);

        if (view == null) {
            return false;
        }

        if (AppSizeTracker.getLastChange() == 0) {
            // nothing tracked yet: start the apps cache service
            AXAppsCacheService.requestRefresh(app.getBackgroundContext(), true);
            // Publishing from the background thread reaches updateProgress, which shows the
            // presenter's loading state while the service works.
            publishProgress();
            refreshing = true;
            return false;
        }

        // The view is stale when it was filled before the tracker's last change, e.g. view
        // modified at 100 and last change at 150.
        if (view.getLastModified() < AppSizeTracker.getLastChange()) {
            return true;
        }

        // It is also stale when it holds fewer items than the tracker counts apps, or when it was
        // drawn with a different icon color.
        if (view.getItemCount() < AppSizeTracker.getAppCount()) {
            return true;
        }
        if (!view.getIconTheme().equals(app.getPanelStateProvider().getIconColor())) {
            return true;
        }

        return false;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        return loadApps(params);
    }

    @Override
    public void onCancelled() {
        // Does the same as showResult, except that it always reports false as the result.
        view.setLoading(false);
        view.setItems(items);
        int totalItems = items != null ? items.length : 0;

        AndroXplorerHomeActivity ctx = (AndroXplorerHomeActivity) app.getBackgroundContext();
        if (ctx != null) {
            ctx.updateFileList(Constants.appsScheme, totalItems, true);
        }

        BrowserListener presenter = getFileListView();
        if (presenter != null && !refreshing) {
            presenter.onLoadComplete(Constants.appsScheme, totalItems, false);
        }
    }

    public void showResult(Boolean result) {
        view.setLoading(false);
        view.setItems(items);
        int totalItems = items != null ? items.length : 0;

        AndroXplorerHomeActivity ctx = (AndroXplorerHomeActivity) app.getBackgroundContext();
        if (ctx != null) {
            ctx.updateFileList(Constants.appsScheme, totalItems, true);
        }

        BrowserListener presenter = getFileListView();
        if (presenter != null && !refreshing) {
            // The icon color is stored only after a real reload, so the next needsReload compares
            // against the color the items were built with.
            if (result) {
                view.setIconTheme(app.getPanelStateProvider().getIconColor());
            }
            presenter.onLoadComplete(Constants.appsScheme, totalItems, result);
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        showResult(result);
    }

    public void updateProgress(Void... progress) {
        BrowserListener presenter = getFileListView();
        if (presenter != null) {
            presenter.showLoading(Constants.appsScheme);
        }
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(Void... progress) {
        updateProgress(progress);
    }

    public Boolean loadApps(Void... params) {
        if (needsReload()) {
            publishProgress();
            // Clearing refreshing lets showResult notify the presenter once this reload finishes.
            refreshing = false;

            view.setLoading(true);

            final Context ctx = app.getApplicationContext();
            final PackageManager pm = ctx.getPackageManager();
            int ssize = AppSizeTracker.getAppCount();
            Vector<AppEntry> visibleThings = new Vector<AppEntry>();

            for (int i = 0; i < ssize; ++i) {
                ResolveInfo currentApp = (ResolveInfo) AppSizeTracker.apps.get(i);
                // Null entries and apps without a source directory are left out of the list.
                if (currentApp == null) {
                    continue;
                }

                if (currentApp.activityInfo.applicationInfo.sourceDir == null || currentApp.activityInfo.applicationInfo.sourceDir.length() == 0) {
                    continue;
                }

                AppEntry display = new AppEntry(currentApp, view);
                String dname = pm.getApplicationLabel(currentApp.activityInfo.applicationInfo).toString();
                display.setDisplayName(dname);
                visibleThings.add(display);
            }

            AppEntry[] dirContents = new AppEntry[visibleThings.size()];
            visibleThings.toArray(dirContents);
            Arrays.sort(dirContents, new FileComparator(sortKey, sortReverse));

            items = dirContents;
            // The view's timestamp is taken from the tracker snapshot the list was built from.
            view.setTimestamp(AppSizeTracker.lastSnapshot);

            // An empty result asks the cache service for a fresh refresh; true is still returned.
            if (items.length == 0) {
                AXAppsCacheService.requestRefresh(app.getBackgroundContext(), true);
            }

            view.setLoading(false);
            return true;
        }

        return false;
    }
}
