/*
 * Handles the server's reply to deleting channel posts. Either way an
 * UpdateChannelPostDeleteResultTask for the posts' server ids is queued on ChannelPostManager, and
 * on failure it carries the converted error. Success is reported to the callback directly on the
 * thread that delivered the reply. An error is posted to the main thread.
 */
package com.elvavo.chat;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.chat.ccc.UpdateChannelPostDeleteResultTask;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBChannelPost;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.List;

public class ElvavoCCC$HandleDeleteMessageResponseCallback implements ElvavoIQCallback
{
    private final String channelId;
    private final List<DBChannelPost> posts;
    final ElvavoCCC$DeletePostResponseCallBack deleteCallback;
    
    public ElvavoCCC$HandleDeleteMessageResponseCallback(final String channelId, final List<DBChannelPost> posts, final ElvavoCCC$DeletePostResponseCallBack deleteCallback) {
        this.posts = posts;
        this.deleteCallback = deleteCallback;
        this.channelId = channelId;
    }
    
    @Override
    public void onResult(final String requestId, final ElvavoIQ packet) {
        // The task is queued before the callback runs, so local post state is already queued for
        // update when onDeletePostSuccess fires.
        final UpdateChannelPostDeleteResultTask task = new UpdateChannelPostDeleteResultTask(channelId, getPostIds());
        ChannelPostManager.getInstance().enqueueUpdate(task);
        if (deleteCallback != null) {
            deleteCallback.onDeletePostSuccess();
        }
    }
    
    @Override
    public void onError(final ElvavoIQ packet) {
        Log.error(ElvavoCCC.TAG, "Delete message request error: " + packet.getPacketError().getMessage());
        final ElvavoError error = ElvavoCCC.toElvavoError(packet.getPacketError());
        final UpdateChannelPostDeleteResultTask task = new UpdateChannelPostDeleteResultTask(channelId, getPostIds(), error);
        // Only the error path sets the room id on the task.
        task.setRoomId(channelId);
        ChannelPostManager.getInstance().enqueueUpdate(task);
        if (deleteCallback != null) {
            ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$HandleDeleteMessageResponseCallback$DeletePostErrorRunnable(this, error));
        }
    }
    
    /**
     * Lists.transform returns a view backed by posts. Each read maps a post through
     * ServerIdFunction, so later changes to posts show through in the ids handed to the task.
     */
    final List<String> getPostIds() {
        return Lists.transform(posts, new ElvavoCCC$HandleDeleteMessageResponseCallback$ServerIdFunction(this));
    }
    
    final List<String> getPostKeys() {
        return Lists.transform(posts, new ElvavoCCC$HandleDeleteMessageResponseCallback$LocalIdFunction(this));
    }
}
