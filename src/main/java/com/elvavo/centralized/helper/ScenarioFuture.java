/*
 * Implements Future around a cancel flag: cancel sets the flag and always reports success, and
 * isCancelled reads it back. Both get overloads pass straight to the matching awaitResult overload
 * and return what it returns.
 */
package com.elvavo.centralized.helper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ScenarioFuture implements Future {
    /**
     * Volatile, so a cancel made on one thread is seen by isCancelled on another without locking.
     */
    private volatile boolean cancelled;

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return awaitResult();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return awaitResult(timeout, unit);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Only records the request; nothing is interrupted, so mayInterruptIfRunning has no
        // effect.
        cancelled = true;
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        throw new UnsupportedOperationException();
    }

    public Void awaitResult() {
        throw new UnsupportedOperationException();
    }

    public Void awaitResult(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

}
