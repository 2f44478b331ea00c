package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.type.ElvavoError;
import com.elvavo.chat.ElvavoCCC$DeleteChatRoomResponseCallBack;

/**
 * Sends a remote channel delete and passes each stage on to the callback. After release, all
 * later notifications are silently dropped.
 */
public class DeleteChannelTask extends Task implements
        ElvavoCCC$DeleteChatRoomResponseCallBack, Runnable {

    private String channelId;
    private Callback callback;

    public interface Callback extends ElvavoCCC$DeleteChatRoomResponseCallBack {
        /**
         * Called when the remote request has started and we are waiting for the result.
         * Use for e.g. showing a progress dialog.
         */
        void onDeleteStarted(String channelId);
    }

    public DeleteChannelTask(final String  channelId,
                             final Callback callback) {
        this.channelId = channelId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // onDeleteStarted fires before the request is sent, so a progress indicator is up before
        // any result can arrive.
        if (callback != null) {
            callback.onDeleteStarted(channelId);
        }
        // This task is the response listener, so every result passes through the null checks
        // below.
        ElvavoCCC.deleteChannel(channelId, this);
    }

    @Override
    protected void release() {
        callback = null;
    }

    @Override
    public void onDeleteSuccess(String channelId) {
        if (callback != null) {
            callback.onDeleteSuccess(channelId);
        }
    }

    @Override
    public void onDeleteResult(String channelId, ElvavoError error, String resultCode) {
        if (callback != null) {
            callback.onDeleteResult(channelId, error, resultCode);
        }
    }
}
