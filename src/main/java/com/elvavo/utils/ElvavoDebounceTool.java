/*
 * Holds a task and hands each pushed event straight to it. Because push is synchronized,
 * operations run one at a time on the pushing thread, under the instance lock.
 */
package com.elvavo.utils;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

public class ElvavoDebounceTool<T> {

    /**
     * A task interface
     */
    public interface Operation<T> {
        public void execute(T event);
    }

    private long intervalMillis = 0;

    private boolean enabled = true;

    private T latestEvent = null;

    private long lastEventTime = 0;

    private Operation<T> operation = null;

    private AtomicBoolean pending = new AtomicBoolean(false);

    /**
     * @param task the task to run
     */
    public ElvavoDebounceTool(long intervalMillis, boolean autoFlush, Operation<T> task) {
        this.intervalMillis = intervalMillis;
        this.enabled = autoFlush;
        this.latestEvent = null;
        this.operation = task;
    }

    /**
     * A null event is rejected with NullPointerException before the operation runs. push does not
     * store the event in latestEvent.
     */
    public synchronized void push(T event) {
        Preconditions.checkNotNull(event, "Cannot push null event");
        operation.execute(event);
    }

    /**
     * Returns latestEvent as the constructor left it, since no method shown here assigns it
     * afterwards.
     */
    public T getLatestEvent() {
        return latestEvent;
    }
}
