/*
 * Base for one-shot background jobs. executeOnExecutor checks the status, runs onPreExecute on the
 * caller's thread and submits a FutureTask that wraps a ProgressCallable. The callable runs
 * doInBackground on a pool thread and posts the result to a shared static handler, which leads to
 * finish(), then onCancelled or onPostExecute, and then FINISHED. publishProgress sends values
 * through the same handler to onProgressUpdate. Callers can also overwrite the status through
 * setState while the task runs.
 */
package net.renvivel.androxplorerbase.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProgressTask<Params, Progress, Result> {
	private static final ThreadFactory threadFactory = new ProgressThreadFactory();
	private static final BlockingQueue workQueue = new LinkedBlockingQueue(10);
	/**
	 * Pool shared by all ProgressTasks: 5 core threads, then 10 queued jobs, then extra threads up
	 * to 128 that end after 1 idle second; beyond that the pool's default policy rejects the job.
	 */
	public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5,
			128, 1L, TimeUnit.SECONDS, ProgressTask.workQueue,
			ProgressTask.threadFactory);
	public static final Executor serialExecutor = new ProgressSerialExecutor();

	private static final ProgressResultHandler handler = new ProgressResultHandler();
	private static volatile Executor defaultExecutor = ProgressTask.serialExecutor;

	/**
	 * Set when the callable starts, so the future's completion path knows a result was already
	 * posted.
	 */
	final AtomicBoolean taskInvoked;
	private final FutureTask future;
	private final ParamsCallable worker;
	private volatile TaskState status;

	public ProgressTask() {
		status = TaskState.PENDING;
		taskInvoked = new AtomicBoolean();
		worker = new ProgressCallable(this);
		future = new ProgressFutureTask(this, worker);
	}

	void postResultIfNotInvoked(final Object result) {
		if (!taskInvoked.get()) {
			postResult(result);
		}
	}

	Object postResult(final Object result) {
		handler.obtainMessage(1, new ProgressMessage(this, new Object[] { result }))
				.sendToTarget();
		return result;
	}

	final void finish(final Object result) {
		if (isCancelled()) {
			onCancelled((Result) result);
		} else {
			onPostExecute((Result) result);
		}
		// Set after the callback, so it replaces any state set earlier through setState.
		status = TaskState.FINISHED;
	}

	protected abstract Result doInBackground(final Params... array);

	public final ProgressTask<Params, Progress, Result> executeOnExecutor(final Executor executor,
			final Params... params) {
		// A status that is not PENDING, RUNNING or FINISHED, such as one set through setState,
		// falls through the switch and the task is started.
		if (status != TaskState.PENDING) {
			switch (this.status) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed (a task can be executed only once)");
			}
		}
		this.status = TaskState.RUNNING;
		onPreExecute();
		// Params must be stored before the executor gets the future, because the callable may
		// start at once on another thread.
		worker.params = params;
		executor.execute(future);
		return this;
	}

	public final boolean cancel(final boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	public final ProgressTask<Params, Progress, Result> execute(final Params... params) {
		return executeOnExecutor(defaultExecutor, params);
	}

	protected final void publishProgress(final Progress... values) {
		if (!isCancelled()) {
			handler.obtainMessage(2,
					new ProgressMessage(this, values)).sendToTarget();
		}
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(final Result result) {
	}

	protected void onCancelled(final Result result) {
		this.onCancelled();
	}

	protected void onCancelled() {
	}

	protected void onProgressUpdate(final Progress... values) {
	}

	public final boolean isCancelled() {
		return future.isCancelled();
	}

	public TaskState getState() {
		return status;
	}

	/**
	 * Lets a running task report the finer states (waiting on an overwrite answer, shutting
	 * down) that the progress screens show.
	 */
	public void setState(final TaskState state) {
		status = state;
	}
}
