package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.List;

/**
 * Reports in-place item updates and inserted ranges of room messages.
 */
public interface IDataSetChangeListener {

    void onItemUpdated(int updateAction, RoomStateMessage item, int position);

    void onItemsRangeInserted(int insertType, List<RoomStateMessage> newItems);

}
