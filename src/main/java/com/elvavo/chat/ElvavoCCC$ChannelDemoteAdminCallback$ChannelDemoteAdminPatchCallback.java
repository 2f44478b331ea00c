/*
 * Reports the end of the local role patch queued by ChannelDemoteAdminCallback. When that object
 * holds a callback, a success runnable is posted to the main thread.
 */
package com.elvavo.chat;

import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.ElvavoServiceExecutor;

class ElvavoCCC$ChannelDemoteAdminCallback$ChannelDemoteAdminPatchCallback implements ChatRoomUpdateManager.UpdatePatchCallback
{
    final ElvavoCCC$ChannelDemoteAdminCallback owner;
    
    ElvavoCCC$ChannelDemoteAdminCallback$ChannelDemoteAdminPatchCallback(final ElvavoCCC$ChannelDemoteAdminCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void onPatchResult(final boolean success, final ChatRoomUpdateManager.UpdatePatch unused) {
        // The callback is read from the owner when the patch completes, not when this object is
        // built.
        if (this.owner.callback != null) {
            ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$ChannelDemoteAdminCallback$ChannelDemoteAdminPatchCallback$DemoteAdminSuccessRunnable(this));
        }
    }
}
