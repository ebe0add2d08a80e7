/*
 * Runs queued jobs one at a time, in submission order, on WorkerTask's pool. Each job is wrapped
 * so that its end schedules the next, and a new job starts at once only while active is null.
 */
package net.renvivel.androxplorerbase.task;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

class SerialExecutor implements Executor {
	final ArrayDeque<Runnable> tasks;
	Runnable active;

	SerialExecutor() {
		tasks = new ArrayDeque<Runnable>();
	}

	protected synchronized void scheduleNext() {
		if ((active = (Runnable) tasks.poll()) != null) {
			WorkerTask.threadPoolExecutor.execute(active);
		}
	}

	@Override
	public synchronized void execute(final Runnable r) {
		tasks.offer(new SerialRunnable(this, r));
		if (active == null) {
			scheduleNext();
		}
	}
}
