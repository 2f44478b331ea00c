/*
 * Reports a failed demotion to the owner's listener with the channel id, the member ids that were
 * to be demoted, and the error with its description.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

class ElvavoCCC$ChannelDemoteAdminCallback$DemoteAdminIQErrorRunnable implements Runnable
{
    final ElvavoCCC$ChannelDemoteAdminCallback owner;
    final ElvavoError error;
    
    ElvavoCCC$ChannelDemoteAdminCallback$DemoteAdminIQErrorRunnable(final ElvavoCCC$ChannelDemoteAdminCallback owner, final ElvavoError error) {
        this.owner = owner;
        this.error = error;
    }
    
    @Override
    public void run() {
        this.owner.callback.onDemoteAdministratorResult(this.owner.channelId, this.owner.memberIds, this.error, this.error.getDescription());
    }
}
