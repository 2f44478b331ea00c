package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

/**
 * Reports a failed channel property update for channelId. The callback and error must be non-null.
 */
final class ElvavoCCC$PropertyUpdateErrorRunnable implements Runnable {
    final ElvavoCCC$UpdateChannelPropertyCallBack callback;
    final String channelId;
    final ElvavoError error;

    ElvavoCCC$PropertyUpdateErrorRunnable(ElvavoCCC$UpdateChannelPropertyCallBack callback, String channelId, ElvavoError error) {
        this.callback = callback;
        this.channelId = channelId;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onPropertyUpdateError(this.channelId, this.error, this.error.getDescription());
    }
}
