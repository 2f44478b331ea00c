/*
 * Holds the title, the image and the forwarded-post info shown for a reply, plus the chat message
 * view it came from.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import com.elvavo.database.DBChatMessageView;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;

import java.io.Serializable;

public class ReplyContent implements Serializable {
    public final String contentTitle;
    public final String replyImage;
    public final ForwardPostInfo forwardPostInfo;
    /**
     * Transient and not final: Java serialization skips it, so a deserialized copy has it null
     * until it is reassigned.
     */
    public transient DBChatMessageView chatMessageView;

    ReplyContent(String contentTitle, String replyImage, ForwardPostInfo forwardPostInfo, DBChatMessageView chatMessageView) {
        this.contentTitle = contentTitle;
        this.replyImage = replyImage;
        this.forwardPostInfo = forwardPostInfo;
        this.chatMessageView = chatMessageView;
    }
}
