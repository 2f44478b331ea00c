/*
 * Thread pool that runs image-fetch work with a SynchronousQueue, a core size of 0 and no
 * practical thread limit, so each execute hands the task to an idle thread or starts a new one,
 * and idle threads end after 60 seconds. It also pools SINRunnableNativeElvavo objects:
 * obtainRunnable pops a recycled instance or builds one, and recycle resets it and pushes it back
 * once the main-thread handler has released it. cancel takes a task out of the work queue when it
 * can. Otherwise it parks the task in a five-slot deque and sets the cancel flag on the oldest
 * entry when the deque is full.
 */
package com.elvavo.elvavo.utils;

import android.os.Handler;

import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;

import java.util.Deque;
import java.util.Stack;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ElvavoImageUtil$ElvavoImageUtilExecutor extends ThreadPoolExecutor {

    /**
     * Back-reference passed to new tasks and to the thread factory.
     */
    final ElvavoImageUtil util;

    /**
     * Reset tasks waiting for reuse. Pushes happen in recycle, and pops happen in obtainRunnable
     * from loadFromUri, which asserts the main thread.
     */
    private Stack<ElvavoImageUtil$SINRunnableNativeElvavo> recycled;
    private Handler mainHandler;

    /**
     * Created lazily by the first cancel of a task that is no longer queued. Newest entries are at
     * the front and the oldest at the back.
     */
    Deque<ElvavoImageUtil$ImageFetcherRunnable> deadTasks;

    public ElvavoImageUtil$ElvavoImageUtilExecutor(ElvavoImageUtil util) {
        super(0,
                Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new ElvavoImageUtil$ImageUtilThreadFactory(util));
        this.util = util;
        this.recycled = new Stack<>();
        mainHandler = new Handler(ApplicationClass.getInstance().getMainLooper());
    }

    /**
     * Removes the task from deadTasks. Only SINRunnableNativeElvavo instances are reset and pooled.
     */
    protected void recycle(Runnable runnable) {
        // A released task may still be in deadTasks from an earlier cancel. Removing it here keeps
        // the pooled instance from being flagged later as a dead task.
        if (deadTasks != null) {
            deadTasks.remove(runnable);
        }
        if (runnable instanceof ElvavoImageUtil$SINRunnableNativeElvavo) {
            ElvavoImageUtil$SINRunnableNativeElvavo loadRunnable = ((ElvavoImageUtil$SINRunnableNativeElvavo) runnable);
            loadRunnable.reset();
            recycled.push(loadRunnable);
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {

    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // Tasks given to submit are wrapped in a FutureTask, which stores any exception instead of
        // throwing it. get() brings that exception out so it can be logged. Plain Runnables given
        // to execute report failures through t instead.
        if (r instanceof FutureTask<?>) {
            FutureTask<?> task = (FutureTask<?>) r;
            try {
                task.get();
            } catch (CancellationException e) {
                Log.debug(ElvavoImageUtil.getLogTag(), "Runnable [" + r + "] was canceled.");
            } catch (Exception e) {
                Log.error(ElvavoImageUtil.getLogTag(), "exception in background task", e);
            }
        } else if (t != null) {
            if (t instanceof CancellationException) {
                Log.debug(ElvavoImageUtil.getLogTag(), "Runnable [" + r + "] was canceled.");
            } else {
                Log.error(ElvavoImageUtil.getLogTag(), "exception in background task", t);
            }
        }
    }

    protected void runOnMainThread(Runnable r) {
        // On the main looper thread the runnable runs inline, before this method returns. From any
        // other thread it is posted and runs later.
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    protected void enqueue(Runnable run) {
        execute(run);
    }

    protected void cancel(Runnable runnable) {
        // ThreadPoolExecutor.remove only removes tasks still held by the work queue. A
        // SynchronousQueue holds none, so in practice the else branch runs.
        if (remove(runnable)) {
            recycle(runnable);
        } else {
            // The runnable is no longer queued; keep at most five such tasks
            // and cancel the oldest one when the limit is reached
            if (runnable instanceof ElvavoImageUtil$ImageFetcherRunnable) {
                ElvavoImageUtil$ImageFetcherRunnable task = (ElvavoImageUtil$ImageFetcherRunnable) runnable;

                if (deadTasks == null) {
                    deadTasks = new LinkedBlockingDeque<>(5);
                }

                Log.debug(ElvavoImageUtil.getLogTag(), "dead tasks size " + deadTasks.size());
                // Example: five tasks are parked and a sixth is cancelled. The oldest is polled
                // from the back and flagged, and the new task is added at the front, so the count
                // stays five.
                if (deadTasks.size() == 5) {
                    ElvavoImageUtil$ImageFetcherRunnable d = deadTasks.pollLast();
                    Log.debug(ElvavoImageUtil.getLogTag(), "force killing a task");
                    if (d != null) {
                        d.cancel();
                    }
                }

                // The task added here is not flagged itself. It keeps running until it finishes,
                // or until it becomes the oldest of five and is flagged.
                deadTasks.addFirst(task);
            }

        }
    }

    /**
     * Reused instances were reset in recycle, so the caller must configure them again.
     */
    protected ElvavoImageUtil$SINRunnableNativeElvavo obtainRunnable() {
        return !recycled.isEmpty() ? recycled.pop() :
                new ElvavoImageUtil$SINRunnableNativeElvavo(util);
    }
}
