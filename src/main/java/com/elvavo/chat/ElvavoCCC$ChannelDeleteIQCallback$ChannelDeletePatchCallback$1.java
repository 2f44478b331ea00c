package com.elvavo.chat;

class ElvavoCCC$ChannelDeleteIQCallback$ChannelDeletePatchCallback$1 implements Runnable
{
    final ElvavoCCC$ChannelDeleteIQCallback$ChannelDeletePatchCallback patchCallback;
    
    ElvavoCCC$ChannelDeleteIQCallback$ChannelDeletePatchCallback$1(final ElvavoCCC$ChannelDeleteIQCallback$ChannelDeletePatchCallback patchCallback) {
        this.patchCallback = patchCallback;
    }
    
    /**
     * Reports deletion success on the main thread once the local deletion patch has run.
     */
    @Override
    public void run() {
        this.patchCallback.owner.callback.onDeleteSuccess(this.patchCallback.owner.channelId);
    }
}
