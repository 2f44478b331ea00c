/*
 * Holds content for forwarding (post data, text, title, room messages), filled in through the
 * nested Builder. Builder writes the package-visible fields of one instance and build() returns
 * that instance. The wrapper acts as both listener types by delegating: room selection goes to the
 * builder-set listener and answers false when none is set. Cancellation goes to a separately held
 * listener and does nothing when that is null.
 */
package com.elvavo.elvavo.ui.channel.forward.model;

import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;

import java.util.ArrayList;

public final class ForwardContentWrapper implements ForwardCancelListener, ForwardRoomSelectListener {
    ChannelPostData postData;
    String text;
    String title;
    ArrayList<RoomStateMessage> messages;

    ForwardRoomSelectListener roomSelectListener;
    private ForwardCancelListener cancelListener;

    /**
     * Package-private, so code outside this package must go through Builder.
     */
    ForwardContentWrapper() {
    }

    public ChannelPostData getPostData() {
        return postData;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<RoomStateMessage> getMessages() {
        return messages;
    }

    /**
     * True when any forwarded message carries media (the chats page is told so through
     * "has_media_messages"). A null message list has none.
     */
    public boolean hasFlaggedMessage() {
        if (messages != null) {
            for (RoomStateMessage message : messages) {
                if (message.hasMediaContent()) return true;
            }
        }
        return false;
    }

    @Override
    public void onCancel() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    @Override
    public boolean canSelectRoom(ElvavoChatRoom room) {
        if (roomSelectListener != null) {
            return roomSelectListener.canSelectRoom(room);
        } else {
            return false;
        }
    }

    /**
     * Title and messages are optional; only post data and text must be non-null.
     */
    public boolean isComplete() {
        return postData != null && text != null;
    }

    public static class Builder {

        /**
         * Each builder owns one instance that every with* call changes and build() returns itself,
         * so calls made after build() still change the returned wrapper.
         */
        private final ForwardContentWrapper wrapper = new ForwardContentWrapper();

        public Builder withTitle(String title) {
            wrapper.title = title;
            return this;
        }

        public Builder withText(String text) {
            wrapper.text = text;
            return this;
        }

        public Builder withPostData(ChannelPostData postData) {
            wrapper.postData = postData;
            return this;
        }

        public Builder withMessages(ArrayList<RoomStateMessage> messages) {
            wrapper.messages = messages;
            return this;
        }

        public Builder withRoomSelectListener(ForwardRoomSelectListener listener) {
            wrapper.roomSelectListener = listener;
            return this;
        }

        public ForwardContentWrapper build() {
            return wrapper;
        }
    }

    static class ConstructorAccessTag {
    }
}
