package com.elvavo.elvavo.notification.im;

import android.content.Context;
import android.text.TextUtils;

import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

/**
 * This builds the text of one notification line: an optional sender prefix combined with the
 * message body by ChatRoomUtil.
 */
class MessagesFactory$NotificationContentBuilder {
    private boolean isGroup;
    private String senderName;
    private boolean showSender;
    private final Context context;
    private final ElvavoMessage message;

    private MessagesFactory$NotificationContentBuilder(Context context, ElvavoMessage message) {
        this.context = context;
        this.message = message;
    }

    static MessagesFactory$NotificationContentBuilder forMessage(ElvavoMessage message) {
        return new MessagesFactory$NotificationContentBuilder(ApplicationClass.getInstance(), message);
    }

    MessagesFactory$NotificationContentBuilder setGroup(boolean isGroup) {
        this.isGroup = isGroup;
        return this;
    }

    MessagesFactory$NotificationContentBuilder setSenderName(String senderName) {
        this.senderName = senderName;
        return this;
    }

    MessagesFactory$NotificationContentBuilder setShowSender(boolean showSender) {
        this.showSender = showSender;
        return this;
    }

    String build() {
        // by default notification message is text_message
        String senderPlainText = message.getSender().getDisplayName();
        String bodyText;
        // Group lines and lines that show the sender use the placeholder that names the sender.
        // Other lines get the generic text-message string.
        if (isGroup || showSender) {
            bodyText = context.getString(R.string.new_msg_placeholder, senderPlainText);
        } else {
            bodyText = context.getString(R.string.notification_text_message);
        }

        String senderLabel = buildSenderPrefix(showSender, senderPlainText);
        return ChatRoomUtil.getNotificationText(context, senderLabel, message, bodyText, isGroup);
    }

    /**
     * With showSender off, this returns an empty prefix. Otherwise it gives "Alice : ", or "Alice
     * @ Team : " when a room name is set, with the parts separated by StringUtil.space. An empty
     * sender name becomes the UNKNOWN string.
     */
    private String buildSenderPrefix(boolean showSender, String senderPlainText) {
        if (!showSender) {
            return "";
        }
        StringBuilder builder = new StringBuilder(
          TextUtils.isEmpty(senderPlainText)
            ? StringUtil.getStringRes(R.string.UNKNOWN) : senderPlainText);
        if (senderName != null) {
            builder.append(StringUtil.space)
              .append("@")
              .append(StringUtil.space)
              .append(senderName);
        }
        return builder.append(StringUtil.space)
          .append(":")
          .append(StringUtil.space)
          .toString();
    }
}
