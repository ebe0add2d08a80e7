/*
 * Names each pool thread "AXWorkerTask #n", with n counting up from 1; the atomic counter keeps
 * names distinct when the pool creates threads concurrently.
 */
package net.renvivel.androxplorerbase.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class WorkerThreadFactory implements ThreadFactory {
	private final AtomicInteger mCount;

	WorkerThreadFactory() {
		mCount = new AtomicInteger(1);
	}

	@Override
	public Thread newThread(final Runnable r) {
		return new Thread(r, "AXWorkerTask #" + mCount.getAndIncrement());
	}
}
