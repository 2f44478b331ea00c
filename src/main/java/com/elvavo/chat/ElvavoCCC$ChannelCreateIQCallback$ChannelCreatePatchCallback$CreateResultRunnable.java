/*
 * Reports the outcome of a channel create once its patch step has finished: a room means success,
 * and a null room means failure with ElvavoError.UNKNOWN.
 */
package com.elvavo.chat;

import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.type.ElvavoError;

class ElvavoCCC$ChannelCreateIQCallback$ChannelCreatePatchCallback$CreateResultRunnable implements Runnable
{
    final ElvavoCCC$ChannelCreateIQCallback$ChannelCreatePatchCallback patchCallback;
    final DBChannelChatRoom room;
    
    ElvavoCCC$ChannelCreateIQCallback$ChannelCreatePatchCallback$CreateResultRunnable(final ElvavoCCC$ChannelCreateIQCallback$ChannelCreatePatchCallback patchCallback, final DBChannelChatRoom room) {
        this.patchCallback = patchCallback;
        this.room = room;
    }
    
    @Override
    public void run() {
        // The listener is reached through the patch callback's owner, so the room is only handed
        // on when present; a null room is turned into a failure, not passed to onCreateSuccess.
        if (this.room != null) {
            this.patchCallback.owner.callback.onCreateSuccess(this.room);
        }
        else {
            final ElvavoError unknown = ElvavoError.UNKNOWN;
            this.patchCallback.owner.callback.onCreateFailure(unknown, unknown.getDescription());
        }
    }
}
