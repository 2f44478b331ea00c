/*
 * Runs queued channel tasks one at a time on a background worker for as long as the current
 * channel stays connected. Setting a channel resets the retry state of the three task providers,
 * empties the shared queue, lets each provider load into it and submits the worker unless one is
 * pending or running. The worker waits two seconds, then takes tasks from the queue with a 100 ms
 * pause after each. When the channel drops, it puts the unexecuted task back and stops.
 * workerFuture, guarded by the instance lock, records whether a worker exists.
 */
package com.elvavo.connect.impl;

import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.connect.task.ElvavoChannelTask;
import com.elvavo.connect.task.ElvavoMessageTaskProvider;
import com.elvavo.connect.task.ElvavoPostsDeleteTaskProvider;
import com.elvavo.connect.task.ElvavoStoreTaskProvider;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ElvavoConnectWorker {
    private static final ElvavoConnectWorker instance = new ElvavoConnectWorker();
    /**
     * An unbounded queue that the providers fill and the worker drains.
     */
    protected final LinkedBlockingQueue<ElvavoChannelTask> taskQueue = new LinkedBlockingQueue<ElvavoChannelTask>();
    private ElvavoChannel channel = null;
    private Future<?> workerFuture = null;

    /**
     * An interruption during the two-second start delay clears workerFuture under the lock, so the
     * next setChannel can submit a new worker.
     */
    private final Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.error("Interrupted before started", e);
                synchronized (ElvavoConnectWorker.this) {
                    workerFuture = null;
                }
                return;
            }

            processTasks();
        }
    };

    private ElvavoConnectWorker() {
    }

    public static ElvavoConnectWorker getInstance() {
        return instance;
    }

    public synchronized void setChannel(ElvavoChannel channel) {
        if (this.channel != null) {
            // Channels are compared by hashCode, and an equal hash keeps the existing channel. The
            // queue is rebuilt below in either case.
            if (this.channel.hashCode() == channel.hashCode()) {
                Log.info("XMPP connection ready set to this handler");
            } else {
                Log.info("Replace the existing XMPP connection for handler");
                this.channel = channel;
            }
        }
        else {
            Log.info("Initialize XMPP connection for handler.");
            this.channel = channel;
        }

        resetProviderDelays();
        Log.info("Re-load all pending tasks.");
        // Clearing first means the queue holds only what the providers load now and nothing left
        // from the previous session.
        taskQueue.clear();
        enqueueProviderTasks();

        // A null or finished future means no worker is running. A running worker simply picks up
        // the new queue contents.
        if (workerFuture == null || workerFuture.isDone()) {
            workerFuture = ElvavoServiceExecutor.submit(workerTask);
        }
    }

    /**
     * Starts processing the pending tasks again on the channel already set, e.g. after the service
     * was restarted. Does nothing before a channel has been set.
     */
    public synchronized void startSession() {
        if (channel != null) {
            setChannel(channel);
        }
    }

    /**
     * True only when no worker was ever submitted or the last one cleared the field. A submitted
     * worker that has not started yet counts as running.
     */
    public boolean isStopped() {
        return workerFuture == null;
    }

    final void processTasks() {
        try {
            while (channel != null && channel.isConnected()) {
                // The wait is effectively unlimited, so an empty queue blocks the worker, and a
                // lost connection is noticed only after the next task arrives.
                ElvavoChannelTask task = taskQueue.poll(Integer.MAX_VALUE, TimeUnit.DAYS);
                if (channel == null || !channel.isConnected()) {
                    // The task was already taken off the queue, so it is put back at the tail
                    // before stopping, to run in a later session.
                    taskQueue.put(task);
                    break;
                }

                try {
                    task.execute();
                } catch (RuntimeException e) {
                    // Only a task's runtime failures are swallowed. The loop then moves on to the
                    // next task.
                    Log.error("ElvavoConnect Handler, task failed: " + e.toString());
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Log.error("ElvavoConnect Handler interrupted. " + e.getMessage());
        } catch (Exception e) {
            Log.error("ElvavoConnect Handler, caught exception: " + e.toString());
        }

        Log.debug("ElvavoConnect Handler stopped.");
        // Clearing this lets the next setChannel start a new worker. A channel connected while this
        // loop was exiting gets a new worker here.
        synchronized (this) {
            workerFuture = (channel != null && channel.isConnected()) ? ElvavoServiceExecutor.submit(workerTask) : null;
        }
    }

    public synchronized void enqueueProviderTasks() {
        final ElvavoStoreTaskProvider storeTaskProvider = ElvavoStoreTaskProvider.getInstance();
        storeTaskProvider.startLoading(taskQueue);

        final ElvavoMessageTaskProvider messageTaskProvider = ElvavoMessageTaskProvider.getInstance();
        messageTaskProvider.startLoading(taskQueue);

        final ElvavoPostsDeleteTaskProvider postsDeleteTaskProvider = ElvavoPostsDeleteTaskProvider.getInstance();
        postsDeleteTaskProvider.startLoading(taskQueue);
    }

    public void resetProviderDelays() {
        Log.debug("resetAllProviderDelay");
        final ElvavoStoreTaskProvider storeTaskProvider = ElvavoStoreTaskProvider.getInstance();
        storeTaskProvider.resetRetry();

        final ElvavoMessageTaskProvider messageTaskProvider = ElvavoMessageTaskProvider.getInstance();
        messageTaskProvider.resetRetry();

        final ElvavoPostsDeleteTaskProvider postsDeleteTaskProvider = ElvavoPostsDeleteTaskProvider.getInstance();
        postsDeleteTaskProvider.resetRetry();
    }

    public int getPendingTaskCount() {
        return taskQueue.size();
    }
}
