package com.elvavo.database;

import android.content.ContentValues;

import java.util.List;

/**
 * Lookups of the media (file, image, video...) attached to chat messages, one row per message.
 */
public class ManagedObjectFactory$MediaItem
{
    /** The media row of the message, loaded into the context, or null. */
    public static DBMediaItem findByMessageId(String messageId, ManagedObjectContext context)
    {
        if (messageId == null)
        {
            return null;
        }
        List<DBMediaItem> items = context.query(ElvavoTable.MediaItem, "messageId=?", new String[]{messageId}, null, "1");
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The media row of the message, or, with create true, a new row for it attached to the
     * context (saved with it).
     */
    public static DBMediaItem getOrCreateMediaItem(DBChatMessage message, boolean create, ManagedObjectContext context)
    {
        DBMediaItem item = findByMessageId(message.getMessageId(), context);
        if (item == null && create)
        {
            item = context.create(ElvavoTable.MediaItem);
            item.setMessageId(message.getMessageId());
            item.setRoomId(message.getRoomId());
            item.setType(message.getContentType());
        }
        return item;
    }

    /** The media row with this _id, or null. */
    public static DBMediaItem findById(long id, ManagedObjectContext context)
    {
        return context.findById(ElvavoTable.MediaItem, id);
    }

    /** Updates the matching media rows directly; returns how many changed. */
    public static int update(ContentValues values, String where, String[] whereArgs)
    {
        return ManagedObjectContext.update(ElvavoTable.MediaItem, values, where, whereArgs);
    }
}
