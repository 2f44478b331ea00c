package com.elvavo.elvavo.notification.channel;

import android.app.PendingIntent;
import android.util.Pair;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.notification.NotificationChannelItem;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationTrackingContainerTask;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.NotificationsPrefStore;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the channel notification group from unread posts and system messages, and tracks which
 * ones were included.
 */
public class ChannelTask extends NotificationTrackingContainerTask {
    private static final String logTag = "ChannelTask";

    public ChannelTask() {
        // Preference key for the last tracked timestamp.
        this("com.elvavo.channel.last.timestamp");
    }

    protected ChannelTask(final String lastTimeStampName) {
        super(lastTimeStampName);
    }

    @Override
    public NotificationContainer createContainer() {
        List<DBChannelPost> posts = ChannelChatRoomUtil.loadUnreadPosts();
        List<DBChannelSystemMessage> systemMessages = ChannelChatRoomUtil.loadUnreadSystemMessages();
        ElvavoChannelsGrader.sortPosts(posts);
        NotificationContainer.Builder builder = new NotificationContainer.Builder(
                "GROUP_KEY_CHANNELS", 52);
        ChannelsHolder holder = buildHolder(posts, systemMessages);
        // Nothing is left after grouping, so an empty id list is passed and an empty container
        // returned.
        if (holder.isEmpty()) {
            updateUniqueIds(new ArrayList<>());
            return builder.build();
        }
        // -1 when nothing has been dismissed yet. The dismiss intents of the items built here
        // carry this same key.
        long cancelledTimestamp = PrefStore.getLongOrDefault("com.elvavo.channel.last.cancelled.timestamp", -1L);
        List<NotificationItem> notificationItems = filterNotificationsByCreatingTime(buildItems(holder), cancelledTimestamp);
        // Every item was filtered out, so the container is returned without a header.
        if (notificationItems.isEmpty()) {
            return builder.build();
        }
        // The header tracks every unread post and message, including ones left out of the items.
        builder.setHeader(buildTrackingHeader(holder.getTrackingData()));
        builder.setNotificationItems(notificationItems);
        return builder.build();
    }

    /**
     * The summary header: the new-posts text counted over every tracked post and system message.
     */
    private String buildTrackingHeader(List<NotificationTrackingContainerTask.TrackingData> trackingData) {
        return ChannelNotificationUtils.buildNewPostsText(trackingData.size());
    }

    private ChannelsHolder buildHolder(List<DBChannelPost> posts,
                                       List<DBChannelSystemMessage> systemMessages) {
        ChannelsHolder holder = new ChannelsHolder();
        if (posts.isEmpty() && systemMessages.isEmpty()) {
            return holder;
        }
        for (DBChannelPost post : posts) {
            addPost(holder, post);
        }
        for (DBChannelSystemMessage systemMessage : systemMessages) {
            addSystemMessage(holder, systemMessage);
        }
        return holder;
    }

    /**
     * Every post is tracked, but only a channel's first post decides whether the channel is shown.
     * It must be newer than the channel's last open time, or the channel must never have been
     * opened. A rejected first post leaves no map entry, so the channel's next post is checked
     * again. Later posts join without a check.
     */
    private void addPost(ChannelsHolder holder, DBChannelPost post) {
        long postDate = post.getDate();
        holder.trackingData.add(new NotificationTrackingContainerTask.TrackingData(
                post.getLocalId(), postDate));
        String channelId = post.getChannelId();
        List<DBChannelPost> posts = holder.postsByChannel.get(channelId);
        if (posts == null) {
            posts = new LinkedList<>();
            Long lastOpenTime = PrefStore.getLastOpenTimes().get(channelId);
            boolean addChannel = (lastOpenTime != null && postDate > lastOpenTime) || lastOpenTime == null;
            if (addChannel) {
                posts.add(post);
                holder.postsByChannel.put(channelId, posts);
            }
        } else {
            posts.add(post);
        }
    }

