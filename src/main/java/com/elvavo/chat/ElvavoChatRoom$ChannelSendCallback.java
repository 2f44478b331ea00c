package com.elvavo.chat;

import com.m800.sdk.IM800Message;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.Log;
import com.elvavo.type.ElvavoError;

class ElvavoChatRoom$ChannelSendCallback
  extends ElvavoChatRoom$InsertMessageCallback
{
  final ElvavoChatRoom room;
  
  ElvavoChatRoom$ChannelSendCallback(ElvavoChatRoom room)
  {
    this.room = room;
  }
  
  @Override
  public void run()
  {
    ElvavoMessage message = getMessage();
    int result = this.room.sendMessageToChannel(message);
    // On a failed send, SMS messages keep their status; other types are marked delivery-failed and
    // saved, which tells the room's listeners.
    if (ElvavoError.NO_ERROR.getCode() != result)
    {
      Log.error(ElvavoChatRoom.TAG, "Fail to send ElvavoMessage!");
      if (message.getContentType() != IM800Message.MessageContentType.sms)
      {
        message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
        ManagedObjectContext context = new ManagedObjectContext();
        context.attach(message.getChatMessage());
        context.save();
      }
    }
  }
}
