/*
 * Handles the reply to a post deletion request. A success reply is only logged. A result reply
 * logs its error and description, and for errors other than NO_ERROR and ITEM_NOT_FOUND it makes
 * the fragment's post adapter redraw every row.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC$DeletePostResponseCallBack;
import com.elvavo.type.ElvavoError;

import java.util.List;

class ChannelChatRoomFragment$DeletePostCallback implements ElvavoCCC$DeletePostResponseCallBack {

    /**
     * Kept so a failed result can reach the fragment's post adapter.
     */
    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$DeletePostCallback(ChannelChatRoomFragment channelchatroomfragment) {
        this.fragment = channelchatroomfragment;
    }

    @Override
    public void onDeletePostSuccess() {
        Log.debug("Post deleting succeed");
    }

    @Override
    public void onDeletePostResult(List<String> postIds, ElvavoError result, String description) {
        Log.error((new StringBuilder()).append("Post deleting failed ").append(result).append(" ").append(description).toString());
        // Success and not-found leave the list as it is. Any other failure refreshes every row
        // through notifyDataSetChanged.
        if (result != ElvavoError.NO_ERROR && result != ElvavoError.ITEM_NOT_FOUND) {
            fragment.postAdapter.notifyDataSetChanged();
        }
    }

}
