/*
 * Handles the list of channel subscriptions. On success it logs "complete" when the console
 * exists, prints the subscription infos and re-enables submitting. On error it prints the error
 * and message and re-enables submitting.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC$RetrieveAllChannelChatRoomCallBack;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.type.ElvavoError;

import java.util.List;

class ChannelApiDemoActivity$RetrieveSubscribedChannelsCallback implements ElvavoCCC$RetrieveAllChannelChatRoomCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$RetrieveSubscribedChannelsCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelsRetrieved(List<MessageElementFactory.ChannelSubscriptionInfo> infos) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
        }
        // The list goes to printSubscriptionInfos as it was received.
        this.activity.printSubscriptionInfos(infos);
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onRetrieveError(ElvavoError error, String message) {
        this.activity.printError(error, message);
        this.activity.setSubmitEnabled(true);
    }
}
