/*
 * Predicate deciding whether a given chat room may be selected.
 */
package com.elvavo.elvavo.ui.channel.forward.model;

import com.elvavo.chat.ElvavoChatRoom;

public interface ForwardRoomSelectListener {
    boolean canSelectRoom(ElvavoChatRoom room);
}
