/*
 * Publish-result listener bound to a ChannelApiDemoActivity. On success it logs "complete" to the
 * activity's console. On failure it prints the error through the activity. In both cases it turns
 * the submit control back on.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ElvavoCCC$PublishMessageResponseCallBack;
import com.elvavo.type.ElvavoError;

@SuppressWarnings("unused")
class ChannelApiDemoActivity$MyPublishChannelPostRequest implements ElvavoCCC$PublishMessageResponseCallBack {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$MyPublishChannelPostRequest(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPublished(String mMessageId) {
        // consoleLog can be null, so the success line is skipped rather than dereferencing it.
        if (activity.consoleLog != null) {
            activity.consoleLog.appendLine("complete");
        }
        activity.setSubmitEnabled(true);
    }

    @Override
    public void onPublishError(String mMessageId, ElvavoError mError,
                               String mErrorDescription) {
        activity.printError(mError, mErrorDescription);
        // Re-enabling submit on the error path as well keeps the form usable after a failed
        // publish.
        activity.setSubmitEnabled(true);
    }

}
