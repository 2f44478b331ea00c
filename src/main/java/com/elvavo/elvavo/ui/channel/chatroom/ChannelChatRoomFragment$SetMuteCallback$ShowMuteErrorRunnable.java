/*
 * Failure half of a mute change, queued as a Runnable. It keeps the callback, whose fragment holds
 * the progress dialog, together with the error to report, and reads the fragment only when run.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.type.ElvavoError;

class ChannelChatRoomFragment$SetMuteCallback$ShowMuteErrorRunnable implements Runnable {
    /**
     * The fragment is read through this callback at run time. The dialog that closes is the one
     * the fragment holds at that moment.
     */
    final ChannelChatRoomFragment$SetMuteCallback callback;
    final ElvavoError error;

    ChannelChatRoomFragment$SetMuteCallback$ShowMuteErrorRunnable(ChannelChatRoomFragment$SetMuteCallback callback, ElvavoError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        // The progress dialog closes on failure too. The error dialog is chosen by the error's
        // code.
        callback.fragment.progressDialog.dismiss();

        ElvavoDialogFactory
                .getInstance()
                .createRequestErrorDialog(callback.fragment.getActivity(), error.getCode())
                .show();
    }
}
