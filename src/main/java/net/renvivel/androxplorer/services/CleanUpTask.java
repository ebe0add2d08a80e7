/*
 * Runnable that passes itself to AXRecycleCachService.cleanExpiredCache when run.
 */
package net.renvivel.androxplorer.services;

class CleanUpTask implements Runnable {

	@Override
	public void run() {
		AXRecycleCachService.cleanExpiredCache(this);
	}
}
