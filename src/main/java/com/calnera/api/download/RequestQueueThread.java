/*
 * Runs one background loop that drains DownloadManager.queue. Registering and cancelling therefore
 * happen on this single thread, one entry at a time, in the order the queue hands them out. Each
 * entry is passed back to the manager's own methods, so this thread holds no state beyond the
 * manager reference.
 */
package com.calnera.api.download;

/**
 * Takes entries from the manager's queue for as long as the process lives: a task entry is
 * registered as pending, any other entry cancels that listener's entries, for one request or for
 * all.
 */
final class RequestQueueThread extends Thread {
	private final DownloadManager manager;

	RequestQueueThread(DownloadManager manager) {
		super("RequestQueue");
		// As a daemon thread, the endless loop does not keep the process alive on its own.
		setDaemon(true);
		this.manager = manager;
	}

	public void run() {
		while (true) {
			QueueEntry entry;
			try {
				entry = (QueueEntry) manager.queue.take();
			} catch (InterruptedException e) {
				// An interrupted take is retried rather than ending the loop.
				continue;
			}
			if (entry.isTask) {
				manager.addPending(entry.task);
			} else if (entry.request != null) {
				manager.cancelRequest(entry.type, entry.request, entry.listener, entry.onMainThread);
			} else {
				manager.cancelRequests(entry.type, entry.listener, entry.onMainThread);
			}
		}
	}
}
