package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

class ElvavoCCC$ChannelCreateIQCallback$2 implements Runnable
{
    final ElvavoCCC$ChannelCreateIQCallback owner;
    final ElvavoError error;
    
    ElvavoCCC$ChannelCreateIQCallback$2(final ElvavoCCC$ChannelCreateIQCallback owner, final ElvavoError error) {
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
