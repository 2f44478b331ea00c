/*
 * Holds pending channel posts and system messages grouped per string key, along with tracking
 * data.
 */
package com.elvavo.elvavo.notification.channel;

import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.elvavo.notification.utils.NotificationTrackingContainerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChannelsHolder {
        final Map<String, List<DBChannelPost>> postsByChannel = new HashMap<>();
        final Map<String, List<DBChannelSystemMessage>> systemMessagesByChannel = new HashMap<>();
        final List<NotificationTrackingContainerTask.TrackingData> trackingData = new ArrayList<>();

    /**
     * Returns the live list, so entries callers add land in this holder.
     */
    public List<NotificationTrackingContainerTask.TrackingData> getTrackingData() {
        return trackingData;
    }

    /**
     * Tracking data is not considered, so a holder with only tracking entries counts as empty.
     */
    boolean isEmpty() {
            return postsByChannel.isEmpty() && systemMessagesByChannel.isEmpty();
        }
    }
