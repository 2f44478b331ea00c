/*
 * Reports a demote-administrator request to ChannelApiDemoActivity: success logs "complete" when
 * consoleLog exists, failure goes to printError, and both call setSubmitEnabled(true). The
 * channelId and administrators arguments are ignored on both paths.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC$ChannelDemoteAdministratorResponseCallBack;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$DemoteAdminCallback implements ElvavoCCC$ChannelDemoteAdministratorResponseCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$DemoteAdminCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    /**
     * Treated as the failure path; only error and message are forwarded to printError.
     */
    @Override
    public void onDemoteAdministratorResult(String channelId, String[] administrators, ElvavoError error, String message) {
        this.activity.printError(error, message);
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onDemoteAdministratorSuccess(String channelId, String[] administrators) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
        }
        this.activity.setSubmitEnabled(true);
    }
}
