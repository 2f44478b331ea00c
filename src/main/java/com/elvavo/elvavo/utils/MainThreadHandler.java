package com.elvavo.elvavo.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The main (UI) thread: post work to it and check that code runs on it.
 */
public class MainThreadHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadHandler() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Throws IllegalStateException when called off the main thread (view and adapter work).
     */
    public static void assertMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("Must run on the main thread, not on " + Thread.currentThread().getName());
        }
    }

    /**
     * Throws IllegalStateException when called on the main thread (work that the caller runs on a
     * background scheduler, such as filtering search results).
     */
    public static void assertNotMainThread() {
        if (isMainThread()) {
            throw new IllegalStateException("Must not run on the main thread");
        }
    }

    /** Queues the task to run on the main thread. */
    public static void post(Runnable task) {
        handler.post(task);
    }
}
