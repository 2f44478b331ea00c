package com.elvavo.chat;

import android.text.TextUtils;

import com.elvavo.Log;

/**
     * Sends a local channel post to the server.
     */
    class ChannelPostManager$PublishPostRequestTask extends ChannelPostManager$LocalPostRequestTask {

        private static final String TAG = ChannelPostManager.TAG + "$f";

        ChannelPostManager$PublishPostRequestTask(String localPostId, ElvavoCCC$PublishMessageResponseCallBack callback) {
            super(localPostId, callback);
        }

        @Override
        public void execute() {
            ChannelPostData data = buildPostData();

            // With no post or an empty local id, nothing is sent and the callback is not called.
            if (data == null) {
                return;
            }

            // A server id is only logged here; sending goes ahead either way.
            String serverId = data.post.getServerId();
            if (!TextUtils.isEmpty(serverId)) {
                Log.debug(ChannelPostManager.TAG, TAG + ": Channel post " + localPostId + " is already sent, serverId:" + serverId);
            }

            Log.debug(ChannelPostManager.TAG, TAG + ":Channel post " + localPostId + " will arrange to send");

            // The new ChannelPostData wraps the same post and media item.
            ElvavoCCC.publishChannelPost(new ChannelPostData(data.post, data.mediaItem), callback);
        }

        @Override
        protected String getLogTag() {
            return TAG;
        }
    }
