/*
 * Reports a promote-administrator request to ChannelApiDemoActivity through the
 * subscriber-modification callback: success logs "complete" when consoleLog exists, failure goes
 * to printError, and either way setSubmitEnabled(true) is called.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC$ModifyChannelSubscribersResponseCallBack;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$PromoteAdminCallback implements ElvavoCCC$ModifyChannelSubscribersResponseCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$PromoteAdminCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    /**
     * The subscribers and role of the change are not logged; only the fixed "complete" line is.
     */
    @Override
    public void onSubscribersModified(String channelId, String[] subscribers, ElvavoChatChannel.SubscribeRole role) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
        }
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onSubscribersModifyError(String channelId, String[] subscribers, String[] failedSubscribers, ElvavoChatChannel.SubscribeRole role, ElvavoError error, String message) {
        this.activity.printError(error, message);
        this.activity.setSubmitEnabled(true);
    }
}
