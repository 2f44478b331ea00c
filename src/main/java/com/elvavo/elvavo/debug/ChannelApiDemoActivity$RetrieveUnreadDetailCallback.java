/*
 * Handles unread-status results for a set of channels. Success logs "complete" if the console
 * exists and prints the returned items with printItems, while failure prints the error and
 * message. Both outcomes re-enable submitting.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.chat.ElvavoCCC$RetrieveChannelsUnreadStatusResponseCallBack;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$RetrieveUnreadDetailCallback implements ElvavoCCC$RetrieveChannelsUnreadStatusResponseCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$RetrieveUnreadDetailCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnreadStatusError(String[] channelIds, ElvavoError error, String message) {
        this.activity.printError(error, message);
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onUnreadStatusRetrieved(String[] channelIds, ElvavoPubSubItem[] items) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
        }
        // Unread results share printItems with the message callbacks, since both arrive as
        // ElvavoPubSubItem arrays.
        this.activity.printItems(items);
        this.activity.setSubmitEnabled(true);
    }
}
