package com.elvavo.elvavo.ui.channel.forward.model;

import com.elvavo.chat.ChannelPostData;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.ArrayList;

/**
 * Fills in the package-private fields of one wrapper, since its constructor is not public.
 */
public class ForwardContentWrapper$Builder {

    /**
     * build returns this same instance each time, so a with call after build changes a wrapper
     * already handed out.
     */
    private final ForwardContentWrapper wrapper = new ForwardContentWrapper();

    public ForwardContentWrapper$Builder withTitle(String title) {
        wrapper.title = title;
        return this;
    }

    public ForwardContentWrapper$Builder withText(String text) {
        wrapper.text = text;
        return this;
    }

    public ForwardContentWrapper$Builder withPostData(ChannelPostData postData) {
        wrapper.postData = postData;
        return this;
    }

    public ForwardContentWrapper$Builder withMessages(ArrayList<RoomStateMessage> messages) {
        wrapper.messages = messages;
        return this;
    }

    public ForwardContentWrapper$Builder withRoomSelectListener(ForwardRoomSelectListener listener) {
        wrapper.roomSelectListener = listener;
        return this;
    }

    public ForwardContentWrapper build() {
        return wrapper;
    }
}
