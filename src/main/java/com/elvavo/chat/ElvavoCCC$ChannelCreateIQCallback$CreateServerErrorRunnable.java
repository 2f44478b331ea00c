package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

class ElvavoCCC$ChannelCreateIQCallback$CreateServerErrorRunnable implements Runnable
{
    final ElvavoCCC$ChannelCreateIQCallback owner;
    final ElvavoError error;
    
    ElvavoCCC$ChannelCreateIQCallback$CreateServerErrorRunnable(final ElvavoCCC$ChannelCreateIQCallback owner, final ElvavoError error) {
        this.owner = owner;
        this.error = error;
    }
    
    /**
     * Passes the server error, mapped to ElvavoError, on the main thread. The error must not be
     * null.
     */
    @Override
    public void run() {
        this.owner.callback.onCreateFailure(this.error, this.error.getDescription());
    }
}
