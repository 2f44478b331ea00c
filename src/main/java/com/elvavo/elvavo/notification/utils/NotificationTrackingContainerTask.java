/*
 * Base for container tasks that decide whether tracked content is new by remembering the unique
 * ids seen on the previous check. The ids live in an in-memory list, while the timestamp of the
 * first tracked item is persisted in PrefStore under this task's key. On an instance's first
 * check, the list is seeded from tracks no newer than that stored timestamp. getContentState
 * compares and then replaces the remembered ids with the current ones, so each call is judged
 * against the one before.
 */
package com.elvavo.elvavo.notification.utils;

import com.elvavo.Log;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.utils.NotificationContainer.ContentState;
import com.elvavo.elvavo.utils.PrefStore;

import java.util.ArrayList;
import java.util.List;

public abstract class NotificationTrackingContainerTask extends NotificationContainerTask {

    private static final String TAG = "NotificationTrackingContainerTask";

    /**
     * PrefStore key for the persisted timestamp, also used in log lines.
     */
    private final String key;

    /**
     * Null until the first non-empty getContentState or any updateUniqueIds call; null marks the
     * first run.
     */
    private List<String> uniqueIds;

    public NotificationTrackingContainerTask(String key) {
        this.key = key;
    }

    /**
     * Compare unique id and time stamp to determine new states
     *
     * @param tracks tracking data to determine new states
     * @return content state
     */
    protected ContentState getContentState(List<TrackingData> tracks) {
        ContentState contentState = ContentState.DEFAULT;
        if (tracks != null && !tracks.isEmpty()) {
            boolean firsRun = initUniqueIds(tracks);
            for (TrackingData data : tracks) {
                if (contentState == ContentState.DEFAULT && !uniqueIds.contains(data.uniqueId)) {
                    contentState = ContentState.NEW;
                }
            }
            // With remembered [a, b]: tracks [a, b, c] give NEW, [a, b] give SAME, and [a] stays
            // DEFAULT because the sizes differ. On the first run, all-known tracks give DEFAULT
            // instead of SAME.
            if (contentState == ContentState.DEFAULT && tracks.size() == uniqueIds.size()) {
                contentState = firsRun ? ContentState.DEFAULT : ContentState.SAME;
            }

            updateUniqueIds(tracks);
            Log.debug(TAG, "getContentState " + key + " is " + contentState);
        }
        return contentState;
    }

    /**
     * Refresh tracking data and store stamp
     *
     * @param trackings tracking data
     */
    protected void updateUniqueIds(List<TrackingData> trackings) {
        if (uniqueIds == null) {
            uniqueIds = new ArrayList<>();
        } else {
            uniqueIds.clear();
        }

        // -1 is stored for a null or empty list; otherwise the first element's timestamp is
        // stored, not the largest one.
        long timeStamp = -1;
        if (trackings != null && !trackings.isEmpty()) {
            timeStamp = trackings.get(0).timestamp;
            for (TrackingData data : trackings) {
                uniqueIds.add(data.uniqueId);
            }
        }

        Log.debug(TAG, "updateUniqueIds: lastTimeStamp -> " + PrefStore.getLong2(key) + ", new timestamp -> " + timeStamp);
        PrefStore.putLong(key, timeStamp);
    }

    protected List<NotificationItem> filterNotificationsByCreatingTime(List<NotificationItem> items, long time) {
        List<NotificationItem> filteredItems = new ArrayList<>();
        Log.debug(TAG, "filterNotificationsByCreatingTime: key " + key + " , time: " + time);
        // Keeps only items strictly newer than time, so an item at exactly time is dropped; items
        // must not be null.
        for (NotificationItem item : items) {
            //Only add notifications created after the given time
            if (item.getTimestamp() > time) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    private boolean initUniqueIds(List<TrackingData> tracks) {
        // Only the first call seeds ids. For example, stored timestamp 100 with tracks a@150 and
        // b@90 seeds [b], so a then counts as NEW.
        if (uniqueIds == null) {
            uniqueIds = new ArrayList<>(tracks.size());
            addUniqueIdsBefore(tracks, PrefStore.getLong2(key));
            return true;
        }
        return false;
    }

    private void addUniqueIdsBefore(List<TrackingData> data, long lastTimeStamp) {
        for (TrackingData track : data) {
            //Items up to the stored time stamp count as already tracked
            if (track.timestamp <= lastTimeStamp) {
                uniqueIds.add(track.uniqueId);
            }
        }
    }

    public static class TrackingData {

        public final String uniqueId;
        public final long timestamp;

        public TrackingData(String id, long timestamp) {
            this.uniqueId = id;
            this.timestamp = timestamp;
        }
    }
}
