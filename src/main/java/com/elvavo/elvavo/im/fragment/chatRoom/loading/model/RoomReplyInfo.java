package com.elvavo.elvavo.im.fragment.chatRoom.loading.model;

import com.m800.sdk.IM800Message;

/**
 * What a bubble shows of the message it replies to: who wrote it, a one-line text of it, and for
 * attachments a thumbnail. The text of an attachment (such as "Photo") is shown in the accent
 * colour; quoted text is not.
 */
public class RoomReplyInfo {

    public final String messageId;
    public final String title;
    public final String content;
    public final boolean coloredContent;
    public final IM800Message.MessageDirection direction;
    public String imagePath;

    /**
     * @param title        name of the replied message's sender
     * @param content      text of the replied message, or null to use emptyContent
     * @param emptyContent the label for a message without text (for example "Photo")
     * @param isAttachment whether the replied message is an attachment
     */
    public RoomReplyInfo(String messageId, String title, String content, String emptyContent,
                         boolean isAttachment, IM800Message.MessageDirection direction) {
        this.messageId = messageId;
        this.title = title;
        this.content = content == null || content.isEmpty() ? emptyContent : content;
        this.coloredContent = isAttachment;
        this.direction = direction;
    }
}
