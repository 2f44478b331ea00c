/*
 * Switches alerts for one channel on or off: run() passes the channel id and the requested flag to
 * ElvavoCCC.setAlertPreference, and the preference callback relays the outcome through Callback.
 * Both outcomes call finish() before notifying, and release() nulls the listener so a late result
 * is silently dropped.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.type.ElvavoError;
import com.elvavo.chat.ElvavoCCC$ModifySubscriberPreferenceResponseCallBack;

public class SetAlertTask extends Task {
    private String channelId;
    /**
     * The requested alert state; it is echoed back as isSet on success rather than read from the
     * SubscriberPreference the SDK returns.
     */
    boolean alertEnabled;

    public interface Callback {
        void onAlertSet(SetAlertTask self, String channelId, boolean isSet);

        void onAlertError(SetAlertTask self, ElvavoError error, String message);
    }

    Callback callback;

    public SetAlertTask(String channelId, boolean alertEnabled, Callback callback) {
        this.channelId = channelId;
        this.alertEnabled = alertEnabled;
        this.callback = callback;
    }

    @Override
    public void run() {
        ElvavoCCC.setAlertPreference(channelId, alertEnabled, new ElvavoCCC$ModifySubscriberPreferenceResponseCallBack() {
            @Override
            public void onPreferenceModified(String nickname, ElvavoChatChannel.SubscriberPreference response, String extraData) {
                finish();
                if (callback != null) {
                    // The first argument is the nickname the SDK reports, and the response and
                    // extraData values are not used.
                    callback.onAlertSet(SetAlertTask.this, nickname, SetAlertTask.this.alertEnabled);
                }
            }

            @Override
            public void onPreferenceModifyError(String nickname, ElvavoError err, String message) {

                finish();
                if (callback != null) {
                    callback.onAlertError(SetAlertTask.this, err, message);
                }
            }
        });
    }

    @Override
    public void release() {
        callback = null;
    }
}
