/*
 * Reports a successful demotion of administrators, handing the listener the channel id and the
 * member ids stored on the outer demote callback, which is reached through the patch callback's
 * owner.
 */
package com.elvavo.chat;

class ElvavoCCC$ChannelDemoteAdminCallback$ChannelDemoteAdminPatchCallback$DemoteAdminSuccessRunnable implements Runnable
{
    final ElvavoCCC$ChannelDemoteAdminCallback$ChannelDemoteAdminPatchCallback patchCallback;
    
    ElvavoCCC$ChannelDemoteAdminCallback$ChannelDemoteAdminPatchCallback$DemoteAdminSuccessRunnable(final ElvavoCCC$ChannelDemoteAdminCallback$ChannelDemoteAdminPatchCallback patchCallback) {
        this.patchCallback = patchCallback;
    }
    
    @Override
    public void run() {
        this.patchCallback.owner.callback.onDemoteAdministratorSuccess(this.patchCallback.owner.channelId, this.patchCallback.owner.memberIds);
    }
}
