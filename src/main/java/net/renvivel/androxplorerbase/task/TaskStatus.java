/*
 * Lifecycle of a WorkerTask; only a PENDING task can be executed.
 */
package net.renvivel.androxplorerbase.task;

public enum TaskStatus {
	PENDING,
	RUNNING,
	FINISHED;
}
