/*
 * Tells the delete listener that the channel is deleted, naming it by the id held on the outer
 * delete callback that the patch callback belongs to.
 */
package com.elvavo.chat;

class ElvavoCCC$ChannelDeleteIQCallback$ChannelDeletePatchCallback$ChannelDeleteSuccessRunnable implements Runnable
{
    final ElvavoCCC$ChannelDeleteIQCallback$ChannelDeletePatchCallback patchCallback;
    
    ElvavoCCC$ChannelDeleteIQCallback$ChannelDeletePatchCallback$ChannelDeleteSuccessRunnable(final ElvavoCCC$ChannelDeleteIQCallback$ChannelDeletePatchCallback patchCallback) {
        this.patchCallback = patchCallback;
    }
    
    @Override
    public void run() {
        this.patchCallback.owner.callback.onDeleteSuccess(this.patchCallback.owner.channelId);
    }
}
