package com.elvavo.chat;

import com.elvavo.Log;

import java.util.concurrent.TimeUnit;

/**
 * Drains requestQueue one request at a time. After five minutes with no request it clears
 * requestFuture, so the next enqueue starts a new runner.
 */
public class ChannelPostManager$RequestTask implements Runnable {

    final ChannelPostManager manager;

    public ChannelPostManager$RequestTask(ChannelPostManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        while (true) {
            ChannelPostManager$ChannelPostRequestTask next = null;

            try {
                // An interrupt leaves next null, which ends the runner like a timeout, unless
                // requests remain.
                next = manager.requestQueue.pollFirst(5l, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                Log.error(ChannelPostManager.TAG, e.toString(), e);
            }

            if (next == null) {
                // No request left, so end the loop
                synchronized (manager.requestQueue) {
                    if (manager.requestQueue.isEmpty()) {
                        manager.requestFuture = null;
                        return;
                    }
                }
                continue;
            }

            try {
                next.execute();
            } catch (RuntimeException e) {
                Log.error(ChannelPostManager.TAG, e.toString(), e);
            }
        }

    }

}
