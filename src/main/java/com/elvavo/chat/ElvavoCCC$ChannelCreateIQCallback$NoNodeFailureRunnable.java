/*
 * Tells the create listener that the channel create failed, with ElvavoError.UNKNOWN and its
 * description as the message; no room or server error is carried.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

class ElvavoCCC$ChannelCreateIQCallback$NoNodeFailureRunnable implements Runnable
{
    final ElvavoCCC$ChannelCreateIQCallback owner;
    
    ElvavoCCC$ChannelCreateIQCallback$NoNodeFailureRunnable(final ElvavoCCC$ChannelCreateIQCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        final ElvavoError unknown = ElvavoError.UNKNOWN;
        this.owner.callback.onCreateFailure(unknown, unknown.getDescription());
    }
}
