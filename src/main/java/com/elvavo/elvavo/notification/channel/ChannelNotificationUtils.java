/*
 * Builds the localized strings shown in channel notifications from app resources: titles, post
 * counts and system-message text.
 */
package com.elvavo.elvavo.notification.channel;

import android.content.res.Resources;

import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

final class ChannelNotificationUtils {

    static String buildNewPostsText(int postsSize) {
        // postsSize serves as both the plural quantity and the format argument, so 3 selects the
        // plural form for 3 and fills in 3.
        return ApplicationClass.getInstance().getResources().getQuantityString(R.plurals.you_have_new_posts, postsSize, postsSize);
    }

    static String buildRoomTitle(DBChannelChatRoom chatRoom) {
        // A missing chat room falls back to the UNKNOWN string instead of failing.
        String channelTitle = chatRoom == null ? StringUtil.getStringRes(R.string.UNKNOWN) : chatRoom.getChannelName();
        return buildChannelTitle(channelTitle);
    }

    static String buildChannelTitle(String channelTitle) {
        return ApplicationClass.getInstance().getString(R.string.channel_notification_title, channelTitle);
    }

    static String joinTitleAndText(String title, String text) {
        // For example, title "A" and text "B" give "A : B".
        return String.format("%s : %s", title, text);
    }

    static String buildSystemMessageText(DBChannelSystemMessage systemMessage, String channelName) {
        final Resources resources = ApplicationClass.getInstance().getResources();
        // Only the three role types get specific text, and the subscriber text also takes the
        // sender's nickname. Any other type yields the UNKNOWN string. A switch on an enum needs a
        // non-null content type.
        switch (systemMessage.getContentType()) {
            case channel_roles_promote_admin:
                return resources.getString(R.string.notification_promote_admin, channelName);
            case channel_roles_demote_admin:
                return resources.getString(R.string.notification_demote_admin, channelName);
            case channel_roles_subscriber:
                return resources.getString(R.string.notification_subsribe, channelName, systemMessage.getSenderNickName());
            default:
                return resources.getString(R.string.UNKNOWN);
        }
    }
}
