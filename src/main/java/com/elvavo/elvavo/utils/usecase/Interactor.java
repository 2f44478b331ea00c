package com.elvavo.elvavo.utils.usecase;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A use case: start(input) runs execute(input) on the background scheduler; execute reports to
 * the view through post, which runs on the main scheduler and only while a view is set (setView
 * with null detaches it, after which posts are dropped). When execute returns, the complete
 * listener (if any) hears of it on the main scheduler.
 *
 * @param <V> the view told about progress and results
 * @param <M> the model the use case reads and changes
 * @param <I> the input of one run
 */
public abstract class Interactor<V, M, I> {

    /**
     * Where the work and the view updates run.
     */
    public interface Schedulers {
        void runInBackground(Runnable work);

        void runOnMain(Runnable update);
    }

    public interface OnCompleteListener<I> {
        void onComplete(Interactor<?, ?, I> interactor, I input);
    }

    protected final M model;
    private final Schedulers schedulers;
    private volatile V view;
    private OnCompleteListener<I> onCompleteListener;
    private final AtomicBoolean running = new AtomicBoolean(false);

    protected Interactor(V view, M model, Schedulers schedulers) {
        this.view = view;
        this.model = model;
        this.schedulers = schedulers;
    }

    /**
     * The work of one run, on the background scheduler.
     */
    protected abstract void execute(I input);

    public void start(final I input) {
        running.set(true);
        schedulers.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    execute(input);
                } finally {
                    running.set(false);
                    schedulers.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (onCompleteListener != null) {
                                onCompleteListener.onComplete(Interactor.this, input);
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean isRunning() {
        return running.get();
    }

    public V getView() {
        return view;
    }

    public void setView(V view) {
        this.view = view;
    }

    public void setOnCompleteListener(OnCompleteListener<I> listener) {
        this.onCompleteListener = listener;
    }

    /**
     * Runs the update on the main scheduler, unless the view has been detached by then.
     */
    protected void post(final Runnable update) {
        schedulers.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    update.run();
                }
            }
        });
    }
}
