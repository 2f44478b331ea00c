/*
 * Reports a subscriber-preference change. On success, when the console exists, it logs "complete"
 * and then the changed field and new value; a failure prints the error and message. Both paths
 * re-enable submitting.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC$ModifySubscriberPreferenceResponseCallBack;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.type.ElvavoError;

class ChannelApiDemoActivity$SetAlertModeCallback implements ElvavoCCC$ModifySubscriberPreferenceResponseCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$SetAlertModeCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreferenceModified(String channelId, ElvavoChatChannel.SubscriberPreference preference, String value) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("complete");
            // preference.name() gives the enum constant name, so the line reads "field:<constant>
            // value:<value>".
            this.activity.consoleLog.appendLine("field:" + preference.name() + " value:" + value);
        }
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onPreferenceModifyError(String channelId, ElvavoError error, String message) {
        this.activity.printError(error, message);
        this.activity.setSubmitEnabled(true);
    }
}
