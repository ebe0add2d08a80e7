/*
 * Wraps a job so the executor schedules the next one even when this job throws, which keeps the
 * serial queue moving.
 */
package net.renvivel.androxplorerbase.task;

class SerialRunnable implements Runnable {
	final SerialExecutor executor;
	private final Runnable runnable;

	SerialRunnable(final SerialExecutor executor, final Runnable runnable) {
		this.executor = executor;
		this.runnable = runnable;
	}

	@Override
	public void run() {
		try {
			runnable.run();
		} finally {
			executor.scheduleNext();
		}
	}
}
