/*
 * Wraps one channel unsubscribe request as a Task. run asks ElvavoCCC to unsubscribe the stored
 * channel id, and the result handler marks the task finished and then reports success or failure
 * to the Callback given at construction. release clears that callback, so a late result still
 * finishes the task but reaches no listener.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.type.ElvavoError;
import com.elvavo.chat.ElvavoChatRoom$Callback;

public class UnsubscribeChannelTask extends Task {

    public interface Callback {
        public void onUnsubscribed(UnsubscribeChannelTask task);
        public void onUnsubscribeFailed(UnsubscribeChannelTask task, ElvavoError error, String message);
    }

    private String channelId;
    private Callback callback;

    public UnsubscribeChannelTask(String channelId, final Callback callback) {
        this.channelId = channelId;
        this.callback = callback;
    }

    @Override
    public void run() {
        ElvavoCCC.unsubscribeChannel(channelId,
            new ElvavoChatRoom$Callback() {
                @Override
                public void onSuccess() {
                    // finish runs before the listener, so the task is already done when
                    // onUnsubscribed arrives; the error path keeps the same order.
                    UnsubscribeChannelTask.this.finish(); // Task finished

                    if (callback != null) {
                        callback.onUnsubscribed(UnsubscribeChannelTask.this);
                    }
                }

                @Override
                public void onError(final ElvavoError elvavoError, final String s) {
                    UnsubscribeChannelTask.this.finish(); // Task finished

                    if (callback != null) {
                        callback.onUnsubscribeFailed(UnsubscribeChannelTask.this, elvavoError, s);
                    }
                }
            });
    }

    @Override
    public void release() {
        // Drop the callback so no result is delivered
        this.callback = null;
    }
}
