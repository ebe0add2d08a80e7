/*
 * Runs a ProgressTask's background work at background thread priority, marking the task invoked
 * first so that only this call posts the result.
 */
package net.renvivel.androxplorerbase.task;

import android.os.Process;

class ProgressCallable extends ParamsCallable {
	final ProgressTask task;

	ProgressCallable(final ProgressTask task) {
		this.task = task;
	}

	@Override
	public Object call() {
		task.taskInvoked.set(true);

		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		return task.postResult(task.doInBackground(params));
	}
}
