/*
 * Shuts the listener's server after 100 seconds with no recorded activity, checking each time its
 * wait on the listener's monitor ends.
 */
package net.renvivel.androxplorer.services;

class IdleWatchdog implements Runnable {

	final ServerListenThread listener;
	
	IdleWatchdog(ServerListenThread serverListenThread) {
		listener = serverListenThread;
	}

	@Override
	public void run() {
		
		while (true) {
			try {
				synchronized (listener) {

					// wait releases the listener's monitor, so closeServer and updateActivity,
					// which lock the same object, can run meanwhile.
					listener.wait(100000L);

					// close the server after 100 seconds without activity
					if ((System.currentTimeMillis() - 100000L) > listener.lastActivityTime) {
						listener.closeServer();
						return;
					}
				}
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop goes on waiting.
				e.printStackTrace();
			}
		}
	}

}
