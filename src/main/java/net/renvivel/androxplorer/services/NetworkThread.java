package net.renvivel.androxplorer.services;

import java.util.concurrent.atomic.AtomicReference;

class NetworkThread extends ManagedThread {

	private final AtomicReference ref;
	private final Runnable task;

	NetworkThread(AtomicReference ref, Runnable task) {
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
