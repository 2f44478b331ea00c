package com.elvavo.elvavo.ui.chatlist;

import com.elvavo.elvavo.im.fragment.create.CreateGroupChatFragment;

import proguard.annotation.Keep;

/**
 * The "new chat" destination (FragmentInfo.CREATE_ROOM) opened from the chat list's button and the
 * NEW_CHAT shortcut: the contact picker of CreateGroupChatFragment, where one picked contact opens
 * a one-to-one room and several go on to the group details.
 */
@Keep
public class ChatCreationFragment extends CreateGroupChatFragment {
}
