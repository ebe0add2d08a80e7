package net.renvivel.androxplorerbase.task;

/**
 * State of a ProgressTask. PENDING, RUNNING and FINISHED follow TaskStatus; a running file task
 * may also wait for an overwrite answer or be shutting down.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	WAIT_OVERWRITE,
	SHUTTING_DOWN,
	FINISHED;
}
