/*
 * Creates threads whose names end in a counter that starts at 1, so successive threads are named
 * #1, #2, #3.
 */
package com.calnera.api.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class CacheThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "CacheTask #" + counter.getAndIncrement());
    }
}
