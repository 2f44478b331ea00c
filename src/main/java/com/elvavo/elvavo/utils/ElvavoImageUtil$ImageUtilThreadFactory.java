/*
 * Builds the executor's worker threads. Each thread is placed in the security manager's thread
 * group if one exists, or else in the creating thread's group. Threads are named with the log tag
 * plus a running counter and forced to be non-daemon with normal priority.
 */
package com.elvavo.elvavo.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class ElvavoImageUtil$ImageUtilThreadFactory implements ThreadFactory {

    final ElvavoImageUtil util;
    private final AtomicInteger poolNumber;
    private final AtomicInteger threadNumber;
    private final ThreadGroup group;
    private final String namePrefix;

    ElvavoImageUtil$ImageUtilThreadFactory(ElvavoImageUtil util) {
        this.util = util;

        poolNumber = new AtomicInteger(1);
        threadNumber = new AtomicInteger(1);


        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        // poolNumber belongs to each factory and is read once, so names run
        // "ElvavoImageUtil-1-thread-1", "-thread-2", and so on.
        namePrefix = ElvavoImageUtil.getLogTag() + "-" +
                poolNumber.getAndIncrement() +
                "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 tells the VM to use its default.
        Thread t = new Thread(group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0);
        // New threads inherit daemon status and priority from the thread that creates them. These
        // checks undo that inheritance.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }

        return t;
    }
}
