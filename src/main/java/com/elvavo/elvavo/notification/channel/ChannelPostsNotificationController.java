package com.elvavo.elvavo.notification.channel;

import android.content.Context;
import android.os.Bundle;

import com.elvavo.Log;
import com.elvavo.chat.MessageListener;
import com.elvavo.database.DBChannelPost;
import com.elvavo.elvavo.GCMIntentService;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.channel.common.NotificationSender;
import com.elvavo.elvavo.notification.channel.request.ChannelNotificationRequest;
import com.elvavo.elvavo.utils.BaseChannelChatRoomListener;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.notification.IncomingChannelMessageNotification;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.utils.ChannelChatRoomManager;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts channel post notifications. The single- or multiple-post type is chosen from the unread
 * count that follows an incoming post.
 */
public class ChannelPostsNotificationController extends ChannelNotificationController {
    private static final String logTag = ChannelPostsNotificationController.class.getSimpleName();

    private int singlePostType;
    private int multiplePostType;

    private UnreadCountWaitSession unreadCountSession;

    public ChannelPostsNotificationController(Context context,
                                              int singlePostType, int multiplePostType,
                                              NotificationSender sender,
                                              ChannelNotificationManager manager) {
        // singlePostType also serves as this controller's notification id.
        super(context, singlePostType, sender, manager);

        this.singlePostType = singlePostType;
        this.multiplePostType = multiplePostType;
    }

    @Override
    protected void onStart(Context context) {
        MessageListener.setOnReceiveChannelPostsNotificationListener(new ReceivePostsListenerPosts());
        GCMIntentService.setOnReceiveChannelPostsNotificationListener(
                new ReceivePostsListenerPostsFromGCM());
    }

    private class ReceivePostsListenerPosts implements MessageListener.OnReceiveChannelPostsNotificationListener {
        @Override
        public void onReceiveChannelPosts(IncomingChannelMessageNotification incomingChannelMessageNotification) {
            String roomId = incomingChannelMessageNotification.getRoomId();

            // Posts to an active or deleted channel produce no notification.
            if (!manager.isChannelActive(roomId) &&
                    !manager.isChannelDeleted(roomId)) {
                // Only one session waits at a time. A newer post replaces the pending one and
                // removes its listener, so the older one cannot post as well.
                if (unreadCountSession != null) unreadCountSession.unsubscribe();
                // Nothing is posted yet. The session waits for the unread count to change so the
                // count includes the new post.
                unreadCountSession = new UnreadCountWaitSession(incomingChannelMessageNotification);
                unreadCountSession.subscribe();
            }
        }
    }

    private class ReceivePostsListenerPostsFromGCM
            implements GCMIntentService.OnReceiveChannelPostsNotificationListener {
        /**
         * Keys read from the GCM bundle:
         * <ul>
         *    <li>c → channel id</li>
         *    <li>name → channel name</li>
         *    <li>message → message content</li>
         * </ul>
         */

        private final String channelIdKey = "c";

        private final String nameKey = "name";

        private final String messageKey = "message";


        @Override
        public void onReceiveChannelPostsPush(Bundle bundle, ElvavoPushNotificationType type) {
            // Push data is shown only while the server connection is down. When connected, the
            // same posts are expected through the XMPP listener instead.
            if (!isElvavoConnected()) {
                Log.info(logTag, "Elvavo Server is not connected now, just show the notification with the content from GCM data.");
                Log.info(logTag, bundle.toString());
                String channelName = bundle.getString(nameKey);
                String channelId = bundle.getString(channelIdKey);
                String message = bundle.getString(messageKey);
                // The push carries no unread count, so this path always uses the single-post type.
                ChannelNotificationRequest request = new PostNotificationRequest(
                        new ChannelNotificationRequest.ChannelInfo(channelName, channelId, singlePostType),
                        sender, manager, context);
                postRequest(request);
            } else {
                Log.info(logTag, "Elvavo Server is connected now, Wait for xmpp notification.");
            }
        }
    }

    /**
     * Waited for unread messages in the channel changed.
     */
    private class UnreadCountWaitSession {
        private UnreadCountUpdateListener listener = new UnreadCountUpdateListener();
        private IncomingChannelMessageNotification notification;

