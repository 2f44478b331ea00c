package com.elvavo.utils;

import android.text.TextUtils;

import com.elvavo.Log;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Patches run one at a time, in enqueue order, on a single worker that stops after five idle
 * minutes.
 */
public class ChatRoomUpdateManager {
    private static final String logTag = ChatRoomUpdateManager.class.getSimpleName();
    private static volatile ChatRoomUpdateManager instance = null;

    static String getLogTag() {
        return logTag;
    }

    final LinkedBlockingDeque<ChatRoomUpdateManager$UpdatePatch> patchQueue = new LinkedBlockingDeque<ChatRoomUpdateManager$UpdatePatch>();
    Future<?> workerFuture = null;
    private final Runnable workerTask;

    /**
     * Get single instance of this class.
     * <br/>
     * @return instance of this singleton class.
     */
    public static ChatRoomUpdateManager getInstance() {
        if (instance == null) {
            synchronized (ChatRoomUpdateManager.class) {
                if (instance == null) {
                    instance = new ChatRoomUpdateManager();
                }
            }
        }

        return instance;
    }

    public ChatRoomUpdateManager() {
        this.workerTask = new ChatRoomUpdateManager$UpdateWorker(this);
    }

    public void enqueuePatch(final ChatRoomUpdateManager$UpdatePatch updatePatch) {
        if (updatePatch != null) {
            if (!TextUtils.isEmpty(updatePatch.getRoomId())) {
                // UpdatePatch does not override equals, so only the same instance counts as a
                // duplicate. contains scans the whole queue.
                if (!patchQueue.contains(updatePatch)) {
                    patchQueue.offerLast(updatePatch);

                    // A new worker is submitted only when none is running.
                    synchronized (patchQueue) {
                        if (workerFuture == null || workerFuture.isDone()) {
                            workerFuture = ElvavoServiceExecutor.submit(workerTask);
                        }
                    }
                } else {
                    Log.debug(logTag, "This patch is already added into the update queue.");
                }
            } else {
                Log.debug(logTag, "This roomId of patch is null, apply patch failure.");
            }
        }
    }
}
