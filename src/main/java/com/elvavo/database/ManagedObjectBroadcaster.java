package com.elvavo.database;

import com.elvavo.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Hands saved changes to the listeners of their table, one change at a time and in the order
 * they were enqueued, on a single background thread, so a save never waits for a listener.
 */
public class ManagedObjectBroadcaster {

    private static final String TAG = "ManagedObjectBroadcaster";
    private static final ManagedObjectBroadcaster instance = new ManagedObjectBroadcaster();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private ManagedObjectBroadcaster() {
    }

    public static ManagedObjectBroadcaster getInstance() {
        return instance;
    }

    /**
     * Queues the change. Listeners are those registered when it is delivered; one listener
     * throwing does not keep the others from being told.
     */
    public void enqueue(final ManagedObject object) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (ManagedObjectContext.ManagedObjectListener listener : ManagedObjectContext.listenersOf(object.getTable())) {
                    try {
                        listener.onChanged(object);
                    } catch (Exception e) {
                        Log.error(TAG, "Listener failed on " + object.getTable(), e);
                    }
                }
            }
        });
    }
}
