/*
 * Runnable that keeps the context, action code, path and extra string given at construction and
 * passes them unchanged to AXDirectoryCacheService.scanRoots.
 */
package net.renvivel.androxplorer.services;

import android.content.Context;

class RefreshTask implements Runnable {

	private final Context ctx;
	private final int action;
	private final String path;
	private final String extra;

	RefreshTask(Context ctx, int action, String path, String extra) {
		this.ctx = ctx;
		this.action = action;
		this.path = path;
		this.extra = extra;
	}

	@Override
	public void run() {
		AXDirectoryCacheService.scanRoots(ctx, action, path, extra);
	}
}
