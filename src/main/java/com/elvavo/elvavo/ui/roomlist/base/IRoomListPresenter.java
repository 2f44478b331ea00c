package com.elvavo.elvavo.ui.roomlist.base;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.improve.helper.OnPageScrollHandler;
import com.elvavo.elvavo.main.base.Presenter;

/**
 * What the room list screen asks of its presenter. It hears the model (DataListener) and the
 * list's paging (OnPageScrollListener).
 */
public interface IRoomListPresenter extends Presenter<IRoomListView>, IRoomListModel.DataListener,
        OnPageScrollHandler.OnPageScrollListener {

    void onRoomItemClick(RoomItem roomItem);

    /** A long press on a room: its actions are offered. */
    void showRoomOptions(RoomItem roomItem);

    /** The action at index (1 open, 2 clear, 3 delete) chosen for a chat room. */
    void openChatRoomAt(ChatRoomItem roomItem, ElvavoChatRoom chatRoom, int index);

    /** The action at index (1 leave or delete, 2 settings) chosen for a channel. */
    void openChannelAt(ChannelRoomItem channelRoomItem, int index);

    /** Deletes a chat room (a group is left first). */
    void openChatRoom(ElvavoChatRoom chatRoom);

    /** Deletes a channel the user owns. */
    void openChannel(ChannelRoomItem channelRoomItem);

    /** Leaves a channel. */
    void showChannelOptions(ChannelRoomItem channelRoomItem);

    void setSearchActive(boolean active);

    boolean isSearchActive();

    void setSearchQuery(String queryText);

    String getSearchQuery();
}
