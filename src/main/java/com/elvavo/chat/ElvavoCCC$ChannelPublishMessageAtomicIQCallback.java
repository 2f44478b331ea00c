package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.ccc.UpdateChannelPostPublishResultTask;
import com.elvavo.type.ElvavoError;

import org.jivesoftware.smack.packet.XMPPError;

/**
 * Handles the reply to publishing a new post: the stored post takes the server's item id and
 * date, or is marked failed.
 */
class ElvavoCCC$ChannelPublishMessageAtomicIQCallback extends ElvavoCCC$PublishMessageCallback
{
    public ElvavoCCC$ChannelPublishMessageAtomicIQCallback(final String channelId, final String localId, final ElvavoCCC$PublishMessageResponseCallBack callback) {
        super(channelId, localId, callback);
    }

    @Override
    protected void handlePublishedItem(final ElvavoPubSubItem item) {
        final UpdateChannelPostPublishResultTask task = newTask();
        task.setPublishedItem(item);
        ChannelPostManager.getInstance().enqueueUpdate(task);
    }

    @Override
    protected void handlePublishError(final String ccType, final XMPPError error) {
        final UpdateChannelPostPublishResultTask task = newTask();
        task.setPublishFailed();
        ChannelPostManager.getInstance().enqueueUpdate(task);
    }

    /**
     * The request could not be sent: the post is marked failed and the listener told.
     */
    public void onError(final String postLocalId, final ElvavoError error) {
        handlePublishError(channelId, null);
        onError(error);
    }

    private UpdateChannelPostPublishResultTask newTask() {
        final UpdateChannelPostPublishResultTask task = new UpdateChannelPostPublishResultTask();
        task.setRoomId(channelId);
        task.setChannelId(localId);
        return task;
    }
}
