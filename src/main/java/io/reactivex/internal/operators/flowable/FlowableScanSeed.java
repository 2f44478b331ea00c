/*
 * Emits the seed first, then each value the accumulator produces from the previous value and the
 * next source item. Each subscription gets its own seed from the supplier and its own
 * ScanSeedSubscriber. That subscriber queues results in a bounded queue and requests one item
 * fewer than the prefetch from upstream, because the seed already fills one slot. A single drain
 * loop, guarded by the subscriber's own AtomicInteger counter, delivers queued values as
 * downstream demand allows and asks upstream for more after every three-quarters of the prefetch.
 */
package io.reactivex.internal.operators.flowable;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiFunction;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.SimplePlainQueue;
import io.reactivex.internal.queue.SpscArrayQueue;
import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.BackpressureHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Applies an accumulator function over the source that takes an initial value and then
 * applies that value with the next source value to yield the first output value,
 * which is then combined with the second source value to yield the second output value
 * and so on. Items are prefetched from the source and replenished in batches.
 *
 * @param <T> the input value type
 * @param <R> the accumulated result type
 */
public final class FlowableScanSeed<T, R> extends AbstractFlowableWithUpstream<T, R> {

    /**
     * Accumulator applied to the running value and each source item.
     */
    BiFunction<R, ? super T, R> c;

    /**
     * Called once per subscription, so every subscriber starts from a fresh seed.
     */
    Callable<R> d;

    @Override
    protected void subscribeActual(Subscriber<? super R> s) {
        R r;
        try {
            // A null seed, or an exception from the supplier, is sent to the subscriber as an
            // error, and the source is never subscribed.
            r = ObjectHelper.requireNonNull(d.call(), "The seed supplied is null");
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            EmptySubscription.error(e, s);
            return;
        }

        source.subscribe(new ScanSeedSubscriber<>(s, c, r, bufferSize()));
    }

    public FlowableScanSeed(Flowable<T> source, Callable<R> seedSupplier, BiFunction<R, ? super T, R> accumulator) {
        super(source);
        this.c = accumulator;
        this.d = seedSupplier;
    }

    /**
     * The inherited integer counts drain requests, so that only one thread at a time runs c().
     */
    static final class ScanSeedSubscriber<T, R> extends AtomicInteger
    implements FlowableSubscriber<T>, Subscription {

        private static final long serialVersionUID = -1776795561228106469L;

        final Subscriber<? super R> a;

        final BiFunction<R, ? super T, R> b;

        /**
         * Bounded to the prefetch size; holds the seed and the results not yet delivered.
         */
        final SimplePlainQueue<R> c;

        final int e;

        // Number of consumed items after which more are requested from upstream
        final int f;

        /**
         * Outstanding downstream demand: request() adds to it and the drain subtracts what it
         * emits.
         */
        final AtomicLong d;

        Subscription j;

        /**
         * Current accumulated value, starting at the seed.
         */
        R k;

        /**
         * Set by onError or onComplete; later upstream signals are ignored.
         */
        volatile boolean h;

        /**
         * Set by cancel(); the drain clears the queue and stops when it sees it.
         */
        volatile boolean g;
        /**
         * Written before h is set, so a drain that reads h as true also sees the error.
         */
        Throwable i;

        /**
         * Items emitted since the last upstream request, kept between drain runs.
         */
        int l;

        ScanSeedSubscriber(Subscriber<? super R> actual, BiFunction<R, ? super T, R> accumulator, R seed, int prefetch) {
            this.a = actual;
            this.b = accumulator;
            this.k = seed;
            this.e = prefetch;
            // Replenish threshold at three-quarters of the prefetch; for example, a prefetch of
            // 128 gives 128 - 32 = 96.
            this.f = prefetch - (prefetch >> 2);
            SpscArrayQueue<R> q = new SpscArrayQueue<>(prefetch);
            this.c = q;
            // The seed is queued first, so it is the first value delivered once demand arrives.
            q.offer(seed);
            this.d = new AtomicLong();
        }



        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(j, s)) {
                this.j = s;
                a.onSubscribe(this);

                // One item fewer than the prefetch, because the seed already takes a queue slot;
                // with a prefetch of 128, 127 are requested, so the queue cannot overflow.
                s.request(e - 1);
            }
        }

        @Override
        public void onNext(T t) {
            if (h) {
                return;
            }

            R c = k;

            try {
                c = ObjectHelper.requireNonNull(b.apply(c, t), "The accumulator returned a null value");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // Upstream is cancelled first, then the failure goes through onError so the drain
                // delivers it.
                j.cancel();
                onError(e);
                return;
            }

            // The next item is combined with this result.
            k = c;

            this.c.offer(c);

            c();
        }

        @Override
        public void onError(Throwable t) {
            if (h) {
                // An error that arrives after termination goes to the global RxJavaPlugins handler
                // instead of the subscriber.
                RxJavaPlugins.onError(t);
                return;
            }

            i = t;
            h = true;
            c();
        }

        @Override
        public void onComplete() {
            if (h) {
                return;
            }
            this.h = true;
            c();
        }

        @Override
        public void cancel() {
            g = true;
            j.cancel();

            // If no drain is running, the queue is cleared here; otherwise the running drain sees
            // g and clears it.
            if (getAndIncrement() == 0) {
                c.clear();
            }
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                // BackpressureHelper.add caps the total at Long.MAX_VALUE, so demand cannot
                // overflow.
                BackpressureHelper.add(d, n);
                c();
            }
        }

        // Emits queued values while there is demand
        void c() {
            // If another thread is already draining, only the counter is raised, and that drain
            // loops again to pick up the new work.
            if (getAndIncrement() != 0) {
                return;
            }

            final Subscriber<? super R> a = this.a;
            final SimplePlainQueue<R> q = this.c;
            final int lim = this.f;

            int c = this.l;
            int missed = 1;

            for (;;) {

                long r = d.get();
                long e = 0L;

                while (e != r) {
                    if (g) {
                        q.clear();
                        return;
                    }

                    // The done flag is read before polling, so an empty queue after done reliably
                    // means completion.
                    boolean d = h;
                    if (d) {
                        Throwable ex = i;
                        if (ex != null) {
                            q.clear();
                            a.onError(ex);
                            return;
                        }
                    }

                    R v = q.poll();
                    boolean empty = v == null;

                    if (d && empty) {
                        a.onComplete();
                        return;
                    }

                    if (empty) {
                        break;
                    }

                    a.onNext(v);

                    e++;

                    // After each lim emitted items, lim more are requested; with a prefetch of
                    // 128, 96 more are requested after every 96 delivered.
                    if (++c == lim) {
                        c = 0;
                        this.j.request(lim);
                    }
                }

                // Handles termination when demand is used up, including zero demand, so an error,
                // or completion with an empty queue, is delivered without a further request.
                if (e == r && h) {
                    Throwable ex = i;
                    if (ex != null) {
                        q.clear();
                        a.onError(ex);
                        return;
                    }

                    if (q.isEmpty()) {
                        a.onComplete();
                        return;
                    }
                }

                if (e != 0L) {
                    BackpressureHelper.produced(d, e);
                }

                this.l = c;
                // Subtracts the passes already handled; a nonzero result means signals arrived
                // during this pass, so the loop runs again.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }
    }
}
