/*
 * One item of DownloadManager.queue: task entries carry a PendingRequest, while other entries hold
 * type, request, listener and flag directly.
 */
package com.calnera.api.download;

class QueueEntry {
	final boolean isTask;
	int type;
	DownloadRequest request;
	DownloadListener listener;
	boolean onMainThread;
	PendingRequest task;
	final DownloadManager manager;

	QueueEntry(DownloadManager manager, boolean isTask) {
		this.manager = manager;
		this.isTask = isTask;
	}
}
