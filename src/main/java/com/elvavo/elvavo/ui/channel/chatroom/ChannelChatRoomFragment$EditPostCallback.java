/*
 * Handles the result of publishing an edited post. On success it leaves edit mode by resetting the
 * input, but only while the fragment is attached and edit mode is still active. On failure it logs
 * the error and then, if the fragment is attached, reacts by error type. A network loss goes to
 * edit mode's offline handling, and other errors show a dialog. The input is reset unless the edit
 * counts as saved offline.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC$PublishMessageResponseCallBack;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.type.ElvavoError;
import com.welvetra.wispiapp.R;

class ChannelChatRoomFragment$EditPostCallback implements ElvavoCCC$PublishMessageResponseCallBack {

    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$EditPostCallback(ChannelChatRoomFragment channelchatroomfragment) {
        this.fragment = channelchatroomfragment;
    }

    @Override
    public void onPublished(String s) {
        Log.debug(ChannelChatRoomFragment.TAG, (new StringBuilder()).append("Edit completed ").append(s).toString());

        // A late reply cannot clear the input once the fragment is detached or edit mode has
        // ended.
        if (fragment.isAdded() && fragment.editPostMode.isActive()) {
            fragment.resetInputAfterSend();
        }
    }

    @Override
    public void onPublishError(String messageId, ElvavoError error, String errorMessage) {
        Log.error(ChannelChatRoomFragment.TAG, (new StringBuilder()).append("Edit error ").append(error.getDescription()).toString());
        if (!fragment.isAdded()) {
            return;
        }

        boolean isSavedOffline = false;
        // The edit counts as saved offline only when the network error names the post that is
        // still being edited. A reply for any other message falls through to the reset after the
        // switch.
        if (error == ElvavoError.NETWORK_NOT_AVAILABLE && messageId.equals(fragment.editPostMode.getEditingPost().getMessageId())) {
            isSavedOffline = true;
        }

        // Example: ITEM_NOT_FOUND resets the input, falls into default to show the dialog, and is
        // reset again below because isSavedOffline is false. NO_ERROR reaches only that later
        // reset.
        switch (error) {
            case NO_ERROR:
                break;

            case NETWORK_NOT_AVAILABLE:
                fragment.editPostMode.handleNetworkUnavailable(isSavedOffline);
                break;

            case ITEM_NOT_FOUND:
                fragment.resetInputAfterSend();
                // falls through to show the error dialog

            default:
                ElvavoDialogFactory.getInstance().buildFromResIds(fragment.getContext(), R.string.POPUP_WISPI, R.string.channel_error_post_edit).show();
                break;
        }

        if (!isSavedOffline) {
            fragment.resetInputAfterSend();
        }
    }

}
