package com.elvavo.chat;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.ccc.UpdateChannelPostEditResultTask;
import com.elvavo.database.DBChannelPost;

import org.jivesoftware.smack.packet.XMPPError;

/**
 * Handles the reply to an edit publish. The superclass gets the post's own channel id and local
 * id, and the constructor argument (the new text) is kept as channelId2; the result is applied
 * to the post with that local id.
 */
public class ElvavoCCC$HandleEditMessageResponseCallBack extends ElvavoCCC$PublishMessageCallback
{
    private final String channelId2;
    
    public ElvavoCCC$HandleEditMessageResponseCallBack(final DBChannelPost post, final String channelId, final ElvavoCCC$PublishMessageResponseCallBack callback) {
        super(post.getChannelId(), post.getLocalId(), callback);
        channelId2 = channelId;
    }
    
    @Override
    protected void handlePublishedItem(final ElvavoPubSubItem item) {
        // Nothing is queued when the inherited channelId is empty.
        if (!TextUtils.isEmpty(channelId)) {
            final UpdateChannelPostEditResultTask task = new UpdateChannelPostEditResultTask(item, localId, channelId2, true);
            task.setRoomId(item.getNode());
            ChannelPostManager.getInstance().enqueueUpdate(task);
        }
    }
    
    @Override
    protected void handlePublishError(final String ccType, final XMPPError error) {
        Log.error(ElvavoCCC.TAG, "Edit message request error:\n" + ((error != null) ? error.toString() : "unknown"));
        if (!TextUtils.isEmpty(channelId)) {
            final UpdateChannelPostEditResultTask task = new UpdateChannelPostEditResultTask(null, localId, channelId2, false);
            // No item exists on error, so the task's channel id comes from ccType instead of an
            // item node.
            task.setRoomId(ccType);
            ChannelPostManager.getInstance().enqueueUpdate(task);
        }
    }
    
    public String getChannelId() {
        return channelId2;
    }
}
