package net.renvivel.androxplorer.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings the end of a directory scan to the main thread.
 */
class ScanHandler extends Handler {

	ScanHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1)
			AXDirectoryCacheService.refreshHomeActivity();
	}
}
