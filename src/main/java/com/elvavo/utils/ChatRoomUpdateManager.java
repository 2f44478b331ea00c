/*
 * Queues room update patches and applies them one at a time on a background worker submitted to
 * ElvavoServiceExecutor, the worker quitting after five idle minutes with an empty queue.
 * enqueuePatch drops null patches and those without a room id, skips a patch already waiting, and
 * starts a worker when none is running. The worker polls a patch, calls its applyPatch, then hands
 * the result to the patch's completion callback, logging exceptions from either step.
 */
package com.elvavo.utils;

import android.text.TextUtils;

import com.elvavo.Log;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class ChatRoomUpdateManager {
    private static final String logTag = ChatRoomUpdateManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ChatRoomUpdateManager instance = null;

    static String getLogTag() {
        return logTag;
    }

    /**
     * Patches waiting for the worker, in FIFO order; it is also the lock that guards workerFuture.
     */
    final LinkedBlockingDeque<UpdatePatch> patchQueue = new LinkedBlockingDeque<UpdatePatch>();
    /**
     * Null when no worker runs; it is read and written only under the patchQueue lock.
     */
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
        this.workerTask = new UpdateWorker(this);
    }

    public void enqueuePatch(final UpdatePatch updatePatch) {
        if (updatePatch != null) {
            if (!TextUtils.isEmpty(updatePatch.getRoomId())) {
                // UpdatePatch does not override equals, so this finds only the same object: a
                // second patch with equal fields is queued, and a patch already taken by the
                // worker may be queued again.
                if (!patchQueue.contains(updatePatch)) {
                    patchQueue.offerLast(updatePatch);

                    // The worker clears workerFuture and quits only when it finds the queue empty
                    // under this same lock, so the patch just offered is either taken by it or a
                    // new worker is submitted here.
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

    static class ConstructorAccessTag {
    }

    public static class UpdatePatch {
        /**
         * Taken from the UpdatePatch class literal, so it stays the same for subclasses and has no
         * setter.
         */
        private String patchName = UpdatePatch.class.getSimpleName();
        private String roomId = null;
        private String patchInfo = null;
        /**
         * Construction time in milliseconds, logged by the worker.
         */
        private long patchTime = System.currentTimeMillis();
        /**
         * Sequence and version start at -1 until their setters are called.
         */
        private long patchSequence = -1L;
        private long patchVersion = -1L;
        private boolean pending = false;

        private UpdatePatchCallback completionCallback = null;

        public String getPatchName() {
            return this.patchName;
        }

        public String getRoomId() {
            return this.roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getPatchInfo() {
            return this.patchInfo;
        }

        public void setPatchInfo(String info) {
            this.patchInfo = info;
        }

        public long getPatchTime() {
            return this.patchTime;
        }

        public long getPatchSequence() {
            return this.patchSequence;
        }

        public void setPatchSequence(long sequence) {
            this.patchSequence = sequence;
        }

        public long getPatchVersion() {
            return this.patchVersion;
        }

        public void setPatchVersion(long version) {
            this.patchVersion = version;
        }

        public boolean isPending() {
            return this.pending;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        public UpdatePatchCallback getCompletionCallback() {
            return this.completionCallback;
        }

        public void setCompletionCallback(UpdatePatchCallback completionCallback) {
            this.completionCallback = completionCallback;
        }

        public boolean applyPatch() {
            boolean success = false;
            return success;
        }
    }

    /**
     * Called on the worker thread after each patch; patchApplied is false when the room id is
     * empty or applyPatch threw.
     */
    public interface UpdatePatchCallback {
        void onPatchResult(boolean patchApplied, UpdatePatch updatePatch);
    }

    static class UpdateWorker
            implements Runnable
    {
        UpdateWorker(ChatRoomUpdateManager manager)
        {
            this.manager = manager;
        }

        final ChatRoomUpdateManager manager;

        @Override
        public void run()
        {
            for (;;)
            {
                UpdatePatch updatePatch = null;

                try
                {
                    // Wait up to 5 minutes for the next patch before stopping.
                    int TIMEOUT = 300000;
                    // An interrupt is logged and leaves the patch null, which stops the worker unless
                    // patches remain.
                    updatePatch = this.manager.patchQueue.pollFirst(TIMEOUT, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException e)
                {
                    Log.error(ChatRoomUpdateManager.getLogTag(), e.toString(), e);
                }
                if (updatePatch == null) {
                    synchronized (this.manager.patchQueue) {
                        if (this.manager.patchQueue.isEmpty()) {
                            this.manager.workerFuture = null;
                            break;
                        }
                    }
                    continue;
                }
                boolean patchApplied = false;

                String roomId = updatePatch.getRoomId();
                // The room id is checked again because setRoomId can change it after enqueue; an
                // empty id skips applyPatch but still reaches the callback.
                if (!TextUtils.isEmpty(roomId))
                {
                    long startTime = System.currentTimeMillis();

                    Log.debug(ChatRoomUpdateManager.getLogTag(), "Update Chat Room (Start), roomId:" + roomId + ",patchName:" + updatePatch.getPatchName() + " ,patchVersion:" + updatePatch.getPatchVersion() + ", patchTime:" + updatePatch.getPatchTime());

                    // An exception from applyPatch is logged and counts as not applied.
                    try
                    {
                        patchApplied = updatePatch.applyPatch();
                    }
                    catch (Exception ex)
                    {
                        Log.error(ChatRoomUpdateManager.getLogTag(), ex.toString(), ex);
                    }

                    Log.debug(ChatRoomUpdateManager.getLogTag(), "Update Chat Room (End), " + "roomId:" + roomId + ", patchApplied:" + patchApplied + ", timeSpent:" + (System.currentTimeMillis() - startTime));
                }
                UpdatePatchCallback completionCallback = updatePatch.getCompletionCallback();
                if (completionCallback != null) {
                    try
                    {
                        // An exception from the callback is logged so the worker goes on to the
                        // next patch.
                        completionCallback.onPatchResult(patchApplied, updatePatch);
                    }
                    catch (Exception ex)
                    {
                        Log.error(ChatRoomUpdateManager.getLogTag(), ex.toString(), ex);
                    }
                }
            }
        }
    }
}
