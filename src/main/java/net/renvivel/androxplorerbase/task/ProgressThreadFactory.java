/*
 * Names each pool thread "AXProgressTask #n", with n counting up from 1; the atomic counter keeps
 * names distinct when threads are created concurrently.
 */
package net.renvivel.androxplorerbase.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class ProgressThreadFactory implements ThreadFactory {
	private final AtomicInteger mCount;

	ProgressThreadFactory() {
		mCount = new AtomicInteger(1);
	}

	@Override
	public Thread newThread(final Runnable r) {
		return new Thread(r, "AXProgressTask #" + mCount.getAndIncrement());
	}
}
