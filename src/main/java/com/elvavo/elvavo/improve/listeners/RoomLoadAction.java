/*
 * Rebuilds a room item from the room view for a row change keyed to that room. The change type
 * passes through unchanged from the listener. Apply ignores the incoming item and queries the view
 * afresh, returning null when no row exists. CHANNEL rooms use the channel mapper and all others
 * use the plain room mapper.
 */
package com.elvavo.elvavo.improve.listeners;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBRoomView;
import com.elvavo.elvavo.improve.base.IChangeAction;
import com.elvavo.elvavo.improve.dto.DataItem;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.improve.helper.ObjectMapHelper;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.utils.ChannelChatRoomManager;

class RoomLoadAction extends IChangeAction<DataItem> {
  final RoomListener listener;
  final String roomKey;
  final int changeType;

  RoomLoadAction(RoomListener listener, String roomKey, int changeType) {
    this.listener = listener;
    this.roomKey = roomKey;
    this.changeType = changeType;
  }

  @Override
  public String getKey() {
    return roomKey;
  }

  @Override
  public int getChangeType() {
    return changeType;
  }

  @Override
  public DataItem apply(DataItem item) {
    DBRoomView roomView = loadView();
    RoomItem roomItem = null;
    if (roomView != null) {
      ApplicationClass app = ApplicationClass.getInstance();
      roomItem = roomView.getRoomType() == ElvavoChatType.CHANNEL ?
          ObjectMapHelper
              .toChannelRoomItem(app, ChannelChatRoomManager.getInstance(), roomView) :
          ObjectMapHelper.toRoomItem(app, roomView);
    }
    return roomItem;
  }

  private DBRoomView loadView() {
    Log.debug("load");
    // The query is delegated to the listener, which owns the room view lookup.
    return listener.findRoomView(roomKey);
  }
}
