/*
 * Passes a failed channel delete to the owner's listener as onDeleteResult, with the channel id
 * kept on the owner, the error and that error's description.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

class ElvavoCCC$ChannelDeleteIQCallback$ChannelDeleteErrorRunnable implements Runnable
{
    final ElvavoCCC$ChannelDeleteIQCallback owner;
    final ElvavoError error;
    
    ElvavoCCC$ChannelDeleteIQCallback$ChannelDeleteErrorRunnable(final ElvavoCCC$ChannelDeleteIQCallback owner, final ElvavoError error) {
        this.owner = owner;
        this.error = error;
    }
    
    @Override
    public void run() {
        // The error must not be null, since its description is read here.
        this.owner.callback.onDeleteResult(this.owner.channelId, this.error, this.error.getDescription());
    }
}
