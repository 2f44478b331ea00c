package com.elvavo.elvavo.ui.chatlist;

import com.elvavo.elvavo.im.fragment.create.CreateChatRoomFragment;

import proguard.annotation.Keep;

/**
 * The "new chat" destination (FragmentInfo.CREATE_ROOM) opened from the chat list's button and the
 * NEW_CHAT shortcut: the contact picker of CreateChatRoomFragment, where one picked contact opens
 * a one-to-one room and several go on to the group details.
 */
@Keep
public class ChatCreationFragment extends CreateChatRoomFragment {
}
