/*
 * Reports the outcome of a channel property update to ChannelApiDemoActivity: success writes
 * "complete" to its consoleLog, failure goes to printError, and both paths call
 * setSubmitEnabled(true).
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC$UpdateChannelPropertyCallBack;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$ActivateChannelCallback implements ElvavoCCC$UpdateChannelPropertyCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$ActivateChannelCallback(ChannelApiDemoActivity channelApiDemoActivity) {
        this.activity = channelApiDemoActivity;
    }

    @Override
    public void onPropertyUpdated(String channelId, ElvavoChatChannel.Field field, String value) {
        // When consoleLog is null the success line is dropped, but setSubmitEnabled still runs.
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
        }
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onPropertyUpdateError(String channelId, ElvavoError error, String errorMessage) {
        this.activity.printError(error, errorMessage);
        this.activity.setSubmitEnabled(true);
    }
}
