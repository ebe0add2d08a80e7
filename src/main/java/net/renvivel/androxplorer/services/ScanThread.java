package net.renvivel.androxplorer.services;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Worker thread of a service: runs its task, then clears the reference if it still names it; it can be asked to stop.
 */
class ScanThread extends ManagedThread {

	private final AtomicReference ref;
	private final Runnable task;

	ScanThread(AtomicReference ref, Runnable task) {
		this.ref = ref;
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.run();
		} finally {
			ref.compareAndSet(this, null);
		}
	}
}
