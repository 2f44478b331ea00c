package com.elvavo.chat;

import com.elvavo.Log;
import com.elvavo.chat.ccc.PostRequestAsyncTask;
import com.elvavo.chat.ccc.PostRequestCallback;
import com.elvavo.chat.ccc.RetrieveParticularChannelPostTask;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.type.ElvavoError;

import java.util.ArrayList;

/**
 * Handles a particular-channel post fetch. The task must be a RetrieveParticularChannelPostTask,
 * or the casts throw ClassCastException.
 */
final class ElvavoCCC$PushPostFetchCallback implements PostRequestCallback {
    final String channelId;
    final ElvavoPushNotificationType pushType;

    ElvavoCCC$PushPostFetchCallback(String channelId, ElvavoPushNotificationType pushType) {
        this.channelId = channelId;
        this.pushType = pushType;
    }

    @Override
    public void onSuccess(PostRequestAsyncTask task) {
       this.onRetrieved((RetrieveParticularChannelPostTask)task);
    }

    @Override
    public void onFailure(PostRequestAsyncTask task, ElvavoError error) {
        this.onRetrieveFailed((RetrieveParticularChannelPostTask)task, error);
    }

    public void onRetrieved(RetrieveParticularChannelPostTask task) {
        Log.debug("complete : " + task.getChannelIds());
        // The unread count is recomputed from stored posts before push listeners are notified, so
        // the count is updated first.
        ElvavoCCC.setUnreadCount(this.channelId, ElvavoCCC.countUnreadPosts(this.channelId));
        ArrayList<ChannelPostData> posts = task.getResults();
        ChannelPostManager.getInstance().notifyPushListeners(this.channelId, posts, this.pushType);
    }

    /**
     * A failure is only logged. The unread count and the listeners are left untouched.
     */
    public void onRetrieveFailed(RetrieveParticularChannelPostTask task, ElvavoError error) {
        Log.debug("Post VIew Tracking error : " + task.getChannelIds() + " error " + task.getError());
    }
}
