package com.elvavo.elvavo.im.fragment.channel.createchannel;

import com.elvavo.chat.ElvavoCCC$CreateChannelChatRoomCallBack;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.type.ElvavoError;

class CreateChannelTask$CreateResultHandler implements ElvavoCCC$CreateChannelChatRoomCallBack {
   final CreateChannelTask task;

   CreateChannelTask$CreateResultHandler(CreateChannelTask task) {
      this.task = task;
   }

   /**
    * The task is finished before any callback, whether or not one is still attached.
    */
   @Override
   public void onCreateSuccess(DBChannelChatRoom channel) {
      this.task.finish();
      if(this.task.callback != null) {
         this.task.callback.onTaskCreated(this.task);
      }

   }

   @Override
   public void onCreateFailure(ElvavoError error, String info) {
      this.task.finish();
      if(this.task.callback != null) {
         this.task.callback.onTaskCreateFailed(this.task, error, info);
      }

   }
}
