/*
 * Wraps a worker as a FutureTask that completes with the given result. getWorker keeps the wrapped
 * worker reachable for ordering and cancelling.
 */
package com.calnera.api.download;

import java.util.concurrent.FutureTask;

/**
 * The pool's handle on one DownloadWorker, so the queue can order it and cancel(true) can stop it.
 */
final class WorkerTask extends FutureTask {
	private final DownloadWorker worker;

	WorkerTask(DownloadWorker worker, Object result) {
		super(worker, result);
		this.worker = worker;
	}

	DownloadWorker getWorker() {
		return worker;
	}
}
