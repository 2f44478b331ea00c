/*
 * Reports the result of a channel property update to the activity that started it. It logs a fixed
 * line on success and prints the error on failure, through the activity's shared consoleLog and
 * submit state.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC$UpdateChannelPropertyCallBack;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$UpdateChannelDescriptionCallback implements ElvavoCCC$UpdateChannelPropertyCallBack {
    /**
     * The activity whose consoleLog, printError and setSubmitEnabled are used for reporting.
     */
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$UpdateChannelDescriptionCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    /**
     * Both outcomes end with setSubmitEnabled(true). The error path prints error and message, and
     * the success path ignores field and value.
     */
    @Override
    public void onPropertyUpdateError(String channelId, ElvavoError error, String message) {
        this.activity.printError(error, message);
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onPropertyUpdated(String channelId, ElvavoChatChannel.Field field, String value) {
        // With no consoleLog, a successful update leaves no trace on screen, but submit is still
        // turned back on.
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
        }
        this.activity.setSubmitEnabled(true);
    }
}
