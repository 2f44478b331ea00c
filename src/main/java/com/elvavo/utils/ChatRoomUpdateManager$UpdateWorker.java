package com.elvavo.utils;

import android.text.TextUtils;

import com.elvavo.Log;

import java.util.concurrent.TimeUnit;

/**
 * The only consumer of patchQueue; it handles one patch at a time.
 */
class ChatRoomUpdateManager$UpdateWorker
        implements Runnable
{
    ChatRoomUpdateManager$UpdateWorker(ChatRoomUpdateManager manager)
    {
        this.manager = manager;
    }

    final ChatRoomUpdateManager manager;

    @Override
    public void run()
    {
        for (;;)
        {
            ChatRoomUpdateManager$UpdatePatch updatePatch = null;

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
                // Cleared so that the next enqueuePatch submits a new worker.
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
            // The room id can change after enqueue. An empty one skips applyPatch, but the
            // callback still runs with false.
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
            ChatRoomUpdateManager$UpdatePatchCallback completionCallback = updatePatch.getCompletionCallback();
            if (completionCallback != null) {
                // Exceptions from the callback are caught so that the worker keeps draining the
                // queue.
                try
                {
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
