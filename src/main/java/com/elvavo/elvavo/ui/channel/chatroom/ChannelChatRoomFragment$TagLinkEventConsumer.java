/*
 * Reactive consumer that turns tag link events into actions on the chat room fragment. It handles
 * each event as it arrives and passes the whole event on, so the chosen action sees the event's
 * full data.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.ui.textlink.TagLinkEvent;

import io.reactivex.functions.Consumer;

class ChannelChatRoomFragment$TagLinkEventConsumer implements Consumer<TagLinkEvent> {

    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$TagLinkEventConsumer(ChannelChatRoomFragment channelchatroomfragment) {
        this.fragment = channelchatroomfragment;
    }

        @Override
        public void accept(TagLinkEvent tagLinkEvent) throws Exception {
            // Type 0 opens the link directly and type 1 shows a dialog first. Any other type is
            // ignored without logging.
            switch (tagLinkEvent.type) {
                case 0:
                    // The fragment's context is fetched for each event, not captured at
                    // construction, so the link opens with the context the fragment has at that
                    // time.
                    TagLinkEvent.openLink(fragment.getContext(), tagLinkEvent);
                    break;
                case 1:
                    fragment.showTagLinkDialog(tagLinkEvent);
                    break;
                default:
                    break;
            }
        }
}
