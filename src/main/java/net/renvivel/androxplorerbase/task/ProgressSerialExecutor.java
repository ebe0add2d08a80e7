package net.renvivel.androxplorerbase.task;

/**
 * SerialExecutor for ProgressTask: the same one-at-a-time chain, run on ProgressTask's own pool.
 */
class ProgressSerialExecutor extends SerialExecutor {

	@Override
	protected synchronized void scheduleNext() {
		if ((active = (Runnable) tasks.poll()) != null) {
			ProgressTask.threadPoolExecutor.execute(active);
		}
	}
}
