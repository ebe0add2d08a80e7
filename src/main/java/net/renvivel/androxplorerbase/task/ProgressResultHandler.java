package net.renvivel.androxplorerbase.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers ProgressTask results and progress on the main thread, whichever thread first loads
 * ProgressTask.
 */
class ProgressResultHandler extends Handler {

	ProgressResultHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(final Message msg) {
		final ProgressMessage result = (ProgressMessage) msg.obj;
		// Code 1 carries a result to finish() and code 2 carries progress.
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
