/*
 * Turns database row changes and chat message events into keyed actions on the ROOM load type, so
 * that one room refreshes per key. Calling start registers this object on each watched table and
 * for chat room messages, and stop removes both. Row changes pass through a type dispatch into
 * notifyRoomChanged, which emits a RoomLoadAction. Message events emit a RoomMessageAction. Both
 * actions read the room back through findRoomView.
 */
package com.elvavo.elvavo.improve.listeners;

import android.database.Cursor;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.object.IMessageListener;
import com.elvavo.connect.object.IMessageListener.MessageEvent;
import com.elvavo.database.DBAttribute;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBRoomView;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectContext.ManagedObjectListener;
import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.elvavo.improve.base.OnObjectsChangeListener;
import com.elvavo.elvavo.improve.type.LoadObjectType;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Listener for all changes related to the chat rooms. Since the Room Item is compounded on many attributes from
 * different table. Thus, this listener allow to coalesce all these changes into one. <p> When there a change with any
 * logic dependencies to the the ChatRoomItem, this listener will listen and coalesce the changes.
 */
public class RoomListener extends ChangeListener
    implements IMessageListener, ManagedObjectListener {

  /**
   * These are the profile columns that affect a room; a change to any one of them refreshes that
   * room once.
   */
  private static final String[] profileFields = {"name", "image", "imageThumb", "jid"};
  /**
   * Any change in these channel columns triggers a refresh, but only when the row is not deleted
   * and its subscription status did not change.
   */
  private static final String[] channelRoomFields = {"CHANNEL_NAME",
      "UNREAD_COUNT",
      "IS_VERIFIED",
      "MUTE_MODE"};

  /**
   * These are the tables whose rows feed the room view; start and stop walk the same array, so
   * registration and removal match.
   */
  private static final ElvavoTable[] roomTables = {
      ElvavoTable.UserProfile,
      ElvavoTable.ChatRoom,
      ElvavoTable.ChatMessage,
      ElvavoTable.ChannelChatRoom,
      ElvavoTable.NativeContact,
      ElvavoTable.Attribute,
      ElvavoTable.ChannelPost
  };

  public RoomListener(OnObjectsChangeListener listener) {
    super(listener);
  }

  @Override
  public void start() {
    super.start();
    for (ElvavoTable table : roomTables) {
      ManagedObjectContext.addListener(table, this);
    }
    // Message events come from ElvavoChatRoom rather than from the table listeners, so they are
    // registered separately and removed in stop.
    ElvavoChatRoom.addMessageListener(this);
  }

  @Override
  public void stop() {
    super.stop();
    for (ElvavoTable table : roomTables) {
      ManagedObjectContext.removeListener(table, this);
    }
    ElvavoChatRoom.removeMessageListener(this);
  }

  @Override
  public long getBatchWindowMillis() {
    // This returns 600, a shorter batch window than the 2000 ms used by the contact listener.
    return TimeUnit.MILLISECONDS.toMillis(600);
  }

  @Override
  public void onMessageStateChanged(ElvavoMessage elvavoMessage, MessageEvent messageEvent) {
  }

  @Override
  public void onMessageEvent(ElvavoMessage msg, MessageEvent messageEvent) {
    // The message's room key becomes the action key, and its chat state later decides whether only
    // the composing subtitle changes.
    loadRoomForMessage(msg.getRoomKey(), msg.getSender(), msg.getChatState());
  }

  @Override
  public void onChanged(ManagedObject mo) {
    Log.debug(String.format(Locale.US, "On objects changed from Elvavo DB: %s ", mo.toString()));
    if (mo instanceof DBUserProfile) {
      onUserProfileChanged((DBUserProfile) mo);
    } else if (mo instanceof DBChatRoom) {
      onChatRoomChanged((DBChatRoom) mo);
    } else if (mo instanceof DBChatMessage) {
      final String fieldName = "status";
      // Other message column changes are ignored; a status change refreshes the room the message
      // belongs to.
      if (mo.hasChange(fieldName)) {
        DBChatMessage dbChatMessage = (DBChatMessage) mo;
        notifyRoomChanged(dbChatMessage.getRoomId(), 4);
      }
    } else if (mo instanceof DBChannelChatRoom) {
      onChannelRoomChanged((DBChannelChatRoom) mo);
    } else if (mo instanceof DBAttribute) {
      onAttributeChanged((DBAttribute) mo);
    } else if (mo instanceof DBChannelPost) {
      // For a post, only lastAction matters, and the refresh is keyed by the post's channel id.
      if (mo.hasChange("lastAction")) {
        DBChannelPost post = (DBChannelPost)mo;
        notifyRoomChanged(post.getChannelId(), 4);
      }
    } else if (mo instanceof DBNativeContact) {
      onNativeContactChanged((DBNativeContact) mo);
    }
  }

  private void onUserProfileChanged(DBUserProfile userProfile) {
    for (String fieldName : profileFields) {
      if (userProfile.hasChange(fieldName)) {
        String jid = userProfile.getJid();
        // The jid is passed through withDomain, so profile changes and native contact changes
        // build room keys the same way.
        notifyRoomChanged(ElvavoCallLogHelper.withDomain(jid), 4);
        // One refresh per profile change is enough, so the loop stops at the first changed field.
        break;
      }
    }
  }

  private void onChatRoomChanged(DBChatRoom chatRoom) {
    if (chatRoom.isDeleted()) {
      notifyRoomChanged(chatRoom.getRoomId(), 5);
    } else {
      // A creationDate change emits type 3 and takes precedence over a roomName or readonly change
      // in the same update.
      if (chatRoom.hasChange("creationDate")) {
        notifyRoomChanged(chatRoom.getRoomId(), 3);
      } else if (chatRoom.hasChange("roomName") || chatRoom.hasChange("readonly")) {
        notifyRoomChanged(chatRoom.getRoomId(), 4);
      }
    }
  }

  private void onChannelRoomChanged(DBChannelChatRoom dbChannelChatRoom) {
    if (dbChannelChatRoom.isDeleted()) {
      notifyRoomChanged(dbChannelChatRoom.getChannelId(), 5);
    } else if (dbChannelChatRoom.hasChange("SUBSCRIBE_STATUS")) {
      // Subscribed maps to 3; any other status emits 5, the same type as a deleted channel row.
      int changeType = dbChannelChatRoom.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Subscribed ?
          3 : 5;
      notifyRoomChanged(dbChannelChatRoom.getChannelId(), changeType);
    } else {
      // Field changes
      for (String field : channelRoomFields) {
        if (dbChannelChatRoom.hasChange(field)) {
          notifyRoomChanged(dbChannelChatRoom.getChannelId(), 4);
          break;
        }
      }
    }
  }

  private void onAttributeChanged(DBAttribute attr) {
    // Only room_property attributes count; extra1 serves as the room key whose value change
    // triggers a refresh.
    if ("room_property".equals(attr.getType())) {
      if (attr.hasChange("value")) {
        notifyRoomChanged(attr.getExtra1(), 4);
      }
    }
  }

  private void onNativeContactChanged(DBNativeContact contact) {
    // Only a displayName change matters. Each Elvavo phone is mapped to a jid, and that room is
    // refreshed.
    if (contact.hasChange("displayName")) {
      Set<String> elvavoPhones = contact.getElvavoPhones();
      if (elvavoPhones != null) {
        for (String msisdn : elvavoPhones) {
          notifyRoomChanged(ElvavoCallLogHelper.withDomain(msisdn), 4);
        }
      }
    }
  }

  private void loadRoomForMessage(String jid, ElvavoChatMember sender, String elementName) {
    RoomMessageAction action =
        new RoomMessageAction(this, jid, elementName, sender);
    emitChange(LoadObjectType.ROOM, action);
  }

  private void notifyRoomChanged(String jid, int changeType) {
    Log.debug(String.format("Starting Room change update for UID: %s", jid));
    RoomLoadAction action = new RoomLoadAction(this, jid, changeType);
    emitChange(LoadObjectType.ROOM, action);
  }

  /**
   * This reads at most one room view row for the id, bound as a query argument. It returns null
   * when nothing matches and closes the cursor in finally, even if mapping throws.
   */
  DBRoomView findRoomView(String uid) {
    Cursor c = ElvavoCursorFactory
        .rawQuery("SELECT * FROM " + ElvavoTable.RoomView + " WHERE roomId=? LIMIT 1",
            new String[] {uid});
    try {
      List<DBRoomView> roomViews = DBRoomView.listFromCursor(ElvavoTable.RoomView, c);
      return roomViews.isEmpty() ? null : roomViews.get(0);
    } finally {
      IOUtils.closeQuietly(c);
    }
  }

}
