package com.elvavo.elvavo.utils.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implements Callable so the task can be submitted to an executor. call simply runs loadHolder.
 */
abstract class ImageHolderTask implements Callable {
    private Set<Callback> callbacks;

    @Override
    public Object call() throws Exception {
        return loadHolder();
    }
    
    /**
     * Null callbacks are dropped. Because callbacks are kept in a HashSet, adding the same
     * callback twice notifies it once, in no fixed order.
     */
    void addCallback(Callback callback) {
        if (callback == null) {
            return; // Ignore null callback
        }

        if (callbacks == null) {
            callbacks = new HashSet<>(1);
        }
        callbacks.add(callback);
    }

    /**
     * Synchronously creates the image holder and notifies callbacks, which are then cleared.
     *
     * @return Holder for the task.
     */
    public ImageHolderFactory.Holder loadHolder() throws Exception {
        ImageHolderFactory.Holder holder = createHolder();

        // Notify callbacks
        if (callbacks != null) {
            // Callbacks run synchronously on the thread calling loadHolder. They are cleared
            // afterwards, so a later load notifies only callbacks added since.
            for (Callback callback : callbacks) {
                callback.onHolderReady(holder);
            }
            callbacks.clear();
        }
        return holder;
    }

    /**
     * Returns a placeholder drawable.
     *
     * @return Placeholder drawable or <code>null</code>.
     */
    public Drawable getPlaceholder() {
        return null;
    }

    /**
     * Creates the holder for this task.
     *
     * @return The holder for the view to be set.
     */
    protected abstract ImageHolderFactory.Holder createHolder();

    /**
     * Create placeholder drawable using the given Context and return it.
     *
     * @param context A Context.
     * @return Placeholder drawable or <code>null</code>.
     */
    protected abstract Drawable createPlaceholder(Context context);

    /**
     * Called from loadHolder on whichever thread runs the task.
     */
    interface Callback {
        void onHolderReady(ImageHolderFactory.Holder newHolder);
    }
}
