package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

final class ElvavoCCC$PropertyUpdateFailureRunnable implements Runnable {
    final ElvavoCCC$UpdateChannelPropertyCallBack callback;
    final String channelId;
    final ElvavoError error;

    ElvavoCCC$PropertyUpdateFailureRunnable(ElvavoCCC$UpdateChannelPropertyCallBack callback, String channelId, ElvavoError error) {
        this.callback = callback;
        this.channelId = channelId;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onPropertyUpdateError(this.channelId, this.error, this.error.getDescription());
    }
}
