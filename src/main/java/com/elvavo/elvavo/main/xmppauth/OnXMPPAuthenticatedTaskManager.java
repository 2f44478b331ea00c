/*
 * Process-wide task queue held as a lazily created singleton. Callers enqueue tasks and later call
 * runAll, which drains them in insertion order on the calling thread. While it runs,
 * getCurrentTask exposes the task being executed.
 */
package com.elvavo.elvavo.main.xmppauth;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public class OnXMPPAuthenticatedTaskManager {
    private static volatile OnXMPPAuthenticatedTaskManager instance;

    private final ConcurrentLinkedQueue<OnXMPPAuthenticatedTask> tasks = new ConcurrentLinkedQueue<>();
    private final AtomicReference<OnXMPPAuthenticatedTask> currentTask = new AtomicReference<>();

    public static OnXMPPAuthenticatedTaskManager getInstance() {
        OnXMPPAuthenticatedTaskManager ins = instance;

        // Double-checked locking: the volatile field lets later calls skip the lock once the
        // instance exists.
        if (ins == null) {
            synchronized (OnXMPPAuthenticatedTaskManager.class) {
                ins = instance;

                if (ins == null) {
                    instance = ins = new OnXMPPAuthenticatedTaskManager();
                }
            }
        }

        return ins;
    }

    public void enqueue(OnXMPPAuthenticatedTask task) {
        // A sync-all task supersedes everything still pending
        if (task.getPriority() == 1) {
            // Only pending tasks are dropped; one already running inside runAll carries on.
            tasks.clear();
        }
        tasks.offer(task);
    }

    public void runAll() {
        while (!tasks.isEmpty()) {
            final OnXMPPAuthenticatedTask task = tasks.poll();
            currentTask.set(task);
            task.execute();
        }
        // Cleared after the loop, so getCurrentTask returns null once the queue has been drained.
        currentTask.set(null);
    }

    public boolean hasPending() {
        return !tasks.isEmpty();
    }

    /**
     * Return the current in-progress task
     *
     * @return a {@link OnXMPPAuthenticatedTask}, null if there is no task executing
     */
    public OnXMPPAuthenticatedTask getCurrentTask() {
        return currentTask.get();
    }
}
