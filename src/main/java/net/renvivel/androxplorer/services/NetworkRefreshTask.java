/*
 * Runnable that scans one host range for AXNetworkServerService, keeping the context, broadcast
 * address and thread id given at construction.
 */
package net.renvivel.androxplorer.services;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class NetworkRefreshTask implements Runnable {

	private final Context ctx;
	private final String broadcastAddress;
	private final int threadId;

	NetworkRefreshTask(Context ctx, String broadcastAddress, int threadId) {
		this.ctx = ctx;
		this.broadcastAddress = broadcastAddress;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		// The thread's reference is looked up in threadMap when the task runs, not when it is
		// built.
		AXNetworkServerService.scanHostRange(ctx, broadcastAddress, threadId,
				(AtomicReference) AXNetworkServerService.threadMap.get(threadId));
	}
}
