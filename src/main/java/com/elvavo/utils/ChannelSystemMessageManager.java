package com.elvavo.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the update tasks on channel system messages (invites, role changes) one after another on
 * a worker thread, keeps the unread count of system messages per channel, and tells listeners
 * what changed.
 */
public class ChannelSystemMessageManager {

    private static final String TAG = ChannelSystemMessageManager.class.getSimpleName();
    private static ChannelSystemMessageManager instance;

    public interface Listener {
        /**
         * Only listeners interested in a channel hear about it.
         */
        boolean isInterestedIn(String channelId);

        void onMessageReceived(DBChannelSystemMessage systemMessage);

        void onMessagesUpdated(String channelId, String[] localIds);

        void onUnreadCountChanged(String channelId);
    }

    /**
     * One change to the system messages of a channel. setChannelId sets the room the task works
     * on; the sender is the jid the message is about, and the subject its nick name.
     */
    public abstract static class UpdateTask {
        private String roomId;
        private String targetId;
        private String subject;
        private IM800Message.MessageContentType contentType;
        private long timestamp;

        public abstract String getTaskName();

        /**
         * Applies the change to the database; true when something changed.
         */
        public abstract boolean applyPatch();

        public String getRoomId() {
            return roomId;
        }

        public String getChannelId() {
            return roomId;
        }

        public void setChannelId(String channelId) {
            this.roomId = channelId;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setSender(String sender) {
            this.targetId = sender;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public IM800Message.MessageContentType getContentType() {
            return contentType;
        }

        public void setContentType(IM800Message.MessageContentType contentType) {
            this.contentType = contentType;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * True (the message counts as read) for an empty id, the channel being opened, a timestamp
         * of zero or less, or one not newer than the given last date.
         */
        protected boolean shouldUpdate(String id, long updateTimestamp, long lastUpdateTimestamp) {
            return TextUtils.isEmpty(id) || id.equals(ElvavoCCC.getPendingChannelId())
                    || updateTimestamp <= 0 || updateTimestamp <= lastUpdateTimestamp;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> unreadCounts = new ConcurrentHashMap<>();
    private final Object taskLock = new Object();
    private volatile boolean enabled = true;

    public static synchronized ChannelSystemMessageManager getInstance() {
        if (instance == null) {
            instance = new ChannelSystemMessageManager();
        }
        return instance;
    }

    /**
     * While disabled, system messages are not counted as unread: getUnreadCount answers 0 (the
     * channel list counts posts only). Tasks still run and listeners still hear of them.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs the task on a worker thread. After a change the channel's unread count is recounted;
     * for a task that carries a content type (an insert) the channel's newest message is
     * announced as received.
     */
    public void applyPatch(final UpdateTask task) {
        if (task == null) {
            return;
        }
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                boolean changed;
                synchronized (taskLock) {
                    try {
                        changed = task.applyPatch();
                    } catch (Exception e) {
                        Log.error(TAG, "Task " + task.getTaskName() + " failed", e);
                        changed = false;
                    }
                }
                Log.debug(TAG, task.getTaskName() + " applied: " + changed);
                String channelId = task.getRoomId();
                if (changed && !TextUtils.isEmpty(channelId)) {
                    if (task.getContentType() != null) {
                        DBChannelSystemMessage newest = loadNewestMessage(channelId);
                        if (newest != null) {
                            notifyMessageReceived(channelId, newest);
                        }
                    }
                    notifyMessagesChanged(channelId, countUnread(channelId));
                }
            }
        });
    }

    /**
     * Recounts the unread system messages of every channel; with notify, listeners of each
     * channel whose count changed are told.
     */
    public void loadUnreadCounts(boolean notify) {
        Map<String, Integer> counts = new ConcurrentHashMap<>();
        Cursor cursor = null;
        try {
            cursor = ElvavoCursorFactory.rawQuery("SELECT channelId, COUNT(*) FROM "
                    + ElvavoTable.ChannelSystemMessage.getTableName()
                    + " WHERE readStatus = ? GROUP BY channelId", new String[]{"0"});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String channelId = cursor.getString(0);
                    if (!TextUtils.isEmpty(channelId)) {
                        counts.put(channelId, cursor.getInt(1));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.warn(TAG, e.toString(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        for (String channelId : unreadCounts.keySet()) {
            if (!counts.containsKey(channelId)) {
                counts.put(channelId, 0);
            }
        }
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Integer old = unreadCounts.put(entry.getKey(), entry.getValue());
            if (notify && (old == null || !old.equals(entry.getValue()))) {
                notifyUnreadCountChanged(entry.getKey());
            }
        }
    }

    /**
     * The count last loaded or set; 0 for a channel not counted yet, or while disabled.
     */
    public int getUnreadCount(String channelId) {
        Integer count = channelId == null || !enabled ? null : unreadCounts.get(channelId);
        return count == null ? 0 : count;
    }

    /**
     * Sets the channel's unread count and tells its listeners.
     */
    public void notifyMessagesChanged(String channelId, int unreadCount) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        unreadCounts.put(channelId, Math.max(0, unreadCount));
        notifyUnreadCountChanged(channelId);
    }

    public void notifyMessagesUpdated(String channelId, String[] localIds) {
        for (Listener listener : listeners) {
            if (listener.isInterestedIn(channelId)) {
                listener.onMessagesUpdated(channelId, localIds);
            }
        }
        if (!TextUtils.isEmpty(channelId)) {
            notifyMessagesChanged(channelId, countUnread(channelId));
        }
    }

    private void notifyMessageReceived(String channelId, DBChannelSystemMessage message) {
        for (Listener listener : listeners) {
            if (listener.isInterestedIn(channelId)) {
                listener.onMessageReceived(message);
            }
        }
    }

    private void notifyUnreadCountChanged(String channelId) {
        for (Listener listener : listeners) {
            if (listener.isInterestedIn(channelId)) {
                listener.onUnreadCountChanged(channelId);
            }
        }
    }

    private int countUnread(String channelId) {
        Cursor cursor = null;
        try {
            cursor = ElvavoCursorFactory.rawQuery("SELECT COUNT(*) FROM " + ElvavoTable.ChannelSystemMessage.getTableName()
                    + " WHERE channelId = ? AND readStatus = ?", new String[]{channelId, "0"});
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Log.warn(TAG, e.toString(), e);
            return getUnreadCount(channelId);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private DBChannelSystemMessage loadNewestMessage(String channelId) {
        String localId = null;
        Cursor cursor = null;
        try {
            cursor = ElvavoCursorFactory.rawQuery("SELECT localId FROM " + ElvavoTable.ChannelSystemMessage.getTableName()
                    + " WHERE channelId = ? ORDER BY date DESC LIMIT 1", new String[]{channelId});
            if (cursor != null && cursor.moveToFirst()) {
                localId = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.warn(TAG, e.toString(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return TextUtils.isEmpty(localId) ? null : ElvavoCCC.getChannelSystemMessage(new ManagedObjectContext(), localId);
    }
}
