/*
 * Runnable wrapper that calls AXMediaScanService.processQueue on whichever thread runs it.
 */
package net.renvivel.androxplorer.services;

class MediaScanTask implements Runnable {

	@Override
	public void run() {
		AXMediaScanService.processQueue();
	}
}
