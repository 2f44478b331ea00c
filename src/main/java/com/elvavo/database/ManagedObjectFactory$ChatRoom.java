package com.elvavo.database;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;

import java.util.List;

public class ManagedObjectFactory$ChatRoom
{
    /**
     * Delete room record in database.
     *
     * @param roomId Room Id
     * @return Number of affected rows
     */
    public static int deleteRoom(String roomId)
    {
        int affectedRows = ManagedObjectContext.delete(ElvavoTable.ChatRoom,
                "roomId=?",
                new String[]{roomId});

        // The cache entry is dropped even when no row matched. Listeners are notified only when a
        // row was deleted.
        ElvavoChatRoom.roomCache.remove(roomId);

        if (affectedRows > 0)
        {
            ElvavoChatRoom.notifyRoomListeners(roomId);
        }

        return affectedRows;
    }

    /**
     * Get or create a room in database. If {@code create} = {@code true}, {@link ManagedObjectContext#save()} must be called to
     * save this new instance.
     *
     * @param roomId Room Id
     * @param create If it is false, return null if room is not exists in database, otherwise, create a new instance.
     * @return DBChatRoom instance
     */
    public static DBChatRoom getOrCreateRoom(String roomId, boolean create, ManagedObjectContext context)
    {
        // A null or empty id returns null even when create is true.
        if (TextUtils.isEmpty(roomId))
        {
            Log.error("Missing Room ID for getting Room!");
            return null;
        }

        List<DBChatRoom> rooms = context.query(ElvavoTable.ChatRoom,
                "roomId=?",
                new String[]{roomId});

        if (rooms.isEmpty())
        {
            if (create)
            {
                // The new room is persisted only when the context is saved.
                DBChatRoom roomTemplate = (DBChatRoom) context.create(ElvavoTable.ChatRoom);
                roomTemplate.setRoomId(roomId);
                return roomTemplate;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return rooms.get(0);
        }
    }
}
