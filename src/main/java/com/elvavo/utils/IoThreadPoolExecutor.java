/*
 * Thread pool for I/O tasks that keeps waiting work in an unbounded FIFO queue and passes each
 * finished task to ElvavoServiceExecutor for failure logging.
 */
package com.elvavo.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class IoThreadPoolExecutor extends ThreadPoolExecutor {

    protected IoThreadPoolExecutor(ThreadFactory threadFactory) {
        // The maximum is the processor count plus one, and at least two; with zero core threads,
        // idle workers exit after 60 seconds.
        super(0, Math.max(2, Runtime.getRuntime().availableProcessors() + 1), 60, TimeUnit
                .SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        ElvavoServiceExecutor.logTaskException(r, t);
    }
}
