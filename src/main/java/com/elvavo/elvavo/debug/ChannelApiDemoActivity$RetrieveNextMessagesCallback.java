/*
 * Handles the reply to a fetch of further messages. Errors go to printError, while successes log
 * "complete" when a console exists and print the items. Both paths re-enable submitting.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.ElvavoCCC$RetrieveMessageResponseCallBack;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$RetrieveNextMessagesCallback implements ElvavoCCC$RetrieveMessageResponseCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$RetrieveNextMessagesCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessageError(String channelId, ElvavoError error, String message) {
        this.activity.printError(error, message);
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onMessageRetrieved(String channelId, ElvavoPubSubItem[] items) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
        }
        this.activity.printItems(items);
        // Re-enabling is the last step on each path.
        this.activity.setSubmitEnabled(true);
    }
}
