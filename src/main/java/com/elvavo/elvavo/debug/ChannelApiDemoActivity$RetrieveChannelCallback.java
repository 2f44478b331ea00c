/*
 * Shows a retrieved channel. On success it logs "complete" when the console exists, prints the
 * channel through printChannel and re-enables submitting; a failure prints the error and message
 * and also re-enables submitting.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC$RetrieveChannelChatRoomCallBack;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$RetrieveChannelCallback implements ElvavoCCC$RetrieveChannelChatRoomCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$RetrieveChannelCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelRetrieved(ElvavoChatChannel channel) {
        if (activity.consoleLog != null) {
            activity.consoleLog.appendLine("complete");
        }
        // printChannel runs whether or not consoleLog is null.
        activity.printChannel(channel);
        activity.setSubmitEnabled(true);
    }

    @Override
    public void onRetrieveError(String id, ElvavoError error, String message) {
        activity.printError(error, message);
        activity.setSubmitEnabled(true);
    }
}
