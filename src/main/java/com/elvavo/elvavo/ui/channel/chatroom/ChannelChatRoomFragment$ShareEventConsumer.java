/*
 * Rx consumer that picks an action from a share event's type. Type 3406 opens the multi-media edit
 * screen for the event in this channel. Type 3407 sends the event's media objects to the fragment.
 * Any other type is only logged as an error.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.Log;
import com.elvavo.elvavo.events.room.AbsShareEvent;
import com.elvavo.elvavo.events.room.ShareMediaEvent;
import com.elvavo.elvavo.utils.IntentManager;

import io.reactivex.functions.Consumer;

class ChannelChatRoomFragment$ShareEventConsumer implements Consumer<AbsShareEvent> {

    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$ShareEventConsumer(ChannelChatRoomFragment channelchatroomfragment) {
        fragment = channelchatroomfragment;
    }

    @Override
    public void accept(AbsShareEvent event) {
        switch (event.getShareType()) {
            case 3406:
                // Both known types must arrive as ShareMediaEvent, because the event is cast
                // before use.
                fragment.getContext().startActivity(IntentManager.createMultiMediaEditIntent(fragment.getContext(), (ShareMediaEvent) event, fragment.channelId));
                break;

            case 3407:
                fragment.sendMediaObjects(((ShareMediaEvent) event).getMediaObjects());
                break;
            default:
                Log.error("Error Event Received for this Subscriber");
                break;

        }
    }
}
