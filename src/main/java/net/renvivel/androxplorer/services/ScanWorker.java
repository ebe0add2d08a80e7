package net.renvivel.androxplorer.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings the end of an apps scan to the main thread.
 */
class ScanWorker extends Handler {

	ScanWorker() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1)
			AXAppsCacheService.refreshHome();
	}
}
