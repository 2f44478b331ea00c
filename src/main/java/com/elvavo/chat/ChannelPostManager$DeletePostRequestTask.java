package com.elvavo.chat;

import com.elvavo.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Deletes posts of one room, chosen by local id.
 */
class ChannelPostManager$DeletePostRequestTask implements ChannelPostManager$ChannelPostRequestTask {

        private static final String TAG = ChannelPostManager.TAG + "$b";

        private final List<String> localIds;
        private final ElvavoCCC$DeletePostResponseCallBack callback;
        private final String roomId;

        ChannelPostManager$DeletePostRequestTask(String roomId, List<String> localIds, ElvavoCCC$DeletePostResponseCallBack callBack) {
            // The ids are copied here, so later changes to the caller's list do not reach the
            // request; a null list throws.
            this.localIds = new CopyOnWriteArrayList<>(localIds);
            this.callback = callBack;
            this.roomId = roomId;
        }

        @Override
        public void execute() {
            // With no ids, the task returns without calling the callback.
            if (localIds.isEmpty()) {
                Log.debug(ChannelPostManager.TAG, TAG + ": mLocalIds is empty!");
                return;
            }

            ElvavoCCC.deleteChannelPosts(roomId, localIds, callback);
        }
    }
