/*
 * Asks the channel post manager to delete a batch of posts in one channel. Both callbacks only
 * log, so nothing here changes stored state or retries.
 */
package com.elvavo.connect.task;

import com.elvavo.Log;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.type.ElvavoError;

import java.util.List;
import com.elvavo.chat.ElvavoCCC$DeletePostResponseCallBack;

public class PostsDeleteTask implements ElvavoChannelTask {
    private static final String TAG = PostsDeleteTask.class.getSimpleName();

    private final String roomId;
    private final List<String> postIds;

    public PostsDeleteTask(String roomId, List<String> postIds) {
        this.postIds = postIds;
        this.roomId = roomId;
    }

    @Override
    public void execute() {
        // An empty id list makes no request.
        if (postIds.isEmpty()) {
            return;
        }

        ChannelPostManager.getInstance().deletePosts(roomId, postIds, new ElvavoCCC$DeletePostResponseCallBack() {
            @Override
            public void onDeletePostSuccess() {
                Log.debug("Post deleting succeed");
            }

            // The failed ids are received but used for nothing beyond this log line.
            @Override
            public void onDeletePostResult(List<String> failedPostIds, ElvavoError elvavoError, String msg) {
                Log.error("Post deleting error: MaaaiiError: " + elvavoError + "; message: " + msg);
            }
        });
    }
}
