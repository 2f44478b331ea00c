package com.elvavo.elvavo.utils.task;

/**
 * One asynchronous request run by a {@link TaskExecutor}. run() starts the request; the request's
 * callback calls finish() when the answer is in. A task that is neither finished nor cancelled
 * when its timeout passes gets onTimeout().
 */
public abstract class Task implements Runnable {

    /** Default time a task may take before onTimeout(), in milliseconds. */
    public static final long DEFAULT_TIMEOUT_MS = 30_000L;

    private volatile boolean finished;
    private volatile boolean cancelled;
    private TaskExecutor executor;

    void attach(TaskExecutor executor) {
        this.executor = executor;
    }

    public long getTimeout() {
        return DEFAULT_TIMEOUT_MS;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Marks the task done; the executor forgets it. Later calls do nothing.
     */
    protected void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (executor != null) {
            executor.onTaskFinished(this);
        }
    }

    /**
     * Cancels the task: it no longer reports (release() drops its callback) and it is finished.
     */
    public void cancel() {
        if (cancelled || finished) {
            return;
        }
        cancelled = true;
        release();
        finish();
    }

    /**
     * Called when the task took longer than getTimeout(). The default gives up on the request;
     * subclasses report the timeout before or after calling super.
     */
    protected void onTimeout() {
        cancelled = true;
        finish();
    }

    /**
     * Drops the task's callback, so a late answer reaches no one.
     */
    protected void release() {
    }
}
