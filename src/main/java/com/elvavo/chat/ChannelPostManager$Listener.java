package com.elvavo.chat;

import com.elvavo.database.DBChannelPost;

import java.util.List;

/**
 * Receives post changes only for channels that matchesChannel accepts.
 */
public interface ChannelPostManager$Listener {
        boolean matchesChannel(String channelId);

        void onPostsReceived(List<DBChannelPost> posts, boolean remote, String channelId);

        void onPostChanged(DBChannelPost post);
}