        UnreadCountWaitSession(IncomingChannelMessageNotification notifi) {
            this.notification = notifi;
        }

        private void subscribe() {
            ChannelChatRoomManager.getInstance().addListener(listener);
        }

        private void unsubscribe() {
            ChannelChatRoomManager.getInstance().removeListener(listener);
        }

        private void onUnreadCountUpdated(int count) {
            // The listener is removed first, so a session reacts to at most one count change.
            unsubscribe();

            showPostNotification(count, notification);
        }

        private class UnreadCountUpdateListener extends BaseChannelChatRoomListener {
            @Override
            public void onUnreadCountChanged(String roomId, int unreadMessageCount) {
                // A count change for the currently active channel is ignored, and the session
                // keeps waiting.
                if (!manager.isChannelActive(roomId)) {
                    onUnreadCountUpdated(unreadMessageCount);
                }
            }
        }
    }

    private void showPostNotification(int unreadCount,
                                      IncomingChannelMessageNotification channelNotificaiton) {
        // The pending session is cleared; its listener has already been removed.
        unreadCountSession = null;

        // A count of zero or less posts nothing.
        if (unreadCount > 0) {
            ChannelNotificationRequest request;
            // A count of exactly 1 uses the single-post type; for example, 3 uses the
            // multiple-post type.
            if (unreadCount == 1) {
                request = new PostNotificationRequest(
                        new ChannelNotificationRequest.ChannelInfo(channelNotificaiton.getChannelName(),
                                channelNotificaiton.getRoomId(), singlePostType),
                        sender, manager, context);
            } else {
                request = new PostNotificationRequest(
                        new ChannelNotificationRequest.ChannelInfo(channelNotificaiton.getChannelName(),
                                channelNotificaiton.getRoomId(), multiplePostType),
                        sender, manager, context);
            }
            postRequest(request);
        }

    }

    private static class PostNotificationRequest extends ChannelNotificationRequest {

        //Mapping ChannelID=>new Posts ID list
        private final Map<String, List<String>> postsByChannel;

        PostNotificationRequest(ChannelInfo channelInfo, NotificationSender sender,
                                ChannelNotificationManager manager, Context context) {
            super(channelInfo, sender, manager, context);
            // The unread posts are read once, here. Posts arriving after this request is built are
            // not counted.
            postsByChannel = buildPostsByChannel();
        }

        @Override
        protected String formatText(String titleText, String timelineName) {
            int messageCount = 0;
            // titleText is used as the room id key. A channel with no unread posts still counts as
            // 1, so the plural text always has a number.
            if (postsByChannel.get(titleText) != null) {
                messageCount = postsByChannel.get(titleText).size();
            } else {
                messageCount = 1;
                Log.error(logTag, " getMessage from " + titleText + " with " + timelineName + "; no" +
                        " unread messages !");
            }

            // For example, 3 unread posts select the plural form for 3 and substitute 3.
            String text = ApplicationClass.getInstance().getResources()
                    .getQuantityString(R.plurals.you_have_new_posts,
                            messageCount, messageCount);

            return text;
        }

        @Override
        protected String formatTitle(String channelName) {
            return ApplicationClass.getInstance().getString(R.string.channel_notification_title, channelName);
        }

        @Override
        public boolean isOnlyOnce() {
            return false;
        }

        /**
         * Groups unread post ids by room id. For example, posts A and B in r1 and C in r2 give
         * {r1:[A,B], r2:[C]}.
         */
        private Map<String, List<String>> buildPostsByChannel() {
            List<DBChannelPost> posts = ChannelChatRoomUtil.getUnreadChannelPosts();
            Map<String, List<String>> timelines = new HashMap<>();
            for (DBChannelPost post : posts) {
                if (timelines.containsKey(post.getRoomId())) {
                    timelines.get(post.getRoomId()).add(post.getPostId());
                } else {
                    List<String> newPosts = new ArrayList<>();
                    newPosts.add(post.getPostId());
                    timelines.put(post.getRoomId(), newPosts);
                }
            }
            return timelines;
        }
    }
}
