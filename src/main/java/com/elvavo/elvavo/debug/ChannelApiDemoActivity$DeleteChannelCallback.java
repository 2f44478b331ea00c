/*
 * Reports a channel deletion to ChannelApiDemoActivity: onDeleteSuccess logs "complete" when
 * consoleLog exists, onDeleteResult hands the error and message to printError, and both call
 * setSubmitEnabled(true).
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC$DeleteChatRoomResponseCallBack;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$DeleteChannelCallback implements ElvavoCCC$DeleteChatRoomResponseCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$DeleteChannelCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    /**
     * Handled as the failure path; the channelId is not used.
     */
    @Override
    public void onDeleteResult(String channelId, ElvavoError error, String message) {
        this.activity.printError(error, message);
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onDeleteSuccess(String channelId) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
        }
        this.activity.setSubmitEnabled(true);
    }
}
