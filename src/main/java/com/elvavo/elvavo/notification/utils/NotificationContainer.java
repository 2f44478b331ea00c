/*
 * Bundles what is needed to post one group of notifications: the items, a header text and intent,
 * several notification ids, a group key and a content state saying whether the content is new,
 * unchanged or neither. Instances come from the nested Builder. It takes the group key and default
 * id up front, lets the rest be set in any order, and fills in defaults before calling the
 * package-private constructor. The getters hand back the stored references as they are, including
 * the item list.
 */
package com.elvavo.elvavo.notification.utils;

import android.content.Intent;

import com.elvavo.elvavo.notification.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationContainer {

    /**
     * Not null when the container comes from Builder, which substitutes an empty list;
     * getFirstNotificationItem still handles null.
     */
    private final List<NotificationItem> notificationItems;

    private final String header;

    private final Intent headerIntent;

    private final int defaultNotificationId;

    private final int groupNotificationId;

    private final String groupKey;

    /**
     * Not final, but nothing shown reassigns it after construction; Builder defaults it to -1.
     */
    private int headerNotificationId;

    /**
     * Builder starts from DEFAULT, so a container built without setContentState answers false to
     * both isNewContent and isSameContent.
     */
    private final ContentState contentState;

    /**
     * Parameter order puts headerNotificationId before groupKey, unlike the field order, which
     * matters for any direct call inside the package.
     */
    NotificationContainer(List<NotificationItem> notificationItems, String header, Intent headerIntent, int defaultNotificationId,
                          int groupNotificationId, int headerNotificationId, String groupKey, ContentState contentState) {
        this.notificationItems = notificationItems;
        this.header = header;
        this.headerIntent = headerIntent;
        this.defaultNotificationId = defaultNotificationId;
        this.groupNotificationId = groupNotificationId;
        this.groupKey = groupKey;
        this.contentState = contentState;
        this.headerNotificationId = headerNotificationId;
    }

    public String getHeader() {
        return header;
    }

    public List<NotificationItem> getNotificationItems() {
        return notificationItems;
    }

    public Intent getHeaderIntent() {
        return headerIntent;
    }

    public int getDefaultNotificationId() {
        return defaultNotificationId;
    }

    public int getGroupNotificationId() {
        return groupNotificationId;
    }

    public int getHeaderNotificationId() {
        return headerNotificationId;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public boolean isDefaultNotification() {
        // True only when the default id equals 50; any other id, including the int default 0,
        // gives false.
        return getDefaultNotificationId() == 50;
    }

    public boolean isNewContent() {
        return contentState == ContentState.NEW;
    }

    public boolean isSameContent() {
        return contentState == ContentState.SAME;
    }

    public NotificationItem getFirstNotificationItem() {
        // Returns null instead of throwing when the list is null or empty, so callers must check
        // the result.
        return notificationItems != null && !notificationItems.isEmpty() ? notificationItems.get(0) : null;
    }

    @Override
    public String toString() {
        return "NotificationContainer{" +
                "mNotificationItems=" + notificationItems +
                ", mHeader='" + header + '\'' +
                ", mHeaderIntent=" + headerIntent +
                ", mDefaultNotificationId=" + defaultNotificationId +
                ", mGroupNotificationId=" + groupNotificationId +
                ", mHeaderNotificationId=" + headerNotificationId +
                ", mGroupKey='" + groupKey + '\'' +
                ", mContentState=" + contentState +
                ", header='" + getHeader() + '\'' +
                ", notificationItems=" + getNotificationItems() +
                ", headerIntent=" + getHeaderIntent() +
                ", defaultNotificationId=" + getDefaultNotificationId() +
                ", groupNotificationId=" + getGroupNotificationId() +
                ", groupKey='" + getGroupKey() + '\'' +
                ", newContent=" + isNewContent() +
                ", sameContent=" + isSameContent() +
                '}';
    }

    /**
     * Setters return the same builder for chaining; unset fields keep Java defaults (null, 0)
     * except headerNotificationId (-1) and contentState (DEFAULT).
     */
    public static class Builder {

        private List<NotificationItem> notificationItems;

        private String header;

        private Intent headerIntent;

        private String groupKey;

        private int defaultNotificationId;

        private int groupNotificationId;

        private int headerNotificationId = -1;

        private ContentState contentState = ContentState.DEFAULT;

        public Builder(String groupKey, int defaultNotificationId) {
            this.groupKey = groupKey;
            this.defaultNotificationId = defaultNotificationId;
        }

        public Builder setNotificationItems(List<NotificationItem> notificationItems) {
            this.notificationItems = notificationItems;
            return this;
        }

        public Builder setHeader(String header) {
            this.header = header;
            return this;
        }

        public Builder setHeaderIntent(Intent headerIntent) {
            this.headerIntent = headerIntent;
            return this;
        }

        public Builder setGroupNotificationId(int groupNotificationId) {
            this.groupNotificationId = groupNotificationId;
            return this;
        }

        public Builder setContentState(ContentState contentState) {
            this.contentState = contentState;
            return this;
        }

        public Builder setHeaderNotificationId(int headerNotificationId) {
            this.headerNotificationId = headerNotificationId;
            return this;
        }

        /**
         * A list passed to setNotificationItems is stored without copying, so later changes to it
         * show through the container; only a missing list becomes a new empty ArrayList.
         */
        public NotificationContainer build() {
            if (notificationItems == null) {
                notificationItems = new ArrayList<>();
            }
            return new NotificationContainer(notificationItems, header, headerIntent, defaultNotificationId,
                    groupNotificationId, headerNotificationId, groupKey, contentState);
        }
    }

    public enum ContentState {

        SAME,

        NEW,

        DEFAULT

    }
}
