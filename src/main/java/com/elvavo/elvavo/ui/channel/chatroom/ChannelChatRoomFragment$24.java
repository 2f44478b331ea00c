package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.ui.textlink.TagLinkEvent;

import io.reactivex.functions.Consumer;

class ChannelChatRoomFragment$24 implements Consumer<TagLinkEvent> {

    final ChannelChatRoomFragment this$0;

    ChannelChatRoomFragment$24(ChannelChatRoomFragment channelchatroomfragment) {
        this.this$0 = channelchatroomfragment;
    }

        @Override
        public void accept(TagLinkEvent tagLinkEvent) throws Exception {
            // Type 0 opens the link directly and type 1 shows a dialog first. Any other type is
            // ignored without logging.
            switch (tagLinkEvent.type) {
                case 0:
                    TagLinkEvent.openLink(this$0.getContext(), tagLinkEvent);
                    break;
                case 1:
                    this$0.showTagLinkDialog(tagLinkEvent);
                    break;
                default:
                    break;
            }
        }
}
