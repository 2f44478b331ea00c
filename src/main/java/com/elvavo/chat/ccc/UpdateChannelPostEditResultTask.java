/*
 * Applies the result of editing a channel post to its stored record, found by local id. When
 * shouldApply is set, the post is refreshed from the server item if one is given, or tagged with
 * the EDIT action otherwise. Its content and received status are set after that. When shouldApply
 * is not set, the record is saved unchanged.
 */
package com.elvavo.chat.ccc;

import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.ChannelPostActionType;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObjectContext;

public class UpdateChannelPostEditResultTask extends ChannelPostManager.UpdateTask {

    private final ElvavoPubSubItem pubSubItem;
    private final String postId;
    private final String content;
    private final boolean shouldApply;

    public UpdateChannelPostEditResultTask(ElvavoPubSubItem pubSubItem, String postId, String content, boolean shouldApply) {
        this.postId = postId;
        this.content = content;
        this.shouldApply = shouldApply;
        this.pubSubItem = pubSubItem;
    }

    @Override
    public boolean performUpdate() {
        ManagedObjectContext context = new ManagedObjectContext();
        DBChannelPost post = ElvavoCCC.getChannelPostByLocalId(context, postId);
        if (post != null) {
            if (shouldApply) {
                if (pubSubItem != null) {
                    // Passes the post's current read status so the refresh does not change it.
                    post.updateFromPubSubItem(pubSubItem, post.isReadStatus(), false);
                } else {
                    post.setLastAction(ChannelPostActionType.EDIT);
                }
                // Set after the refresh, so the given content replaces whatever the item carried.
                post.setContent(content);
                post.setStatus(MessageStatus.OUTGOING_SERVER_RECEIVED);
            }
            return context.save();
        }
        // No stored post with that local id means nothing is saved.
        return false;
    }

}
