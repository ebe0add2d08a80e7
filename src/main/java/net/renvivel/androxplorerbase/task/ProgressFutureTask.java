/*
 * Runs a ProgressTask's callable as a FutureTask and, once it ends or is cancelled, hands the
 * outcome back to that task through postResultIfNotInvoked.
 */
package net.renvivel.androxplorerbase.task;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class ProgressFutureTask extends FutureTask {
	final ProgressTask task;

	ProgressFutureTask(final ProgressTask task, final Callable callable) {
		super(callable);
		this.task = task;
	}

	@Override
	protected void done() {
		try {
			// done() runs only after the future is complete, so get() returns at once with the
			// value or throws what ended it.
			final Object result = this.get();
			task.postResultIfNotInvoked(result);
		} catch (InterruptedException e) {
			Log.w("AXProgressTask", e);
		} catch (ExecutionException e) {
			// A failure inside the callable is rethrown unchecked, with its own exception as the
			// cause.
			throw new RuntimeException(
					"An error occured while executing doInBackground()",
					e.getCause());
		} catch (CancellationException e) {
			// get() throws on cancellation, so null is posted, and only if call() never started.
			task.postResultIfNotInvoked(null);
		} catch (final Throwable t) {
			throw new RuntimeException(
					"An error occured while executing doInBackground()", t);
		}
	}
}
