/*
 * Reports the outcome of a channel report request. Success logs "complete" if the console exists,
 * an error goes to printError, and both outcomes re-enable submitting.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoChatRoom$Callback;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$ReportChannelCallback implements ElvavoChatRoom$Callback {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$ReportChannelCallback(ChannelApiDemoActivity channelApiDemoActivity) {
        this.activity = channelApiDemoActivity;
    }

    @Override
    public void onSuccess() {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
        }
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onError(ElvavoError error, String errorMessage) {
        // Both paths end with setSubmitEnabled(true), so a failed request can be sent again.
        this.activity.printError(error, errorMessage);
        this.activity.setSubmitEnabled(true);
    }
}
