package net.renvivel.androxplorer.services;

/**
 * Thread that can be asked to stop; the work checks isStopRequested between steps.
 */
abstract class ManagedThread extends Thread {

	private volatile boolean stopRequested = false;

	public void cancel() {
		stopRequested = true;
		interrupt();
	}

	public boolean isStopRequested() {
		return stopRequested;
	}
}
