package com.elvavo.chat;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;

/**
 * Base for requests keyed by a post's local id; buildPostData loads the post together with its
 * media item.
 */
abstract class ChannelPostManager$LocalPostRequestTask implements ChannelPostManager$ChannelPostRequestTask {
        final String localPostId;
        final ElvavoCCC$PublishMessageResponseCallBack callback;

        ChannelPostManager$LocalPostRequestTask(String localPostId, ElvavoCCC$PublishMessageResponseCallBack callback) {
            this.localPostId = localPostId;
            this.callback = callback;
        }

        /**
         * Returns null when the id is empty or no post has it, and callers treat null as nothing
         * to do.
         */
        ChannelPostData buildPostData() {
            if (TextUtils.isEmpty(localPostId)) {
                Log.debug(ChannelPostManager.TAG, getLogTag() + ": mLocalPostId is empty!");
                return null;
            }

            // Post and media item are read through the same context.
            ManagedObjectContext context = new ManagedObjectContext();
            DBChannelPost post = ElvavoCCC.getChannelPostByLocalId(context, localPostId);
            DBChannelPostMediaItem mediaItem = ElvavoCCC.getChannelPostMediaItem(context, localPostId);

            if (post == null) {
                Log.debug(ChannelPostManager.TAG, ChannelPostManager.TAG + ": Channel post " + localPostId + " is not found");
                return null;
            } else {
                return new ChannelPostData(post, mediaItem);
            }
        }

        abstract String getLogTag();
    }
