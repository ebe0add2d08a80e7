/*
 * Callable base that carries the argument array a task stores before submitting it.
 */
package net.renvivel.androxplorerbase.task;

import java.util.concurrent.Callable;

abstract class ParamsCallable implements Callable {
	Object[] params;
}
