/*
 * Base for one-shot background jobs run through a FutureTask. executeOnExecutor moves the status
 * from PENDING to RUNNING, runs onPreExecute on the caller's thread and submits the future.
 * WorkerCallable runs doInBackground on a pool thread and posts the result as message 1;
 * publishProgress posts message 2. ResultHandler turns these into finish() and onProgressUpdate,
 * and finish picks onCancelled or onPostExecute and then sets FINISHED. The handler is built
 * during static initialization with Handler's no-argument constructor, so it binds to the Looper
 * of the thread that first loads this class.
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

public abstract class WorkerTask<Params, Progress, Result> {
	private static final ThreadFactory threadFactory = new WorkerThreadFactory();
	private static final BlockingQueue workQueue = new LinkedBlockingQueue(10);
	public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5,
			128, 1L, TimeUnit.SECONDS, WorkerTask.workQueue,
			WorkerTask.threadFactory);
	public static final Executor serialExecutor = new SerialExecutor();

	private static final ResultHandler handler = new ResultHandler();
	/**
	 * execute() uses this, so tasks started through execute run one after another in submission
	 * order.
	 */
	private static volatile Executor defaultExecutor = WorkerTask.serialExecutor;

	final AtomicBoolean taskInvoked;
	private final FutureTask future;
	private final ParamsCallable worker;
	private volatile TaskStatus status;

	public WorkerTask() {
		status = TaskStatus.PENDING;
		taskInvoked = new AtomicBoolean();
		worker = new WorkerCallable(this);
		future = new WorkerFutureTask(this, worker);
	}

	/**
	 * Posts only when the callable never started. Otherwise the callable has already posted its
	 * own result, so finish runs once.
	 */
	void postResultIfNotInvoked(final Object result) {
		if (!taskInvoked.get()) {
			postResult(result);
		}
	}

	Object postResult(final Object result) {
		handler.obtainMessage(1, new TaskMessage(this, new Object[] { result }))
				.sendToTarget();
		return result;
	}

	final void finish(final Object result) {
		if (isCancelled()) {
			onCancelled((Result) result);
		} else {
			onPostExecute((Result) result);
		}
		status = TaskStatus.FINISHED;
	}

	protected abstract Result doInBackground(final Params... array);

	public final WorkerTask<Params, Progress, Result> executeOnExecutor(final Executor executor,
			final Params... params) {
		if (status != TaskStatus.PENDING) {
			switch (this.status) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed (a task can be executed only once)");
			}
		}
		this.status = TaskStatus.RUNNING;
		onPreExecute();
		worker.params = params;
		executor.execute(future);
		return this;
	}

	public final boolean cancel(final boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	public final WorkerTask<Params, Progress, Result> execute(final Params... params) {
		return executeOnExecutor(defaultExecutor, params);
	}

	protected final void publishProgress(final Progress... values) {
		// Progress published after cancel is dropped, but messages already queued are still
		// delivered.
		if (!isCancelled()) {
			handler.obtainMessage(2,
					new TaskMessage(this, values)).sendToTarget();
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
}
