/*
 * Leaves a channel: run() asks ElvavoCCC.unsubscribeChannel to drop the subscription for the
 * stored id, and the SDK result is passed on through Callback. Each outcome calls finish() before
 * notifying the listener, and release() clears the listener so a result that arrives later is
 * dropped.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.type.ElvavoError;
import com.elvavo.chat.ElvavoChatRoom$Callback;

public class LeaveChannelTask extends Task {

    private String channelId;

    public interface Callback {
        void onLeft(LeaveChannelTask self);

        void onLeaveError(LeaveChannelTask self, ElvavoError error, String message);
    }

    /**
     * Package-visible listener; it is null when none was given or after release(), which each SDK
     * callback checks.
     */
    Callback callback;

    public LeaveChannelTask(String channelId, Callback callback) {
        this.channelId = channelId;
        this.callback = callback;
    }

    @Override
    public void run() {
        ElvavoCCC.unsubscribeChannel(channelId, new ElvavoChatRoom$Callback() {
            @Override
            public void onSuccess() {
                finish();
                if (callback != null) {
                    callback.onLeft(LeaveChannelTask.this);
                }
            }

            @Override
            public void onError(ElvavoError error, String message) {
                finish();
                if (callback != null) {
                    callback.onLeaveError(LeaveChannelTask.this, error, message);
                }
            }
        });
    }

    @Override
    public void release() {
        callback = null;
    }
}
