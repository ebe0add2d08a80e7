/*
 * Reacts to supplicant connection changes: on connect it waits for Wi-Fi to be enabled and then
 * starts a split scan if the panel is visible; on disconnect it resets the home workspace.
 */
package net.renvivel.androxplorer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorerbase.util.TimeUtils;

public class AXWifiReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context ctx, Intent intent) {
    if ((ctx == null) || (!intent.getAction().equals("android.net.wifi.supplicant.CONNECTION_CHANGE"))) {
      return;
    }

    final AndroXplorerApp app = (AndroXplorerApp) ctx.getApplicationContext();
    if (app == null) {
      return;
    }

    if (intent.getBooleanExtra("connected", false)) {
      final WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
      if (wifi != null) {
        // goAsync keeps the broadcast pending after onReceive returns; the finally block finishes
        // it on every path out of the thread.
        final PendingResult result = goAsync();
        // wait up to 10 seconds for wifi to become enabled, off the main thread
        new Thread() {
          @Override
          public void run() {
            try {
              long now = TimeUtils.now();
              while (true) {
                if (wifi.isWifiEnabled()) {
                  if ((app != null) && (app.getPanelStateProvider() != null)
                          && (app.getPanelStateProvider().isPanelVisible())) {
                    AXNetworkServerService.startScanOnWifi(ctx, true, true);
                  }
                  break;
                }
                try {
                  Thread.sleep(300L);
                } catch (InterruptedException localInterruptedException) {
                }
                // The deadline is checked after each 300 ms sleep, so giving up takes slightly
                // over 10 seconds.
                if (TimeUtils.now() - now > 10000L) {
                  return;
                }
              }
            } finally {
              result.finish();
            }
          }
        }.start();
      }
      return;
    }

    AndroXplorerHomeActivity mainHomeActivity = (AndroXplorerHomeActivity) app
            .getBackgroundContext();
    if (mainHomeActivity != null) {
      mainHomeActivity.resetWorkspace();
    }
  }
}
