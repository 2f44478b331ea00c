/*
 * A process-wide event bus: code posts RxEvent objects to one shared PublishSubject, and
 * subscribers pick events out with ofType.
 */
package com.elvavo.elvavo.events;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

public class RxEventBus {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built bus.
     */
    private static volatile RxEventBus instance = null;

    /**
     * Subscribers see only events posted after they subscribe; earlier events are not replayed.
     */
    private PublishSubject<RxEvent> subject = PublishSubject.create();

    public static RxEventBus getInstance() {
        if (instance == null) {
            synchronized (RxEventBus.class) {
                if (instance == null) {
                    instance = new RxEventBus();
                }
            }
        }
        return instance;
    }

    public void post(final RxEvent event) {
        subject.onNext(event);
    }

    @SuppressWarnings("unchecked")
    public <T extends RxEvent> Observable<T> ofType(final Class<T> eventClass) {
        // matches the exact class or a direct subclass of it
        return subject.filter(new Predicate<Object>() {
            @Override
            public boolean test(Object event) {
                Class<?> actualClass = event.getClass();
                // For example, ofType(AbsShareEvent.class) receives ShareGfyEvent, but
                // ofType(RxEvent.class) does not, since ShareGfyEvent's superclass is
                // AbsShareEvent.
                return actualClass.equals(eventClass) || actualClass.getSuperclass().equals(eventClass);
            }
        }).map(new Function<Object, T>() {
            @Override
            public T apply(Object event) throws Exception {
                return toRxEvent(event);
            }

            private T toRxEvent(Object event) {
                // An unchecked cast; the filter has already let through only eventClass or its
                // direct subclasses.
                return (T) event;
            }
        });
    }
}
