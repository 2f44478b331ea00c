/*
 * Sends a muted flag for one channel to ElvavoCCC.setDeliverPreference and reports the outcome
 * through Callback. finish() is called before the listener on both paths, and release() nulls the
 * listener so a result that arrives afterwards is ignored.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.type.ElvavoError;
import com.elvavo.chat.ElvavoCCC$ModifySubscriberPreferenceResponseCallBack;

public class SetMuteTask extends Task {
    private String channelId;
    /**
     * Passed unchanged to setDeliverPreference and returned as isSet on success; the
     * SubscriberPreference the SDK returns is not consulted.
     */
    boolean muted;

    public interface Callback {
        void onMuteSet(SetMuteTask self, String channelId, boolean isSet);

        void onMuteError(SetMuteTask self, ElvavoError error, String message);
    }

    Callback callback;

    public SetMuteTask(String channelId, boolean muted, Callback callback) {
        this.channelId = channelId;
        this.muted = muted;
        this.callback = callback;
    }

    @Override
    public void run() {
        ElvavoCCC.setDeliverPreference(channelId, muted, new ElvavoCCC$ModifySubscriberPreferenceResponseCallBack() {
            @Override
            public void onPreferenceModified(String nickname, ElvavoChatChannel.SubscriberPreference response, String extraData) {
                finish();
                if (callback != null) {
                    callback.onMuteSet(SetMuteTask.this, nickname, SetMuteTask.this.muted);
                }
            }

            @Override
            public void onPreferenceModifyError(String nickname, ElvavoError err, String message) {

                // The error path hands back the SDK's error and message but not the nickname it
                // received.
                finish();
                if (callback != null) {
                    callback.onMuteError(SetMuteTask.this, err, message);
                }
            }
        });
    }

    @Override
    public void release() {
        callback = null;
    }

}
