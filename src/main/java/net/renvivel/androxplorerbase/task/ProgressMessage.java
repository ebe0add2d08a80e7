package net.renvivel.androxplorerbase.task;

/**
 * ProgressTask's twin of TaskMessage: a task with a one-element result array or its progress
 * values.
 */
class ProgressMessage {
	final ProgressTask task;
	final Object[] data;

	ProgressMessage(final ProgressTask mTask, final Object... mData) {
		task = mTask;
		data = mData;
	}
}
