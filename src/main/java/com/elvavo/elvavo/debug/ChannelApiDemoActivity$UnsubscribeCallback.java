/*
 * Hands the result of a no-data request back to the issuing activity: errors go to its printError,
 * and success goes to its console log.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoChatRoom$Callback;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$UnsubscribeCallback implements ElvavoChatRoom$Callback {
    /**
     * Both outcomes use this activity's consoleLog, printError and setSubmitEnabled.
     */
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$UnsubscribeCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    /**
     * Error and success both end with setSubmitEnabled(true). Only the success log line depends on
     * consoleLog.
     */
    @Override
    public void onError(ElvavoError error, String message) {
        this.activity.printError(error, message);
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onSuccess() {
        // There is nothing to show on success beyond the fixed line, and it is skipped when no
        // console exists.
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
        }
        this.activity.setSubmitEnabled(true);
    }
}
