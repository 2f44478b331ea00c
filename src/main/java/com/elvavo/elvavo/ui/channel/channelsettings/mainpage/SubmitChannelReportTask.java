/*
 * Files a report against a channel: run() sends the channel id and the reason text to
 * ElvavoCCC.reportChannel and maps the SDK's success or error onto Callback. finish() comes before
 * each notification, and once release() has cleared the listener any later outcome only finishes
 * the task.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.mainpage;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.type.ElvavoError;
import com.elvavo.chat.ElvavoChatRoom$Callback;

public class SubmitChannelReportTask extends Task {

    private String channelId;
    /**
     * Free-text reason forwarded as is; nothing here checks it for null or empty.
     */
    private String reason;

    public interface Callback {
        void onSubmitted(SubmitChannelReportTask self);

        void onSubmitError(SubmitChannelReportTask self, ElvavoError error, String message);
    }

    Callback callback;

    public SubmitChannelReportTask(String channelId, String reason, Callback callback) {
        this.channelId = channelId;
        this.reason = reason;
        this.callback = callback;
    }

    @Override
    public void run() {
        ElvavoCCC.reportChannel(channelId, reason, new ElvavoChatRoom$Callback() {
            @Override
            public void onSuccess() {
                finish();
                if (callback != null) {
                    callback.onSubmitted(SubmitChannelReportTask.this);
                }
            }

            @Override
            public void onError(ElvavoError error, String message) {
                // The error and message come straight from the SDK without translation.
                finish();
                if (callback != null) {
                    callback.onSubmitError(SubmitChannelReportTask.this, error, message);
                }
            }
        });
    }

    @Override
    public void release() {
        callback = null;
    }
}
