/*
 * Runnable that runs AXAppsCacheService.scanApps with the context given at construction.
 */
package net.renvivel.androxplorer.services;

import android.content.Context;

class ScanTask implements Runnable {

	private final Context ctx;

	ScanTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void run() {
		AXAppsCacheService.scanApps(ctx);
	}
}
