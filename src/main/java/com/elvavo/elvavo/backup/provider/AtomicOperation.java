/*
 * Cancellation flag in an AtomicBoolean, so cancel() on one thread is seen by isCancelled() on
 * another.
 */
package com.elvavo.elvavo.backup.provider;

import java.util.concurrent.atomic.AtomicBoolean;

public class AtomicOperation implements ICancelable {
    private final AtomicBoolean cancelled = new AtomicBoolean();

    @Override
    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }
}
