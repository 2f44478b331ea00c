/*
 * Looks up one channel chat room by id through the ChannelChatRoomManager singleton, asking for
 * the local copy first and then an update from the server. Sends the outcome to a Callback as
 * retrieved, not found or error. The running flag is set when run starts and cleared when either
 * manager callback fires, so isRunning reports whether a lookup is still pending.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChannelChatRoomManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class InitChannelChatRoomTask implements Runnable {
    /**
     * AtomicBoolean, so a read from another thread sees the value last set by run or the
     * callbacks.
     */
    AtomicBoolean running;
    InitChannelChatRoomTask.Callback callback;
    private String channelId;

    public InitChannelChatRoomTask(String channelId, InitChannelChatRoomTask.Callback callback) {
        this.channelId = channelId;
        this.callback = callback;
        this.running = new AtomicBoolean(false);
    }

    @Override
    public void run() {
        running.set(true);

        final ChannelChatRoomManager.RetrieveChannelChatRoomCallback retrieveChannelChatRoomCallback = new ChannelChatRoomManager.RetrieveChannelChatRoomCallback() {
            @Override
            public void onChannelRetrieved(DBChannelChatRoom channelChatRoom) {
                // Cleared before the callback is called, so a callback that checks isRunning sees
                // the task as finished.
                running.set(false);

                // The callback may be null; the result is then dropped, but running is still
                // cleared.
                if (callback != null) {
                    callback.onChannelChatRoomRetrieved(channelChatRoom);
                }
            }

            @Override
            public void onRetrieveFailed(String id, ElvavoError error, String errorMessage) {
                running.set(false);

                if (callback != null) {
                    // Only ITEM_NOT_FOUND maps to not-found; every other error goes to
                    // onRetrieveError.
                    if (error == ElvavoError.ITEM_NOT_FOUND) {
                        callback.onChannelChatRoomNotFound(id);
                    } else {
                        callback.onRetrieveError(id);
                    }
                }
            }
        };

        ChannelChatRoomManager.getInstance().retrieveChannelChatRoom(channelId, ChannelChatRoomManager.RetrieveChannelChatRoomMode.QUERY_LOCAL_THEN_UPDATE_FROM_SERVER, retrieveChannelChatRoomCallback);
    }

    public boolean isRunning() {
        return running.get();
    }

    public interface Callback {
        void onChannelChatRoomRetrieved(DBChannelChatRoom channelChatRoom);
        void onRetrieveError(String id);
        void onChannelChatRoomNotFound(String id);
    }
}
