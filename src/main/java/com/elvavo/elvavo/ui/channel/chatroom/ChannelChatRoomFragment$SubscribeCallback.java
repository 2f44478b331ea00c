/*
 * Handles the result of a subscribe request. Success dismisses the progress dialog and adds one to
 * the room's total subscriber count. An error shows a failure dialog only while the fragment is
 * visible, and dismisses the progress dialog in every case.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.chat.ElvavoChatRoom$Callback;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.type.ElvavoError;
import com.welvetra.wispiapp.R;

class ChannelChatRoomFragment$SubscribeCallback implements ElvavoChatRoom$Callback {

    final ChannelChatRoomFragment fragment;
    final ElvavoProgressDialog progressDialog;

    ChannelChatRoomFragment$SubscribeCallback(ChannelChatRoomFragment ChannelChatRoomFragment, ElvavoProgressDialog maaiiprogressdialog) {
        this.fragment = ChannelChatRoomFragment;
        progressDialog = maaiiprogressdialog;
    }

    @Override
    public void onSuccess() {
        progressDialog.dismiss();
        // Example: a count of 41 becomes 42. The count is raised locally from the stored value,
        // not read again.
        fragment.channelRoom.setTotalSubscribers(fragment.channelRoom.getTotalSubscribers() + 1L);
    }

    @Override
    public void onError(ElvavoError result, String message) {
        // When the fragment is not visible, no dialog is shown, but the progress dialog below is
        // still dismissed.
        if (fragment.isVisible()) {
            ElvavoDialogFactory.getInstance().buildFromTexts(fragment.getActivity(),
                    null,
                    fragment.getContext().getString(R.string.channel_fail_to_subscribe)).show();
        }
        progressDialog.dismiss();
    }

}
