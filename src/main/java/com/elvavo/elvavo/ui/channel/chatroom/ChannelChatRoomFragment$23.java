package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.Log;
import com.elvavo.elvavo.events.room.AbsShareEvent;
import com.elvavo.elvavo.events.room.ShareMediaEvent;
import com.elvavo.elvavo.utils.IntentManager;

import io.reactivex.functions.Consumer;

class ChannelChatRoomFragment$23 implements Consumer<AbsShareEvent> {

    final ChannelChatRoomFragment this$0;

    ChannelChatRoomFragment$23(ChannelChatRoomFragment channelchatroomfragment) {
        this$0 = channelchatroomfragment;
    }

    @Override
    public void accept(AbsShareEvent event) {
        // Type codes pick how shared media is handled: 3406 opens the multi-media edit screen for
        // this channel, while 3407 sends the media objects straight away.
        switch (event.getShareType()) {
            case 3406:
                this$0.getContext().startActivity(IntentManager.createMultiMediaEditIntent(this$0.getContext(), (ShareMediaEvent) event, this$0.channelId));
                break;

            case 3407:
                this$0.sendMediaObjects(((ShareMediaEvent) event).getMediaObjects());
                break;
            // Any other type is only logged. Both handled cases cast the event to ShareMediaEvent.
            default:
                Log.error("Error Event Received for this Subscriber");
                break;

        }
    }
}
