/*
 * Refreshes a saved SMB server's record from a NetBIOS lookup of its address and reports the
 * outcome to a selection listener. doInBackground resolves the host names registered for the
 * server's IP and stores them as the server's name. It then writes the full server record to the
 * content provider row for that IP. onPostExecute passes the server and the boolean result to the
 * listener.
 */
package net.renvivel.androxplorer.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.net.UnknownHostException;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.fileops.SmbServer;
import net.renvivel.androxplorer.provider.ServerColumns;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.SelectionListener;
import net.renvivel.androxplorerbase.task.WorkerTask;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class SmbServerUpdateTask extends WorkerTask<Void, Void, Boolean>
{
    private SmbServer server;
    public AndroXplorerApp app;
    /**
     * Space-separated NetBIOS names from the latest lookup, keeping its previous value when a
     * lookup yields no names.
     */
    public String serverNames;
    private SelectionListener listener;
    
    // SMB client settings
    static {
        // These jcifs settings are global and are set once when the class loads, before any
        // lookup, with timeouts in milliseconds.
        jcifs.Config.setProperty("jcifs.smb.client.soTimeout", "15000");
        jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "20000");
        jcifs.Config.setProperty("jcifs.smb.client.disablePlainTextPasswords", "true");
        jcifs.Config.setProperty("jcifs.smb.client.attrExpirationPeriod", "0");
        jcifs.Config.setProperty("jcifs.smb.client.listSize", "1200");
        jcifs.Config.setProperty("jcifs.smb.client.listCount", "15");
    }
    
    public SmbServerUpdateTask(final FileEntry fileObject, final SelectionListener selectionListener, final AndroXplorerApp androXplorerApp) {
        this.server = (SmbServer)fileObject;
        this.listener = selectionListener;
        this.app = androXplorerApp;
    }
    
    /**
     * Returns false when there is no background context, Wi-Fi is off, the lookup returns null or
     * the host is unknown. Other exceptions are not caught here.
     */
    protected Boolean updateServerRecords(final Void... params) {
        final String serverId = this.server.getIp();
        try {
            final AndroXplorerHomeActivity activity = (AndroXplorerHomeActivity)this.app.getBackgroundContext();
            if (activity == null) {
                return false;
            }
            final WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                return false;
            }
            final jcifs.netbios.NbtAddress[] nodes = jcifs.netbios.NbtAddress.getAllByAddress(serverId);
            if (nodes == null) {
                return false;
            }
            final String[] names = new String[nodes.length];
            for (int i = 0; i < names.length; ++i) {
                names[i] = nodes[i].getHostName();
            }
            String cachedNames = "";
            // Each name is appended after a space only if it does not already occur as a substring
            // of the names so far. So NAS, WORKGROUP, NAS gives " NAS WORKGROUP", with a leading
            // space.
            for (int i = 0; i < names.length; ++i) {
                if (cachedNames.indexOf(names[i]) == -1) {
                    cachedNames = String.valueOf(cachedNames) + " " + names[i];
                }
            }
            if (cachedNames.length() > 0) {
                this.serverNames = cachedNames;
            }
            server.setName(serverNames);
            final ContentResolver contentResolver = this.app.getContentResolver();
            // The row is addressed by appending the server's IP to the provider URI, and every
            // server field is written back along with the current time.
            final Uri uri = Uri.withAppendedPath(ServerColumns.contentUri,
                    serverId);
            final ContentValues values = new ContentValues();
            values.put("server__id",serverId);
            values.put("server_anonymous",server.isAnonymous());
            values.put("server_path",server.getPath());
            values.put("server_lastupdatetime",TimeUtils.currentTime());
            values.put("server_name",server.getName());
            values.put("server_password",server.getPassword());
            values.put("server_user_name",server.getUserName());
            values.put("server_domain",server.getDomain());
            contentResolver.update(uri, values, null, null);
        }
        catch (UnknownHostException e2) {
            return false;
        }
        return true;
    }
    
    @Override
    protected Boolean doInBackground(final Void... params) {
        return updateServerRecords(params);
    }
    
    protected void notifyResult(final Boolean aBoolean) {
        // The listener is told about the server even when the result is false.
        if (this.server != null) {
            this.listener.onSelectionChanged(this.server, aBoolean);
        }
    }
    
    @Override
    protected void onPostExecute(final Boolean result) {
        notifyResult(result);
    }
}
