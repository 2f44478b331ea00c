package com.elvavo.elvavo.im.fragment.chatRoom.loading.model;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.elvavo.utils.ChatRoomUtil;

/**
 * Message model class, used for message and chat content presentation.
 * Holds {@link RoomMediaInfo} and {@link RoomReplyInfo}.
 */
public class RoomStateMessage extends RoomMessage {

    private RoomReplyInfo replyInfo;
    private ForwardPostInfo forwardInfo;
    private RoomMediaInfo mediaInfo;
    /**
     * Position, hidden, expanded, highlighted and selected are display state. fromChatMessageView
     * never sets them, so they start at their defaults.
     */
    private int position;
    private boolean hidden;
    private boolean expanded;
    private boolean highlighted;
    private boolean selected;

    public RoomStateMessage(String roomId, String messageId, String recordId, String senderId, String senderName,
                            String content, long date, ElvavoChatType chatType, IM800Message.ActionStatus actionStatus,
                            IM800Message.MessageContentType contentType, IM800Message.MessageDirection messageDirection,
                            IM800Message.MessageStatus sentStatus) {
        super(roomId, messageId, recordId, senderId, senderName, content, date, chatType, actionStatus, contentType, messageDirection, sentStatus);
    }

    /**
     * fromChatMessageView always sets a media info, so a non-null mediaInfo alone does not mean
     * media. A cloud url, local path or media data is also required.
     */
    public boolean hasMediaContent() {
        return mediaInfo != null &&
                (!TextUtils.isEmpty(mediaInfo.cloudUrl) ||
                        !TextUtils.isEmpty(mediaInfo.localPath) ||
                        mediaInfo.mediaData != null);
    }

    public RoomMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public ForwardPostInfo getForwardInfo() {
        return forwardInfo;
    }

    public boolean hasForwardInfo() {
        return null != forwardInfo;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public RoomReplyInfo getReplyInfo() {
        return replyInfo;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean hasReplyInfo() {
        return replyInfo != null;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setReplyInfo(RoomReplyInfo replyInfo) {
        this.replyInfo = replyInfo;
    }

    public void setForwardInfo(ForwardPostInfo forwardInfo) {
        this.forwardInfo = forwardInfo;
    }

    public void setMediaInfo(RoomMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Builds the message with media info and, when the content carries a forward header, forward
     * info.
     */
    public static RoomStateMessage fromChatMessageView(DBChatMessageView chatMessageView) {
        String displayName = chatMessageView.getDisplayName();

        // The content still includes any forward header. parse only reads it and does not strip
        // it.
        final RoomStateMessage item = new RoomStateMessage(chatMessageView.getRoomId(), chatMessageView.getMessageId(), chatMessageView.getRecordId(),
                chatMessageView.getChatParticipantId(), displayName, chatMessageView.getContent(), chatMessageView.getDateMillis(),
                ChatRoomUtil.getChatType(chatMessageView), chatMessageView.getActionStatus(), chatMessageView.getContentType(),
                chatMessageView.getDirection(), chatMessageView.getStatus());

        RoomMediaInfo mediaInfo = new RoomMediaInfo(
                chatMessageView.getMimeType(),
                chatMessageView.getFileLocalPath(),
                chatMessageView.getName(),
                chatMessageView.getSize(),
                chatMessageView.getEmbeddedResource(),
                chatMessageView.getDuration(),
                chatMessageView.getEmbeddedMediaAspect(),
                chatMessageView.getThumbnail(),
                chatMessageView.getUrl(),
                chatMessageView.getTitle(),
                chatMessageView.getSubtitle(),
                chatMessageView.getEphemeralTtl()
        );

        item.setMediaInfo(mediaInfo);
        // Null when the content has no valid forward header, so hasForwardInfo() is false.
        item.setForwardInfo(ForwardPostInfo.parse(chatMessageView.getContent()));

        return item;
    }

}
