package com.elvavo.elvavo.ui.roomlist.base;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.type.ElvavoError;

import java.util.List;

/**
 * The room list screen as its presenter drives it: the list and search results, loading and empty
 * states, errors, and the room and channel actions it offers.
 */
public interface IRoomListView {

    void showRooms(List<? extends RoomItem> roomItems);

    void appendRooms(List<? extends RoomItem> roomItems);

    /** The local (chat room) matches of a search. */
    void updateRooms(List<? extends RoomItem> roomItems);

    /** The global (public channel) matches of a search. */
    void showSearchResults(List<? extends RoomItem> result);

    void showLoading(boolean show);

    /** Shows (true) or hides the empty-state layout. */
    void setRefreshing(boolean refreshing);

    void showMessage(String message);

    void showError(ElvavoError error);

    /** Offers the actions on a chat room (info, clear, delete). */
    void showChatRoomWith(ChatRoomItem item, ElvavoChatRoom chatRoom);

    /** Offers the actions on a channel (settings, leave or delete). */
    void showChannel(ChannelRoomItem item);

    void showChatRoom(ElvavoChatRoom room);

    void showRoomType(long userId, String[] numbers, String name);

    void showContactRoom(ChatRoomItem item, UserContactType userContactType, String contactName);

    void hideChannel(ChannelRoomItem item);

    void showRoom(RoomItem item);

    void hideChatRoom(ElvavoChatRoom room);

    void updateChatRoom(ElvavoChatRoom room);

    void updateChannel(ChannelRoomItem item);

    List<? extends RoomItem> getRoomItems();

    void setSearchActive(boolean isSearching);

    boolean isSearchActive();

    void setSearchQuery(String searchQuery);

    String getSearchQuery();
}
