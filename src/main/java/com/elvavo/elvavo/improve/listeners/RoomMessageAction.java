/*
 * Updates one room's item in response to a chat message event, always with change type 4. When the
 * chat state is composing, only the subtitle changes, becoming the sender's display name. Any
 * other state reloads the item from the room view.
 */
package com.elvavo.elvavo.improve.listeners;

import android.text.TextUtils;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.MessageElementType;
import com.elvavo.database.DBRoomView;
import com.elvavo.elvavo.improve.base.IChangeAction;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.helper.ObjectMapHelper;
import com.elvavo.elvavo.main.ApplicationClass;

class RoomMessageAction extends IChangeAction<ChatRoomItem> {
  final RoomListener listener;
  final String roomKey;
  final String elementName;
  final ElvavoChatMember member;

  RoomMessageAction(RoomListener listener, String roomKey, String elementName, ElvavoChatMember member) {
    this.listener = listener;
    this.roomKey = roomKey;
    this.elementName = elementName;
    this.member = member;
  }

  @Override
  public ChatRoomItem apply(ChatRoomItem item) {
    // With no existing item, the action returns null without querying the view.
    if (item != null) {
      String composingName = composingName();
      if (composingName != null) {
        // Only the composing name changes: it stands in the subtitle. The other fields are copied
        // from the existing item.
        return new ChatRoomItem(item.title, item.roomId, item.preview, item.timestamp, item.getUnreadCount(),
            item.starred, item.contentType, item.status, item.chatType, item.pinned, item.muted, item.senderName,
            composingName, item.avatarUrl, item.archived);
      } else {
        // Any other chat state, including null, rebuilds the whole item from the room view, or
        // gives null if the room row is gone.
        DBRoomView roomView = listener.findRoomView(roomKey);
        return roomView != null ?
            ObjectMapHelper.toRoomItem(ApplicationClass.getInstance(), roomView) : null;
      }
    } else {
      return null;
    }
  }

  @Override
  public String getKey() {
    return roomKey;
  }

  @Override
  public int getChangeType() {
    return 4;
  }

  private String composingName() {
    // TextUtils.equals treats two nulls as equal and a single null as unequal, so a null chat
    // state never matches composing.
    return TextUtils.equals(elementName, MessageElementType.CHATSTATES_COMPOSING.getName()) ?
        member.getCurrentUserDisplayName() : null;
  }

}
