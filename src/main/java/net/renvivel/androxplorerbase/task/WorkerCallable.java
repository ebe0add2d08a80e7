/*
 * Runs a WorkerTask's doInBackground at urgent-display thread priority, marking the task invoked
 * first so that only this call posts the result.
 */
package net.renvivel.androxplorerbase.task;

import android.os.Process;

class WorkerCallable extends ParamsCallable {
	final WorkerTask task;

	WorkerCallable(final WorkerTask task) {
		this.task = task;
	}

	@Override
	public Object call() {
		task.taskInvoked.set(true);

		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
		return task.postResult(task.doInBackground(params));
	}
}
