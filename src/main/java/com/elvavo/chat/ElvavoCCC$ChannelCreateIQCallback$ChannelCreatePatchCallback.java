/*
 * Handles the end of the local sync patch queued after a channel is created. When a creation
 * callback is waiting, it stores the patch time as the channel's last-read mark and then posts the
 * patch's room to the main thread.
 */
package com.elvavo.chat;

import com.elvavo.chat.ccc.ChannelInfoSyncPatch;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.ElvavoServiceExecutor;

class ElvavoCCC$ChannelCreateIQCallback$ChannelCreatePatchCallback implements ChatRoomUpdateManager.UpdatePatchCallback
{
    final ElvavoCCC$ChannelCreateIQCallback owner;
    
    ElvavoCCC$ChannelCreateIQCallback$ChannelCreatePatchCallback(final ElvavoCCC$ChannelCreateIQCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void onPatchResult(final boolean success, final ChatRoomUpdateManager.UpdatePatch patch) {
        if (this.owner.callback != null) {
            // The cast relies on the patch being the ChannelInfoSyncPatch queued by the owner's
            // onResult. A null room skips the last-read write but is still reported.
            final DBChannelChatRoom room = ((ChannelInfoSyncPatch)patch).getRoom();
            if (room != null) {
                final ManagedObjectContext moc = new ManagedObjectContext();
                ElvavoCCC.updateChannelLastRead(moc, room.getChannelId(), patch.getPatchTime());
                moc.save();
            }
            ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$ChannelCreateIQCallback$ChannelCreatePatchCallback$CreateResultRunnable(this, room));
        }
    }
}
