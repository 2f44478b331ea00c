/*
 * Renames a channel: run() sends the new title to ElvavoCCC.updateChannelTitle and reports the
 * result to a package-private Callback. Listener calls are posted with
 * ElvavoServiceExecutor.postToMainThread, and finish() follows the post on both paths; release(),
 * here protected, nulls the listener so a late result posts nothing.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.chat.ElvavoCCC$UpdateChannelPropertyCallBack;

class UpdateChannelNameTask extends Task {
    /**
     * Package-visible and final, so other classes in the package can read it after the task is
     * created.
     */
    final String channelId;
    private final String newName;

    interface Callback {
        void onNameUpdated(String channelId, String name);

        void onNameError(ElvavoError error, String message);
    }

    Callback callback;

    UpdateChannelNameTask(String channelId, String newName, Callback callback) {
        this.channelId = channelId;
        this.newName = newName;
        this.callback = callback;
    }

    @Override
    public void run() {
        ElvavoCCC.updateChannelTitle(channelId, newName, new ElvavoCCC$UpdateChannelPropertyCallBack() {
            @Override
            public void onPropertyUpdated(String channelId, ElvavoChatChannel.Field field, final String newName) {
                if (callback != null) {
                    // The qualified UpdateChannelNameTask.this.channelId is needed because the
                    // callback parameter of the same name shadows the field; the name reported is
                    // the one the SDK returned.
                    ElvavoServiceExecutor.postToMainThread(() -> callback.onNameUpdated(UpdateChannelNameTask.this.channelId, newName));
                }
                finish();
            }

            @Override
            public void onPropertyUpdateError(final String channelId, final ElvavoError err, final String message) {
                if (callback != null) {
                    ElvavoServiceExecutor.postToMainThread(() -> callback.onNameError(err, message));
                }
                finish();
            }
        });
    }

    @Override
    protected void release() {
        callback = null;
    }

}
