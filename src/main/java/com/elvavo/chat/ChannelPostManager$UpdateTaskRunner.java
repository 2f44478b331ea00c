package com.elvavo.chat;

import com.elvavo.Log;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Runs update tasks one at a time from updateQueue. After five minutes idle it clears
 * updateFuture, so enqueueUpdate starts a new runner.
 */
class ChannelPostManager$UpdateTaskRunner implements Runnable {

        final ChannelPostManager manager;

        ChannelPostManager$UpdateTaskRunner(ChannelPostManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {

            while (true) {
                ChannelPostManager$UpdateTask next = null;

                try {
                    // An interrupt leaves next null and ends the runner as if idle, unless
                    // updates remain.
                    next = manager.updateQueue.pollFirst(5l, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    Log.error(ChannelPostManager.TAG, e.toString(), e);
                }

                if (next == null) {
                    // No update left, so end the loop
                    synchronized (manager.updateQueue) {
                        if (manager.updateQueue.isEmpty()) {
                            manager.updateFuture = null;
                            return;
                        }
                    }
                    continue;
                }

                boolean succeeded = false;
                try {
                    String[] roomIds = next.getRoomIds();
                    // getRoomIds never returns null; a task with no rooms is skipped and reported
                    // as failed.
                    if(roomIds!=null && roomIds.length>0) {
                        String roomIdStr = Arrays.toString(roomIds);
                        long startTime = System.currentTimeMillis();
                        Log.debug(ChannelPostManager.TAG, "Update Channel Post (Start), channelId:" + roomIdStr + ",patchName:" + next.getName());
                        // Any exception counts as failure, and the loop goes on with the next
                        // task.
                        succeeded = next.performUpdate();
                        Log.debug(ChannelPostManager.TAG, "Update Channel Post (End), channelId:"+roomIdStr
                                + ", result:"+succeeded + ", timeSpent:"+(System.currentTimeMillis() - startTime));
                    }
                } catch (final Exception ex) {
                    Log.error("Cannot handle response. Error : " + ex);
                    succeeded = false;
                } finally {
                    // The callback always runs with the result, and its own exceptions are logged
                    // so they cannot stop the runner.
                    ChannelPostManager$UpdateTaskCallback callback = next.getCallback();
                    if(callback!=null) {
                        try{
                            callback.onUpdateFinished(succeeded, next);
                        } catch(Exception e){
                            Log.error(ChannelPostManager.TAG, e.toString(), e);
                        }
                    }
                }
            }
        }

    }
