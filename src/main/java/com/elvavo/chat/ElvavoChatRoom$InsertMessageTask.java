/*
 * Resolves which room a message belongs to, stores it there, and then passes the message and the
 * insert outcome to an optional callback. Outgoing messages get their room from the recipient
 * address, and incoming ones from the peer. A message with no content takes a separate path and
 * never reaches the database.
 */
package com.elvavo.chat;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.IMessageListener;
import com.elvavo.utils.ElvavoStringUtils;

import org.jivesoftware.smack.util.StringUtils;

class ElvavoChatRoom$InsertMessageTask
  implements Runnable
{
  private ElvavoMessage message;
  private ElvavoChatRoom$InsertMessageCallback callback;
  
  public ElvavoChatRoom$InsertMessageTask(ElvavoMessage message, ElvavoChatRoom$InsertMessageCallback callback)
  {
    this.message = message;
    this.callback = callback;
  }
  
  @Override
  public void run()
  {
    boolean persisted = insertMessage(this.message);
    if (this.callback != null)
    {
      this.callback.setMessage(this.message);
      this.callback.setPersist(persisted);
      // setMessage and setPersist come before submit so the callback sees both values when it
      // runs.
      this.callback.submit();
    }
  }
  
  /**
   * Returns true when the message is skipped for a missing participant or for having no content,
   * and insertToDb's result otherwise, so true does not by itself mean a row was written.
   */
  public static boolean insertMessage(ElvavoMessage message)
  {
    Log.debug("Task for insert message to room...");
    String roomId;
    if (message.getDirection() == IM800Message.MessageDirection.OUTGOING)
    {
      String recipient = message.getTo();
      // parseBareAddress drops the resource part, e.g. "user@host/res" becomes "user@host".
      roomId = recipient == null ? null : StringUtils.parseBareAddress(recipient);
      if (TextUtils.isEmpty(roomId))
      {
        Log.error("NO PARTICIPANT in chat room" + message.toXml());
        return true;
      }
      ElvavoChatType chatType = message.getChatType();
      // For SMS the room id is rebuilt from the full recipient via parseName, replacing the bare
      // address computed above.
      if ((chatType == ElvavoChatType.SMS) && (recipient.contains("@"))) {
        roomId = ElvavoStringUtils.parseName(recipient);
      }
      // The final id is the describeJid form of the address combined with the chat type.
      roomId = ElvavoChatMember.describeJid(roomId, chatType);
    }
    else
    {
      ElvavoChatMember peer = message.getPeer();
      if (peer == null)
      {
        Log.error("NO PARTICIPANT in chat room" + message.toXml());
        return true;
      }
      roomId = peer.describe();
    }
    Log.debug("message: " + message.getMessageId() + " insert to room: " + roomId);
    // Messages without content only carry a chat state; they are sent or dispatched, not stored.
    if (!message.hasContent())
    {
      // Only outgoing messages with the active chat-state extension are sent; with no channel the
      // message is just logged and dropped.
      if ((IM800Message.MessageDirection.OUTGOING == message.getChatMessage().getDirection()) && (message.findExtension(null, MessageElementType.CHATSTATES_ACTIVE.getNamespace()) != null))
      {
        ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
        if (channel == null) {
          Log.error("Channel is null! Cannot send message. " + message.getMessageId());
        } else {
          channel.sendMessage(message);
        }
      }
      else
      {
        MessageChangeDispatcher.getInstance().dispatchMessage(message, IMessageListener.MessageEvent.ChatStateChanged);
      }
      return true;
    }
    // The resolved room id is set just before the insert so the stored row belongs to that room.
    message.getChatMessage().setRoomId(roomId);
    return message.insertToDb();
  }
}
