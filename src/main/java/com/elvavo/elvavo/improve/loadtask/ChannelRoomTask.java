package com.elvavo.elvavo.improve.loadtask;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ChannelSystemMessageManager;

import java.util.List;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;

public class ChannelRoomTask extends LoadTask<ChannelRoomItem> {

    private static final String TAG = ChannelRoomTask.class.getSimpleName();

    /**
     * Newest first. _id breaks ties between equal LAST_UPDATE values, so LIMIT/OFFSET pages keep a
     * stable order.
     */
    private static final String QUERY_CHANNEL_ROOMS = "SELECT * FROM " + DBChannelChatRoom.TABLE.name()
            + " WHERE SUBSCRIBE_STATUS=? ORDER BY LAST_UPDATE DESC, _id DESC";
    private static final String[] subscribedArgs = new String[]{ElvavoCCC$SubscribeStatus.Subscribed.name()};

    public ChannelRoomTask(List<ChannelRoomItem> list, int pageSize) {
        super(list, pageSize);
    }

    @Override
    public List<ChannelRoomItem> loadPrevious() throws Exception {
        // Reloads from the first row as many rows as are already loaded. A loaded count of 0 gives
        // LIMIT 0, which returns no rows.
        return toItems(ElvavoCursorFactory.rawQuery(QUERY_CHANNEL_ROOMS + " LIMIT " + computeOffset(), subscribedArgs));
    }

    @Override
    public List<ChannelRoomItem> loadNext() throws Exception {
        int pageSize = getPageSize();
        // The next page starts after the loaded rows. For example, with page size 20 and 40 loaded
        // it reads rows 41 to 60.
        return toItems(ElvavoCursorFactory.rawQuery(QUERY_CHANNEL_ROOMS + " LIMIT " + pageSize + " OFFSET " + computeOffset(), subscribedArgs));
    }

    @Override
    public List<ChannelRoomItem> loadAll() throws Exception {
        return toItems(ElvavoCursorFactory.rawQuery(QUERY_CHANNEL_ROOMS, subscribedArgs));
    }

    private List<ChannelRoomItem> toItems(final Cursor cursor) {
        ChannelSystemMessageManager.getInstance().setEnabled(false);

        List<ChannelRoomItem> items = Lists.newArrayList();

        Log.info(ChannelRoomTask.TAG, "Start loading task...");

        // A null or already closed cursor yields an empty list.
        if (cursor != null && !cursor.isClosed()) {
            try {
                List<DBChannelChatRoom> rooms = ManagedObject.listFromCursor(ElvavoTable.ChannelChatRoom, cursor);
                ChannelChatRoomManager manager = ChannelChatRoomManager.getInstance();
                // All rows are read into rooms before the close, so the loop below never touches
                // the cursor.
                cursor.close();

                for (DBChannelChatRoom room : rooms) {
                    String roomId = room.getChannelId();

                    manager.refreshChannelString(roomId, true);
                    // The last post is refreshed only for rooms with a last update; -1 is the
                    // fallback passed in when none is set.
                    if (room.getLastUpdate(-1) != -1) {
                        manager.refreshChannelPostView(roomId, true);
                    }

                    String previewText = previewText(roomId);

                    int unreadCount = unreadCount(room);

                    DBChannelPostView latestPost = manager.getChannelPostView(roomId, false);
                    IM800Message.MessageContentType previewType = null;

                    if (latestPost != null) {
                        previewType = latestPost.getContentType();
                    }

                    // Same field order as ObjectMapHelper.toChannelRoomItem: the image URL, mute
                    // status as starred, public as pinned, verified as muted. A room with no last
                    // update yet (joined, not opened) is dated by its latest post, as
                    // ChannelInfoSyncPatch takes it.
                    items.add(new ChannelRoomItem(
                            roomId,
                            room.getChannelName(),
                            manager.getChannelString(roomId, false),
                            previewText,
                            room.getLastUpdate(latestPost != null ? latestPost.getDate() : -1),
                            unreadCount,
                            room.isMuteMode(),
                            previewType,
                            true,
                            room.getDescription(),
                            ChannelRoomItem.isCurrentUser(room.getOwner()),
                            room.isVerified()
                    ));
                }
            } catch (Exception e) {
                // Errors are logged, not thrown, so rooms added before the failure are still
                // returned.
                Log.error(ChannelRoomTask.TAG, "Error loading items", e);
            }

            Log.info(ChannelRoomTask.TAG, "Loaded items " + items.size());
        }

        return items;
    }

    private int unreadCount(DBChannelChatRoom dbRoom) {
        // Unread count is the room's system-message count plus its own counter, for example 2 + 5
        // = 7.
        return ChannelSystemMessageManager.getInstance().getUnreadCount(dbRoom.getChannelId()) + dbRoom.getUnreadCount();
    }

    private String previewText(String roomId) {
        DBChannelPostView lastPost = ChannelChatRoomManager.getInstance().getChannelPostView(roomId, false);
        if (lastPost != null) {
            return ChannelChatRoomUtil.getPostPreviewText(ApplicationClass.getAppContext(), lastPost, -1, "");
        } else {
            // No last post gives null preview text; previewType in toItems also stays null then.
            return null;
        }
    }

}
