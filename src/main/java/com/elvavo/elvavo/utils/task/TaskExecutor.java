package com.elvavo.elvavo.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs tasks for one screen and keeps the ones still waiting for an answer, so the screen can
 * cancel them all when it goes away. Tasks run on the main thread; their requests are
 * asynchronous.
 */
public class TaskExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Task> running = new LinkedHashSet<>();

    public void execute(final Task task) {
        synchronized (running) {
            running.add(task);
        }
        task.attach(this);
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!task.isFinished() && !task.isCancelled()) {
                    task.onTimeout();
                }
            }
        };
        handler.postDelayed(timeout, task.getTimeout());
        task.run();
    }

    void onTaskFinished(Task task) {
        synchronized (running) {
            running.remove(task);
        }
    }

    /**
     * Cancels every task still running. Their answers, if they come, reach no one.
     */
    public void cancelAll() {
        List<Task> tasks;
        synchronized (running) {
            tasks = new ArrayList<>(running);
            running.clear();
        }
        for (Task task : tasks) {
            task.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
