/*
 * Hosts the explorer's main screen. onCreate builds a task manager, the file browser, a package
 * tracker and a menu handler, and the Android callbacks for keys, menus, dialogs, saved state,
 * resume and activity results are then forwarded to them. The activity also implements
 * ExplorerHost, which gives those objects access to the activity, the application object, and
 * package-manager lookups for launcher apps, labels and icons. The application object is notified
 * when the activity is created, resumed and destroyed. An intent action of SELECT_FOLDER or
 * SELECT_FILE switches the browser into select mode.
 */
package net.renvivel.androxplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.util.List;

import net.renvivel.androxplorer.host.ExplorerHost;
import net.renvivel.androxplorer.menu.MenuHandler;
import net.renvivel.androxplorer.dialogs.DialogManager;
import net.renvivel.threads.TaskManager;

public class AndroXplorer extends Activity implements ExplorerHost {

    /**
     * Created in onCreate; every key, context-menu, saved-state, resume and activity-result
     * callback is forwarded to it.
     */
    private FileBrowser filebrowser;
    private AndroXplorerApp app;
    private MenuHandler menu;
    private DialogManager dialogs;
    private PackageTracker pkgtracker;
    private TaskManager tskmngr;

    /**
     * Start path handed to the config and the package tracker in onCreate; nothing in this class
     * reassigns it.
     */
    private String startPath = "";

    @Override
    public final FileBrowser getFileBrowser() {
        return this.filebrowser;
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public final AndroXplorerApp getApp() {
        return this.app;
    }

    @Override
    public final TaskManager getTaskManager() {
        return this.tskmngr;
    }

    @Override
    public final String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Asks the package manager for every activity that answers MAIN with the LAUNCHER category,
     * which are the entries a home screen lists. Flags 0 requests no extra metadata, and the
     * returned list holds ResolveInfo objects.
     */
    @Override
    public final List getLauncherActivities() {
        PackageManager pkgm = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        return pkgm.queryIntentActivities(intent, 0);
    }

    @Override
    public final String getApplicationLabel2(ApplicationInfo info) {
        return this.getPackageManager().getApplicationLabel(info).toString();
    }

    @Override
    public final Drawable getApplicationIcon(ApplicationInfo info) {
        return this.getPackageManager().getApplicationIcon(info);
    }

    /**
     * Built on first use so the dialog callbacks and onResume share one instance, and onDestroy
     * tears it down only if it was ever created.
     */
    @Override
    public final DialogManager getDialogManager() {
        // Lazy init code
        if (this.dialogs == null)
            this.dialogs = new DialogManager(this);
        return this.dialogs;
    }

    @Override
    public final PackageTracker getPackageTracker() {
        return this.pkgtracker;
    }

    /**
     * True only for the SELECT_FOLDER and SELECT_FILE actions; a launch with no action or with any
     * other action is plain browsing.
     */
    @Override
    public final boolean isSelectMode() {
        String action = getIntent().getAction();
        return (action != null && (action.equals("net.androxplorer.action.SELECT_FOLDER") || action
                .equals("net.androxplorer.action.SELECT_FILE")));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return getDialogManager().onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        getDialogManager().onPrepareDialog(id, dialog);
    }

    @Override
    protected void onDestroy() {
        this.app.releaseActivity();
        super.onDestroy();
        if (this.dialogs != null) {
            this.dialogs.onDestroy();
            this.app.getConfig().getClass();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return this.filebrowser.getContextMenuHandler().onContextItemSelected(item);
    }

    /**
     * Nothing is inflated here. Returning true lets the menu open, and MenuHandler fills it in
     * onPrepareOptionsMenu before each display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return this.menu.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return this.menu.onPrepareOptionsMenu(menu);
    }

    /**
     * The browser sees each key first, and only keys it does not consume reach the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (this.filebrowser.handleKeyDown(keyCode))
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.filebrowser.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.filebrowser.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("AndroXplorer", "Entering onCreate\n");

        super.onCreate(savedInstanceState);

        this.tskmngr = new TaskManager(this);

        // Window features must be requested before the setContentView call below, or Android
        // throws.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        this.app = (AndroXplorerApp) this.getApplicationContext();

        this.app.registerActivity(this);

        this.app.prepareActivity(this);

        this.setContentView(R.layout.main);

        this.app.getConfig().getClass();

        this.filebrowser = new FileBrowser(this);

        this.app.getConfig().setStartPath(startPath);

        this.pkgtracker = new PackageTracker(this, this.startPath);

        this.filebrowser.initialize();

        this.menu = new MenuHandler(this);

        this.filebrowser.show();

        // Select mode: true picks a folder, false picks a file
        String action = getIntent().getAction();
        // A null action is a plain launch, and any unrecognised action also leaves the browser in
        // normal mode.
        if (action != null) {
            if (action.equals("net.androxplorer.action.SELECT_FOLDER")) {
                this.filebrowser.enterSelectMode(true);
            } else if (action.equals("net.androxplorer.action.SELECT_FILE")) {
                this.filebrowser.enterSelectMode(false);
            }
        } else {
            this.app.getConfig().getClass();
        }
    }

    /**
     * Opens a store search for the package through the market scheme. If no app handles that
     * scheme, startActivity throws, and the message is shown through the task manager instead of
     * crashing the activity.
     */
    @Override
    public final void openInMarket(String packageName) {
        String url = "market://search?q=pname:" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);

        } catch (Exception e) {
            this.tskmngr.showMessage(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("AndroXplorer", "Entering onPause\n");
    }

    /**
     * Each resume refreshes the browser so that changes made while the activity was in the
     * background become visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.getDialogManager().onResume();

        this.app.resumeActivity(this);

        if (this.filebrowser != null) {
            this.filebrowser.refresh();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("AndroXplorer", "Entering onStart\n");
    }

    /**
     * Only the request code reaches the browser; the result code and the returned data are not
     * passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.filebrowser != null) {
            this.filebrowser.handleActivityResult(requestCode);
        }
    }

}
