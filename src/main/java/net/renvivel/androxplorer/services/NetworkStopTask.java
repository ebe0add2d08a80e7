/*
 * Runnable that calls AXNetworkServerService.stopThreads with the all flag fixed at construction.
 */
package net.renvivel.androxplorer.services;

class NetworkStopTask implements Runnable {

	private final boolean all;

	NetworkStopTask(boolean all) {
		this.all = all;
	}

	@Override
	public void run() {
		AXNetworkServerService.stopThreads(all);
	}
}
