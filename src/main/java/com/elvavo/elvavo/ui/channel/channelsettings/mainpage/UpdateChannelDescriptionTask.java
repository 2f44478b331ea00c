/*
 * Changes a channel's description through ElvavoCCC.updateChannelDescription and reports the
 * result to a package-private Callback. Unlike the preference tasks, the listener calls are handed
 * to ElvavoServiceExecutor.postToMainThread instead of being made on the thread that delivers the
 * SDK result, and finish() runs after that hand-off. release() nulls the listener so a result that
 * arrives later posts nothing.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.chat.ElvavoCCC$UpdateChannelPropertyCallBack;

class UpdateChannelDescriptionTask extends Task {
    private String channelId;
    private String description;

    interface Callback {
        void onDescriptionUpdated(String channelId, String description);

        void onDescriptionError(ElvavoError error, String message);
    }

    Callback callback;

    UpdateChannelDescriptionTask(String channelId, String description, Callback callback) {
        this.channelId = channelId;
        this.description = description;
        this.callback = callback;
    }

    @Override
    public void run() {
        ElvavoCCC.updateChannelDescription(channelId, description, new ElvavoCCC$UpdateChannelPropertyCallBack() {
            @Override
            public void onPropertyUpdated(String channelId, ElvavoChatChannel.Field field, final String description) {
                if (callback != null) {
                    // Reports the channel id and description given by the SDK callback, not the
                    // fields this task sent.
                    ElvavoServiceExecutor.postToMainThread(() -> callback.onDescriptionUpdated(channelId, description));
                }
                finish();
            }

            @Override
            public void onPropertyUpdateError(final String channelId, final ElvavoError err, final String message) {
                if (callback != null) {
                    ElvavoServiceExecutor.postToMainThread(() -> callback.onDescriptionError(err, message));
                }
                finish();
            }
        });
    }

    @Override
    public void release() {
        callback = null;
    }
}
