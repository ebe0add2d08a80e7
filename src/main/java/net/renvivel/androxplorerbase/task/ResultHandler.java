/*
 * On its Looper thread, turns message 1 into finish() with the single posted result, and message 2
 * into onProgressUpdate.
 */
package net.renvivel.androxplorerbase.task;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
	@Override
	public void handleMessage(final Message msg) {
		final TaskMessage result = (TaskMessage) msg.obj;
		switch (msg.what) {
		case 1:
			result.task.finish(result.data[0]);
			break;
		case 2:
			result.task.onProgressUpdate(result.data);
			break;
		}
	}
}
