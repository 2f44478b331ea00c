/*
 * Wraps one public-channel create request as a Task. run hands the link, name and description to
 * ElvavoCCC.createChannel, and CreateResultHandler receives the answer, calls finish, then passes
 * success or failure on to the Callback. release drops the callback, so an answer that arrives
 * later still finishes the task but reaches no one.
 */
package com.elvavo.elvavo.im.fragment.channel.createchannel;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoChatChannel;
import com.elvavo.elvavo.utils.task.Task;
import com.elvavo.type.ElvavoError;
import com.elvavo.chat.ElvavoCCC$CreateChannelChatRoomCallBack;
import com.elvavo.database.DBChannelChatRoom;

class CreateChannelTask extends Task {

    private final String channelLink;
    private final String channelName;
    private final String channelDescription;

    /**
     * Not final, because release sets it to null; the handler checks for null before each use.
     */
    Callback callback;

    CreateChannelTask(String channelLink, String channelName, String channelDescription, Callback callback) {
        this.channelLink = channelLink;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The privacy is always PUBLIC; the name and description come straight from the fragment
        // arguments.
        ElvavoCCC.createChannel(this.channelLink, this.channelName, this.channelDescription, ElvavoChatChannel.ChannelPrivacy.PUBLIC, new CreateResultHandler(this));
    }

    /**
     * Reached by the create callback (CreateResultHandler, of this package) once the answer is in.
     */
    @Override
    protected void finish() {
        super.finish();
    }

    @Override
    public void release() {
        this.callback = null;
    }

    public interface Callback {
        void onTaskCreated(CreateChannelTask task);

        void onTaskCreateFailed(CreateChannelTask task, ElvavoError error, String info);
    }

    static class CreateResultHandler implements ElvavoCCC$CreateChannelChatRoomCallBack {
       final CreateChannelTask task;

       CreateResultHandler(CreateChannelTask task) {
          this.task = task;
       }

       @Override
       public void onCreateSuccess(DBChannelChatRoom channel) {
          // In both outcomes finish runs before the callback is told.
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
}
