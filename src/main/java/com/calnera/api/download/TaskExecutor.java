/*
 * Holds one shared pool for download work. Callers only hand tasks to execute. The pool's priority
 * queue, ordered by RunnableComparator, then decides which waiting task runs next, while up to
 * four run at once.
 */
package com.calnera.api.download;

import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs WorkerTasks on a pool of CacheThreadFactory threads. Waiting tasks are ordered by
 * PRIORITIES of their request's DataFormat, smaller first; the null key, for queue entries without
 * a request (cancels), comes after every format.
 */
final class TaskExecutor {
	static final HashMap PRIORITIES = new HashMap();
	private static final int POOL_SIZE = 4;
	private static final ThreadPoolExecutor POOL;

	static {
		PRIORITIES.put(DataFormat.xml, Integer.valueOf(1));
		PRIORITIES.put(DataFormat.raw, Integer.valueOf(2));
		PRIORITIES.put(null, Integer.valueOf(3));
		// Core and maximum size are both POOL_SIZE, so the pool never grows past four threads. 10
		// is only the queue's initial capacity, and the priority queue grows beyond it as tasks
		// arrive.
		POOL = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
				new PriorityBlockingQueue(10, new RunnableComparator()), new CacheThreadFactory());
	}

	private TaskExecutor() {
	}

	static void execute(Runnable task) {
		POOL.execute(task);
	}
}
