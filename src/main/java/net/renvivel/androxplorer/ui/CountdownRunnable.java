/*
 * Drives the overwrite dialog's two-minute countdown. Each run shows the time left and reposts
 * itself every 300 ms until more than 120000 ms have passed since owner.startTime, then it stops
 * the countdown and expires the dialog.
 */
package net.renvivel.androxplorer.ui;

import android.os.SystemClock;

class CountdownRunnable implements Runnable {

	final OverwriteFragment owner;

	CountdownRunnable(OverwriteFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		long startTime = owner.startTime;
		long countdownTime = SystemClock.uptimeMillis() - startTime;

		owner.updateCountdown(countdownTime);

		if (countdownTime > 120000L) {
			owner.stopCountdown();
			owner.onCountdownExpired();
		} else {
			owner.handler.postDelayed(owner.countdownTask, 300);
		}
	}
}
