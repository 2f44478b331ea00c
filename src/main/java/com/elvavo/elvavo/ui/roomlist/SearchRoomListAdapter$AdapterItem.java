package com.elvavo.elvavo.ui.roomlist;

import com.elvavo.elvavo.improve.dto.RoomItem;

/**
 * One row of the search list: a room row when item is set, or a divider that has only a viewType.
 */
class SearchRoomListAdapter$AdapterItem {
    final SearchRoomListAdapter adapter;
    final RoomItem item;
    final int viewType;

    SearchRoomListAdapter$AdapterItem(SearchRoomListAdapter adapter, RoomItem item, int viewType) {
        this.adapter = adapter;
        this.item = item;
        this.viewType = viewType;
    }

    SearchRoomListAdapter$AdapterItem(SearchRoomListAdapter adapter, int viewType) {
        this(adapter, null, viewType);
    }

    /**
     * Room rows use the title's hash as their id and dividers use their viewType. Rooms whose
     * titles hash alike share an id.
     */
    final long getItemId() {
        if (this.item != null) {
            return (long) this.item.getTitle().hashCode();
        }
        return (long) this.viewType;
    }
}