    /**
     * System messages are grouped by channel without the last-open filter.
     */
    private void addSystemMessage(ChannelsHolder holder, DBChannelSystemMessage systemMessage) {
        holder.trackingData.add(new NotificationTrackingContainerTask.TrackingData(
                systemMessage.getLocalId(), systemMessage.getDate()));
        String channelId = systemMessage.getChannelId();
        List<DBChannelSystemMessage> systemMessages = holder.systemMessagesByChannel.get(channelId);
        if (systemMessages == null) {
            systemMessages = new LinkedList<>();
            systemMessages.add(systemMessage);
            holder.systemMessagesByChannel.put(channelId, systemMessages);
        } else {
            systemMessages.add(systemMessage);
        }
    }

    private List<NotificationItem> buildItems(ChannelsHolder holder) {
        // Nougat+ non-system devices get one item per channel; other devices get a single summary
        // item.
        if (DeviceInfoUtil.isNougatPlusNonSystem()) {
            return buildPerRoomItems(holder);
        }
        return buildSummaryItems(holder);
    }

    private List<NotificationItem> buildPerRoomItems(ChannelsHolder holder) {
        ChannelPostsFactory postsFactory = new ChannelPostsFactory();
        List<NotificationItem> items = new ArrayList<>();
        // Missing or unsubscribed channels are skipped in both loops.
        for (String channelId : holder.postsByChannel.keySet()) {
            DBChannelChatRoom channel = ElvavoCCC.getChannelChatRoom(
                    new ManagedObjectContext(), channelId);
            if (!isSubscribed(channel, channelId)) continue;
            items.add(postsFactory
                    .createNotification(new Pair<>(channel, holder.postsByChannel.get(channelId))));
        }
        ChannelSystemMessagesFactory systemMessagesFactory = new ChannelSystemMessagesFactory();
        for (String channelId : holder.systemMessagesByChannel.keySet()) {
            DBChannelChatRoom channel = ElvavoCCC.getChannelChatRoom(
                    new ManagedObjectContext(), channelId);
            if (!isSubscribed(channel, channelId)) continue;
            items.add(systemMessagesFactory.createNotification(
                    new Pair<>(channel, holder.systemMessagesByChannel.get(channelId))));
        }
        //sort by timestamp, the latest first
        Collections.sort(items, (o1, o2) -> {
            long o1TimeStamp = o1.getTimestamp();
            long o2TimeStamp = o2.getTimestamp();
            // Compares instead of subtracting, since a long difference cast to int can overflow.
            return o1TimeStamp > o2TimeStamp ? -1 : (o1TimeStamp == o2TimeStamp ? 0 : 1);
        });
        return items;
    }

