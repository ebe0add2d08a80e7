/*
 * Runs a local streaming server. onStart launches one ServerListenThread, which holds the Wi-Fi
 * lock made in onCreate while it listens on loopback, and onDestroy closes it and waits for it to
 * end. getStreamFor picks the DataSource for a uri, reusing one shared opener for smb requests to
 * the same host.
 */
package net.renvivel.androxplorer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.network.NetworkStreamOpener;
import net.renvivel.androxplorerbase.d.DataSource;
import net.renvivel.androxplorerbase.security.AXCredentials;

public class AXStreamService extends Service {
    public static DataSource sharedStreamServer;
    private static String sharedStreamHost;
    public WifiManager.WifiLock wifiLock = null;
    public AndroXplorerApp app = null;
    public ServerListenThread listenThread = null;

    public static DataSource getStreamFor(Uri uri) {
        DataSource currentClient = null;
        // The player's request carries no login, so it reuses the opener made for its host; a
        // uri with a login always gets its own.
        if (sharedStreamServer != null && "smb".equals(uri.getScheme()) && uri.getUserInfo() == null
                && uri.getHost() != null && uri.getHost().equals(sharedStreamHost)) {
            currentClient = sharedStreamServer;
        } else if ("smb".equals(uri.getScheme())) {
            NetworkStreamOpener opener = new NetworkStreamOpener();
            currentClient = opener;
            String userInfo = uri.getUserInfo();
            if (userInfo != null) {
                opener.setCredentials(new AXCredentials(userInfo));
            }
            // Every newly made smb opener replaces the shared one and its host.
            sharedStreamServer = currentClient;
            sharedStreamHost = uri.getHost();
        } else {
            // A non-smb uri returns null and drops the shared opener.
            sharedStreamServer = null;
        }
        return currentClient;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            wifiLock = manager.createWifiLock("StreamServer");
            // With reference counting off, one release frees the lock however many times it was
            // acquired.
            wifiLock.setReferenceCounted(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closing the server socket unblocks the listener's accept, so the thread can leave its
        // loop; the service then waits up to 10 seconds for it to end.
        if (listenThread != null && listenThread.isAlive()) {
            listenThread.closeServer();
            listenThread.interrupt();
            try {
                listenThread.join(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (listenThread.isAlive()) {
                Log.e("StreamServer", "AXThread Listen can't be interrupted");
            }
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Only one listen thread per service instance; later start commands leave it running as
        // is.
        if (listenThread == null) {
            listenThread = new ServerListenThread(this);
            listenThread.start();
            getBaseContext();
        }

    }
}
