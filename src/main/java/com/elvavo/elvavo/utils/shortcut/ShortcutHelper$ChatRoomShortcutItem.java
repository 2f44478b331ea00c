package com.elvavo.elvavo.utils.shortcut;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ElvavoCursorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A recent room with its shortcut rank. avatar is set only once the image loads.
 */
class ShortcutHelper$ChatRoomShortcutItem {
   final ElvavoChatRoom room;
   final int rank;
   Bitmap avatar;

   static List<ShortcutHelper$ChatRoomShortcutItem> loadItems() {
      return queryRoomItems();
   }

   private static List<ShortcutHelper$ChatRoomShortcutItem> queryRoomItems() {
      List<ShortcutHelper$ChatRoomShortcutItem> chatRoomItems = new ArrayList<>();
      Cursor cursor = ElvavoCursorFactory.rawQuery(ShortcutHelper.ROOM_IDS_QUERY, null);
      // A null or closed cursor yields an empty list.
      if(cursor != null && !cursor.isClosed()) {
         if(cursor.moveToFirst()) {
            // Ranks count down from 4, one below social.
            int rank = ShortcutHelper$ShortcutType.SOCIAL.rank - 1;

            do {
               ElvavoChatRoom room = ElvavoChatRoom.getRoomById(cursor.getString(0));
               // Rooms not found are skipped without using up a rank, so ranks stay contiguous.
               if(room != null) {
                  chatRoomItems.add(new ShortcutHelper$ChatRoomShortcutItem(room, rank--));
               }
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      return chatRoomItems;
   }

   private ShortcutHelper$ChatRoomShortcutItem(ElvavoChatRoom room, int rank) {
      this.room = room;
      this.rank = rank;
   }
}
