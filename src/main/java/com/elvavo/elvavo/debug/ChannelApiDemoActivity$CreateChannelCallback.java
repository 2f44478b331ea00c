/*
 * Reports a channel-creation result to ChannelApiDemoActivity: success logs "complete" and prints
 * the returned DBChannelChatRoom through printChannelRoom, failure calls printError, and both end
 * with setSubmitEnabled(true).
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC$CreateChannelChatRoomCallBack;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$CreateChannelCallback implements ElvavoCCC$CreateChannelChatRoomCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$CreateChannelCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateSuccess(DBChannelChatRoom channel) {
        if (activity.consoleLog != null) {
            activity.consoleLog.appendLine("complete");
        }
        activity.printChannelRoom(channel);
        activity.setSubmitEnabled(true);
    }

    @Override
    public void onCreateFailure(ElvavoError error, String channelDescription) {
        // The second argument of onCreateFailure is passed to printError as its message text.
        activity.printError(error, channelDescription);
        activity.setSubmitEnabled(true);
    }
}
