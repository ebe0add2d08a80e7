/*
 * Pairs a WorkerTask with the payload posted to the result handler.
 */
package net.renvivel.androxplorerbase.task;

class TaskMessage {
	final WorkerTask task;
	final Object[] data;

	TaskMessage(final WorkerTask mTask, final Object... mData) {
		task = mTask;
		data = mData;
	}
}
