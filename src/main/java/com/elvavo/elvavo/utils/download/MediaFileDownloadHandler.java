/*
 * Process-wide owner of the single MediaFileDownloadManager and of the scheduler that drives its
 * progress throttle. getInstance builds the manager, the single-thread executor and the throttle
 * together, then starts the throttle. release stops them and clears the singleton, so the next
 * getInstance call builds a fresh set.
 */
package com.elvavo.elvavo.utils.download;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.observable.ThrottlingObservable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MediaFileDownloadHandler {

    private final static String TAG = "MediaFileDownloadHandler";

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private volatile static MediaFileDownloadHandler instance;
    private MediaFileDownloadManager manager;
    private ScheduledExecutorService executor;
    private ThrottlingObservable<Boolean> throttle;

    private MediaFileDownloadHandler() {
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.throttle = new ThrottlingObservable<>(200L, executor);
        this.manager = new MediaFileDownloadManager(throttle);
        throttle.start();
    }

    /**
     * Checks once without the lock for speed, then again under the class lock so two racing
     * callers create only one handler.
     */
    public static MediaFileDownloadHandler getInstance() {
        if (instance == null) {
            synchronized (MediaFileDownloadHandler.class) {
                if (instance == null) {
                    instance = new MediaFileDownloadHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Resets the throttle before shutting down its executor. Clearing the instance makes later
     * getInstance calls build a new handler and manager.
     */
    public void release() {
        Log.debug(TAG, "release");

        throttle.reset();
        executor.shutdown();

        manager = null;
        instance = null;
    }

    public void addListener(DownloadProgressListener listener) {
        manager.addListener(listener);
    }

    public void removeListener(DownloadProgressListener listener) {
        manager.removeListener(listener);
    }

    /**
     * manager is null after release, so this returns false instead of throwing.
     */
    public boolean isDownloading() {
        return (manager != null && manager.hasActiveDownloads());
    }

    public MediaFileDownloadManager getManager() {
        return manager;
    }
}
