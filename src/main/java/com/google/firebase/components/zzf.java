/*
 * Routes events to handlers by event class, each handler running on its own executor. subscribe
 * stores the handler and executor in map a, and publish looks up event.a() there and dispatches.
 * Until a() is first called, published events wait in queue b. a() detaches the queue and
 * republishes its events, so later events go straight to handlers. Map a and queue b are guarded
 * by this object's monitor.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzf implements Publisher, Subscriber {
    private final Executor c;
    // Events published before the first flush; null afterwards
    private Queue<Event<?>> b = new ArrayDeque();
    // Handlers and their executors, keyed by event type
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap();

    zzf(Executor defaultExecutor) {
        this.c = defaultExecutor;
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        // The null check shares the lock with the swap in a(), so an event is either queued before
        // the swap or published directly after it.
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Dispatch runs outside the lock, and each handler is invoked through the executor it
        // subscribed with.
        for (Map.Entry<EventHandler<Object>, Executor> handlerEntry : b(event)) {
            Executor config = handlerEntry.getValue();
            config.execute(() -> ((EventHandler) handlerEntry.getKey()).handle(event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
        ConcurrentHashMap<EventHandler<Object>, Executor> allSubscribers;
        allSubscribers = this.a.get(event.a());
        if (allSubscribers == null) {
            return Collections.emptySet();
        }
        // The live entry set of a ConcurrentHashMap iterates without
        // ConcurrentModificationException if subscribe adds handlers during delivery.
        return allSubscribers.entrySet();
    }

    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // The first subscription for a type creates its handler map; subscribing the same handler
        // again replaces its executor.
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        // Uses the default executor given to the constructor.
        subscribe(type, this.c, handler);
    }

    // Delivers the events queued before the first flush
    final void a() {
        Queue<Event<?>> events = null;
        synchronized (this) {
            // Only the first call finds a queue; later calls see null and deliver nothing.
            if (this.b != null) {
                events = this.b;
                this.b = null;
            }
        }
        if (events != null) {
            Iterator it = events.iterator();
            while (it.hasNext()) {
                // b is null by now, so these events go straight to handlers in the order they were
                // queued.
                publish((Event) it.next());
            }
        }
    }
}
