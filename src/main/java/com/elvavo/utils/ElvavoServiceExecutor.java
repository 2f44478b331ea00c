/*
 * Process-wide holder for two background thread pools and a Handler on the main looper, reached
 * through static helpers. init(Context) must run first: it builds the single instance, and every
 * helper goes through getInstance, which throws until then. General work goes to the cached pool,
 * I/O work to the I/O pool, and UI work is posted to the main thread. Both pools call
 * logTaskException after each task.
 */
package com.elvavo.utils;

import android.content.Context;
import android.os.Handler;

import com.elvavo.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ElvavoServiceExecutor {

    public static final String LOG_TAG = ElvavoServiceExecutor.class.getSimpleName();

    /**
     * Volatile so that a value written by init is seen by helpers on other threads; each init call
     * replaces it with a new instance holding new pools.
     */
    private static volatile ElvavoServiceExecutor instance;

    private final ExecutorService cachedExecutor;
    private final ExecutorService ioExecutor;
    private final Handler mainHandler;

    /**
     * Synchronized with init; when init has not run it throws NullPointerException rather than
     * creating an instance.
     */
    public synchronized static ElvavoServiceExecutor getInstance() {
        if (instance == null) {
            throw new NullPointerException("ElvavoServiceExecutor cannot be instantiated");
        }
        return instance;
    }

    public synchronized static void init(Context context) {
        instance = new ElvavoServiceExecutor(context);
    }

    public static ExecutorService getCachedExecutor() {
        return getInstance().cachedExecutor;
    }

    private ElvavoServiceExecutor(Context context) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("ElvavoExecutorThread");
        cachedExecutor = new CachedThreadPoolExecutor(threadFactory);

        NamedThreadFactory ioThreadFactory = new NamedThreadFactory("ElvavoIOExecutorThread");
        ioExecutor = new IoThreadPoolExecutor(ioThreadFactory);

        // Runnables posted through this handler run on the main thread of the given context.
        mainHandler = new Handler(context.getMainLooper());
    }

    public static void postToMainThread(Runnable runnable) {
        getInstance().mainHandler.post(runnable);
    }

    public static Handler getMainHandler() {
        return getInstance().mainHandler;
    }

    public static boolean postToMainThreadDelayed(Runnable action, long delayMillis) {
        return getInstance().mainHandler.postDelayed(action, delayMillis);
    }

    public static void cancelMainThreadCallback(Runnable action) {
        getInstance().mainHandler.removeCallbacks(action);
    }

    public static Future<?> submit(Runnable runnable) {
        return getInstance().cachedExecutor.submit(runnable);
    }

    public static Future<?> submitCallable(Callable<?> callable) {
        return getInstance().cachedExecutor.submit(callable);
    }

    public static Future<?> submitIo(Runnable runnable) {
        return getInstance().ioExecutor.submit(runnable);
    }

    /**
     * Both pools call this after each task. Tasks passed to submit are wrapped in FutureTask,
     * which stores the task's exception instead of throwing it, so t is null and the failure is
     * read back with get(). The task has already finished, so get() returns at once or throws
     * CancellationException, or an ExecutionException that wraps the failure.
     */
    static void logTaskException(Runnable r, Throwable t) {
        if (r instanceof FutureTask<?>) {
            // for exceptions thrown in tasks, we need to get it from the Future object
            FutureTask<?> futureTask = (FutureTask<?>) r;
            try {
                futureTask.get();
            } catch (CancellationException ce) {
                Log.debug("Runnable [" + r + "] was canceled.");
            } catch (Exception e) {
                Log.error(LOG_TAG, "exception in background task", e);
            }
        } else if (t != null) {
            // for any other kind of task, just place the thrown exception into logs
            if (t instanceof CancellationException) {
                Log.debug("Runnable [" + r + "] was canceled.");
            } else {
                Log.error(LOG_TAG, "exception in background task");
            }
        }
    }
}