    /**
     * Folds every subscribed channel into one summary item.
     */
    private List<NotificationItem> buildSummaryItems(ChannelsHolder holder) {
        Map<Long, String> content = new HashMap<>();
        //when we want to navigate to specific channel if there is only one
        Set<String> channelsWithContent = new HashSet<>();
        // Holds the channel id and date of the newest content, which choose the sound effect. It
        // starts at -1, so any real date replaces it.
        Pair<String, Long> soundProperties = new Pair<>(null, -1L);
        int counter = 0;
        for (String channelId : holder.postsByChannel.keySet()) {
            List<DBChannelPost> posts = holder.postsByChannel.get(channelId);
            long lastDate = posts.get(0).getDate();
            DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(
                    new ManagedObjectContext(), channelId);
            // Updated before the subscription check, so an unsubscribed channel can still pick the
            // effect. A missing room sets the id to null.
            if (soundProperties.second < lastDate) {
                soundProperties = new Pair<>(room == null ? null : room.getChannelId(), lastDate);
            }
            if (!isSubscribed(room, channelId)) continue;
            String channelTitle = ChannelNotificationUtils.buildRoomTitle(room);
            // counter sums posts and, in the next loop, system messages; it becomes the count in
            // the summary text.
            counter += posts.size();
            String contentText = ChannelNotificationUtils.buildNewPostsText(posts.size());
            // Keyed by date, so a later channel with the same date replaces the earlier line.
            content.put(lastDate, ChannelNotificationUtils.joinTitleAndText(channelTitle, contentText));
            channelsWithContent.add(channelId);
        }
        for (String channelId : holder.systemMessagesByChannel.keySet()) {
            List<DBChannelSystemMessage> systemMessages = holder.systemMessagesByChannel.get(channelId);
            // Only the first system message is shown, but all of them are counted.
            DBChannelSystemMessage lastSystemMessage = systemMessages.get(0);
            long lastDate = lastSystemMessage.getDate();
            DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(
                    new ManagedObjectContext(), channelId);
            if (soundProperties.second < lastDate) {
                soundProperties = new Pair<>(room == null ? null : room.getChannelId(), lastDate);
            }
            if (!isSubscribed(room, channelId)) continue;
            channelsWithContent.add(channelId);
            String roomTitle = ChannelNotificationUtils.buildRoomTitle(room);
            String contentText = ChannelNotificationUtils.buildSystemMessageText(lastSystemMessage, roomTitle);
            counter += systemMessages.size();
            content.put(lastDate, ChannelNotificationUtils.joinTitleAndText(roomTitle, contentText));
        }
        // No subscribed channel had content, so no summary is shown.
        if (channelsWithContent.size() == 0) {
            return new ArrayList<>();
        }
        // A tap opens a specific channel only when exactly one channel contributed; otherwise null
        // is passed.
        String channelIdToNavigate = channelsWithContent.size() == 1 ?
                channelsWithContent.iterator().next() : null;
        return buildSummaryItem(content, channelIdToNavigate, soundProperties.first, counter);
    }

    private List<NotificationItem> buildSummaryItem(Map<Long, String> allContent,
                                                    String channelIdToNavigate, String channelIdForEffect, int postsCount) {
        String title = StringUtil.getStringRes(R.string.CHANNELS);
        PendingIntent intent = NotificationUtils.createOpenChatOrChannelPendingIntent(
                52, channelIdToNavigate);
        // allContent is non-empty here, because every channel in channelsWithContent added an
        // entry.
        long latestTimestamp = allContent.keySet().iterator().next();
        String text = ChannelNotificationUtils.buildNewPostsText(postsCount);
        NotificationItem.Builder builder = new NotificationItem.Builder(
                52, title, text, intent);
        builder.setChannelItem(new NotificationChannelItem(NotificationChannelType.CHANNELS));
        // At most five inbox lines, in the map's iteration order.
        builder.setInboxLines(takeFirstFive(allContent.values()))
                .setSummaryText(text)
                .setTimestamp(latestTimestamp)
                .setDeleteIntent(NotificationUtils.createDismissPendingIntent(
                        52,
                        "com.elvavo.channel.last.cancelled.timestamp", latestTimestamp))
                .setPopupOption(NotificationsPrefStore.PopupOptions.NO_POPUP)
                .setPreviewScreen(NotificationItem.PreviewScreen.NEVER)
                .setEffects(new ChannelNotificationEffect(channelIdForEffect));
        return Collections.singletonList(builder.build());
    }

    /**
     * Example: 7 values give the first 5, and fewer than 5 are all kept.
     */
    private List<String> takeFirstFive(final Collection<String> collection) {
        List<String> result = new ArrayList<>();
        for (String value : collection) {
            if (result.size() >= 5) break;
            result.add(value);
        }
        return result;
    }

    /**
     * A room that is not found locally counts as unsubscribed.
     */
    private boolean isSubscribed(DBChannelChatRoom chatRoom, String channelId) {
        if (chatRoom == null) {
            Log.debug(logTag, "channel with id: " + channelId + " is null!");
            return false;
        }
        return chatRoom.getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Subscribed;
    }
}
