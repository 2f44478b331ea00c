package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

/**
 * Reports a failed subscriber preference change for channelId. The callback and error must be
 * non-null.
 */
final class ElvavoCCC$PreferenceModifyErrorRunnable implements Runnable {
    final ElvavoCCC$ModifySubscriberPreferenceResponseCallBack callback;
    final String channelId;
    final ElvavoError error;

    ElvavoCCC$PreferenceModifyErrorRunnable(ElvavoCCC$ModifySubscriberPreferenceResponseCallBack callback, String channelId, ElvavoError error) {
        this.callback = callback;
        this.channelId = channelId;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onPreferenceModifyError(this.channelId, this.error, this.error.getDescription());
    }
}
