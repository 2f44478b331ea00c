package com.elvavo.elvavo.ui.roomlist.base;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatRoom$Callback;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.improve.type.ActionLoadType;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.DeleteChannelTask;
import com.elvavo.elvavo.ui.contacts.UserContactType;

import java.util.List;

import io.reactivex.Observable;

/**
 * The data side of the room list: paged room loads reported to a DataListener, the search over
 * local rooms and public channels, and the room and channel operations.
 */
public interface IRoomListModel {

    /** Where a group of search results comes from. */
    enum SearchType {
        /** The user's own rooms. */
        LOCAL,
        /** Public channels found on the server. */
        GLOBAL
    }

    /** One group of search results. */
    class SearchResultHolder {
        public final List<? extends RoomItem> results;
        public final SearchType searchType;

        public SearchResultHolder(List<? extends RoomItem> results, SearchType searchType) {
            this.results = results;
            this.searchType = searchType;
        }
    }

    interface DataListener {
        void onDataLoaded(List<RoomItem> list, ActionLoadType loadType);

        /** A load or search has finished. */
        void onLoadFinished();
    }

    /** What kind of contact the other side of a one-to-one room is. */
    interface ChatRoomTypeCallback {
        /** A phone contact: its id, numbers and name. */
        void onRoomTypeResolved(long contactId, String[] numbers, String contactName);

        /** Not a phone contact: an app user or someone unknown. */
        void onContactTypeResolved(UserContactType contactType, String contactName);
    }

    void setDataListener(DataListener dataListener);

    /** Drops the listener and the loaded state. */
    void reload();

    void loadRooms(ActionLoadType loadType);

    ElvavoChatRoom getChatRoom(String title);

    /** Leaves and removes a group; false when no request could be sent. */
    boolean tryRemoveChatRoom(ElvavoChatRoom room, ElvavoChatRoom$Callback callback);

    void leaveChannel(String groupId, ElvavoChatRoom$Callback callback);

    void deleteChannel(String groupId, DeleteChannelTask.Callback callback);

    /** Emits the local and the global results of the query, as they arrive. */
    Observable<List<SearchResultHolder>> search(String query);

    void fetchRoomType(String title, ChatRoomTypeCallback callback);
}
