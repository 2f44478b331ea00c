/*
 * Unbounded thread pool for short background tasks; each finished task is passed to
 * ElvavoServiceExecutor for failure logging.
 */
package com.elvavo.utils;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class CachedThreadPoolExecutor extends ThreadPoolExecutor {

    protected CachedThreadPoolExecutor(ThreadFactory threadFactory) {
        // No core threads and a SynchronousQueue: each task needs a free thread or a new one, and
        // idle threads exit after 60 seconds.
        super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                threadFactory);
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        ElvavoServiceExecutor.logTaskException(r, t);
    }
}
