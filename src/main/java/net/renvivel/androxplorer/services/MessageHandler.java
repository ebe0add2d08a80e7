package net.renvivel.androxplorer.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Network scan events on the main thread: 1 a server was found, 2 a host was probed, 3 a scan
 * thread ended.
 */
class MessageHandler extends Handler {

	MessageHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			AXNetworkServerService.refreshHomeView();
			break;
		case 2:
			AXNetworkServerService.notifyHomeActivity(true);
			break;
		case 3:
			AXNetworkServerService.notifyHomeActivity(AXNetworkServerService.isScanRunning());
			break;
		}
	}
}
