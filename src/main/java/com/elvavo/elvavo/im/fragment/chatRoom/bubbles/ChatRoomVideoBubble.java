/*
 * Lets the image bubble bind each video message first, then fills an optional label from the
 * message's media info, joining length and size or hiding the label when neither is positive.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMediaInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.Utils;
import com.elvavo.elvavo.utils.DateUtil;
import com.welvetra.wispiapp.R;

/**
 * Video message bubble: the video's thumbnail with the same download, upload and tap handling as
 * an image, plus a label with the video's length and size.
 */
class ChatRoomVideoBubble extends ChatRoomImageBubble {

    /**
     * Order is right (outgoing) layout, then left (incoming) layout.
     */
    public static final int[] layouts = {
            R.layout.chat_room_bubble_video_right,
            R.layout.chat_room_bubble_video_left};

    /**
     * Null when the inflated layout has no video_size view; bindMessage then leaves the label
     * alone.
     */
    private final TextView sizeTextView;

    ChatRoomVideoBubble(View itemView, Context context) {
        super(itemView, context);
        sizeTextView = (TextView) itemView.findViewById(R.id.video_size);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        // The parent binds first, so the early returns below still leave the thumbnail bound.
        super.bindMessage(message);
        if (sizeTextView == null) {
            return;
        }
        RoomMediaInfo mediaInfo = message.getMediaInfo();
        // Zero or negative counts as unknown; with both unknown the label is hidden, not left with
        // an earlier message's text.
        if (mediaInfo == null || (mediaInfo.duration <= 0 && mediaInfo.fileSize <= 0)) {
            sizeTextView.setVisibility(View.GONE);
            return;
        }
        StringBuilder label = new StringBuilder();
        if (mediaInfo.duration > 0) {
            // Duration is float seconds; the cast drops the fraction, so 12.9 becomes 12.
            label.append(DateUtil.formatDuration((int) mediaInfo.duration));
        }
        if (mediaInfo.fileSize > 0) {
            // The comma goes in only after a duration, so the label is either duration and size,
            // or one of them alone.
            if (label.length() > 0) {
                label.append(", ");
            }
            label.append(Utils.formatFileSize(mediaInfo.fileSize));
        }
        // Shown again on each bind, since an earlier message may have hidden it.
        sizeTextView.setVisibility(View.VISIBLE);
        sizeTextView.setText(label);
    }
}
