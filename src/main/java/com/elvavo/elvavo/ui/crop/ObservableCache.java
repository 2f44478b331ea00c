/*
 * Keeps at most one Observable per string key, so later callers attach to the same work instead of
 * starting it again. The first subscribeOrCreate for a key builds the source through the factory
 * and caches it, and later calls with that key replay its items. With oneTime false the entry
 * disappears once the source ends; with oneTime true it stays until remove is called.
 */
package com.elvavo.elvavo.ui.crop;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func0;

public class ObservableCache {

    private Map<String, Observable<?>> observables = new ConcurrentHashMap<>();

    /**
     * Never creates anything: it attaches only if the key is already cached.
     */
    public <T> Subscription subscribe(String key, Observer<T> subscriber, boolean oneTime) {
        return subscribeOrCreate(key, null, subscriber, oneTime);
    }

    @SuppressWarnings("unchecked")
    public <T> Subscription subscribeOrCreate(final String key, Func0<Observable<T>> observable, Observer<T> subscriber, boolean oneTime) {
        Observable<T> o = (Observable<T>) observables.get(key);
        if (o == null && observable != null) {

            // cache() shares one run of the source and replays its result to late subscribers.
            o = observable.call().cache();
            observables.put(key, o);

            if (!oneTime) {
                // drop the cached entry once the source terminates
                o.subscribe(new Observer<T>() {

                    @Override
                    public void onCompleted() {
                        remove(key);
                    }

                    @Override
                    public void onError(Throwable e) {
                        remove(key);
                    }

                    @Override
                    public void onNext(T t) {
                        // no-op
                    }
                });
            }

            // With no subscriber, a throwaway subscription still starts the source, so the work
            // begins now.
            if (subscriber == null) {
                o.subscribe().unsubscribe();
            }
        }
        // Returns null when there is no subscriber, or when the key is absent and no factory was
        // given.
        return o != null && subscriber != null ? o.subscribe(subscriber) : null;
    }

    public boolean contains(String key) {
        return observables.containsKey(key);
    }

    public boolean remove(String key) {
        return observables.remove(key) != null;
    }
}
