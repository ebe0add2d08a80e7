/*
 * Holds process-wide browser state and hands it out through the ActivityHost interface: the
 * external storage path, a preferences-backed list-state provider, the panel state and two Context
 * slots. initialize builds these and starts the background caches, so getPanelState and
 * getPanelStateProvider return null until it has run. The background context is what PanelState
 * reads when it needs the home activity to show toasts or query Wi-Fi. startServices and
 * stopServices start and stop the directory registry.
 */
package net.renvivel.androxplorer;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import net.renvivel.androxplorer.fileops.DirectoryRegistry;
import net.renvivel.androxplorer.icons.MimeIconMap;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorer.provider.ShortcutColumns;
import net.renvivel.androxplorer.services.AXAppsCacheService;
import net.renvivel.androxplorer.services.AXDirectoryCacheService;
import net.renvivel.androxplorer.services.AXNetworkServerService;
import net.renvivel.androxplorer.services.CacheRegistry;
import net.renvivel.androxplorerbase.d.ActivityHost;
import net.renvivel.androxplorerbase.d.BrowserController;
import net.renvivel.androxplorerbase.d.FileListState;
import net.renvivel.androxplorerbase.util.FileUtils;

public class AndroXplorerApp extends Application implements ActivityHost {
    public Context appContext;
    public String externalStoragePath;
    /**
     * PanelState reads this and casts it to AndroXplorerHomeActivity, so it must hold that
     * activity or null; any other Context makes the cast in loadPath throw ClassCastException.
     */
    private Context backgroundContext;
    private AppPreferences panelStateProvider;
    private boolean wifiFlag = false;
    private PanelState panelState;

    /**
     * Order matters. PanelState's constructor calls initPanels, which reads the application
     * context, and the cache services get their worker or looper before any scan is queued below.
     */
    public void initialize() {
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        panelStateProvider = new AppPreferences(this);
        this.panelState = new PanelState(this);
        // Both current ids are reset to -1 on every call to initialize.
        ShortcutColumns.setCurrentShortcutId(-1L);
        ServerColumns.setCurrentServerId(-1L);
        ThemedIconResolver.loadColors(this);
        MimeIconMap.loadMimeIcons(this);
        MimeTypeHelper.init(this);
        AXAppsCacheService.startWorker();
        AXNetworkServerService.getHandlerLooper();
        AXDirectoryCacheService.ensureLooper();
        // A directory scan is queued only when the cache registry is enabled and no scan is
        // already running; the apps scan below is requested every time.
        if (CacheRegistry.isEnabled() && !AXDirectoryCacheService.isScanning()) {
            AXDirectoryCacheService.queueScan(getApplicationContext(), true, FileUtils.separator, "", 2);
        }
        AXAppsCacheService.requestScan(getApplicationContext(), true);
    }

    public void setAppContext(Context context) {
        appContext = context;
    }

    public void setWifiFlag(boolean flag) {
        wifiFlag = flag;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setBackgroundContext(Context context) {
        backgroundContext = context;
    }

    @Override
    public BrowserController getPanelState() {
        return panelState;
    }

    public String getExternalStoragePath() {
        return externalStoragePath;
    }

    @Override
    public FileListState getPanelStateProvider() {
        return panelStateProvider;
    }

    @Override
    public Context getBackgroundContext() {
        return backgroundContext;
    }

    @Override
    public void startServices() {
        DirectoryRegistry.start();
    }

    @Override
    public void stopServices() {
        DirectoryRegistry.stop();
    }

    public String getDateFormatMonth() {
        return getString(R.string.date_format_mm);
    }

    public String getDateFormatYear() {
        return getString(R.string.date_format_yy);
    }

    /**
     * Returns the same value as getBackgroundContext; there is no separate field behind it.
     */
    public Context getCurrentActivity() {
        return getBackgroundContext();
    }
}
