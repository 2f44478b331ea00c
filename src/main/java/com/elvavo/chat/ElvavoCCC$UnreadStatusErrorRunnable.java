package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

/**
 * Delivers an unread-status failure for the given channel ids. The callback and error must be
 * non-null, since both are dereferenced.
 */
final class ElvavoCCC$UnreadStatusErrorRunnable implements Runnable {
    final ElvavoCCC$RetrieveChannelsUnreadStatusResponseCallBack callback;
    final String[] channelIds;
    final ElvavoError error;

    ElvavoCCC$UnreadStatusErrorRunnable(ElvavoCCC$RetrieveChannelsUnreadStatusResponseCallBack callback, String[] channelIds, ElvavoError error) {
        this.callback = callback;
        this.channelIds = channelIds;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onUnreadStatusError(this.channelIds, this.error, this.error.getDescription());
    }
}
