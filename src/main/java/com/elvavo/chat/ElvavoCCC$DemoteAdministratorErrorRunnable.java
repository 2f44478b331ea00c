/*
 * Carries a failed administrator demotion until run. It then hands the channel id, the member ids,
 * the error and its description to onDemoteAdministratorResult.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

final class ElvavoCCC$DemoteAdministratorErrorRunnable implements Runnable {
    final ElvavoCCC$ChannelDemoteAdministratorResponseCallBack callback;
    final String channelId;
    /**
     * The array reference is stored as given, so changes the caller makes to it before the
     * runnable runs are what the callback sees.
     */
    final String[] memberIds;
    final ElvavoError error;

    ElvavoCCC$DemoteAdministratorErrorRunnable(final ElvavoCCC$ChannelDemoteAdministratorResponseCallBack channelDemoteAdministratorResponseCallBack, final String channelId, final String[] array, final ElvavoError error) {
        this.callback = channelDemoteAdministratorResponseCallBack;
        this.channelId = channelId;
        this.memberIds = array;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onDemoteAdministratorResult(this.channelId, this.memberIds, this.error, this.error.getDescription());
    }
}
