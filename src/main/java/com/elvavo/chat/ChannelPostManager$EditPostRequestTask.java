package com.elvavo.chat;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;

/**
     * Edits a local channel post, or reports back at once when there is nothing to edit.
     */

    class ChannelPostManager$EditPostRequestTask extends ChannelPostManager$LocalPostRequestTask {

        private static final String TAG = ChannelPostManager.TAG + "$c";

        private final String text;

        ChannelPostManager$EditPostRequestTask(String localPostId, String text, ElvavoCCC$PublishMessageResponseCallBack callback) {
            super(localPostId, callback);
            this.text = text;
        }

        @Override
        public void execute() {
            ChannelPostData data = buildPostData();

            // A missing post, or empty text on a normal post, counts as nothing to edit. The
            // callback is then told published with the given text, and no server call is made.
            if (data == null || (data.post.getContentType() == IM800Message.MessageContentType.normal && TextUtils.isEmpty(text))) {
                if (callback != null) {
                    callback.onPublished(text);
                }

                return;
            }

            // The response handler gets the post, the new text and the callback so it can apply
            // the result.
            ElvavoCCC.editChannelPost(data.post, new ElvavoCCC$HandleEditMessageResponseCallBack(data.post, text, callback));
        }

        @Override
        protected String getLogTag() {
            return TAG;
        }
    }
