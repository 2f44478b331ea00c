/*
 * For system rooms, sets the subtitle from the connection state alone: online text when active,
 * loading text when inactive.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.listener.types;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.IRoomChangeListener;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

public class RoomSystemListener extends BaseRoomListener {

    public RoomSystemListener(IRoomChangeListener listener, String roomId) {

        super(listener, roomId);
    }

    @Override
    public void onActive() {

        getListener().onSubtitleChanged(StringUtil.getStringRes(R.string.ss_online));
    }

    @Override
    public void onInactive() {

        getListener().onSubtitleChanged(StringUtil.getStringRes(R.string.ss_loading));
    }

    /**
     * Chat states are ignored, so typing never changes this subtitle, though the base class still
     * schedules its delayed connection check.
     */
    @Override
    public void onChatStateChanged(ElvavoChatMember member, ElvavoMessage.MessageState state) {
    }
}
