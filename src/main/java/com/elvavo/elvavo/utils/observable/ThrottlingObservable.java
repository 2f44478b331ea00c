package com.elvavo.elvavo.utils.observable;

import java.util.Observable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * An Observable that tells its observers at most once per interval. setValue only records the
 * latest value; a tick on the given executor, every interval once started, passes a value set
 * since the last tick to the observers (on the executor's thread). Ticks without a new value tell
 * no one.
 */
public class ThrottlingObservable<T> extends Observable {

    private final long intervalMillis;
    private final ScheduledExecutorService executor;

    private T value;
    private boolean pending;
    private ScheduledFuture<?> ticks;

    public ThrottlingObservable(long intervalMillis, ScheduledExecutorService executor) {
        this.intervalMillis = intervalMillis;
        this.executor = executor;
    }

    /**
     * Starts the ticks. A second call while running does nothing.
     */
    public synchronized void start() {
        if (ticks != null) {
            return;
        }
        ticks = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void setValue(T value) {
        this.value = value;
        this.pending = true;
    }

    /**
     * Stops the ticks and drops a value not yet passed on.
     */
    public synchronized void reset() {
        if (ticks != null) {
            ticks.cancel(false);
            ticks = null;
        }
        pending = false;
        value = null;
    }

    final void tick() {
        T toSend;
        synchronized (this) {
            if (!pending) {
                return;
            }
            pending = false;
            toSend = value;
        }
        setChanged();
        notifyObservers(toSend);
    }
}
