package com.elvavo.elvavo.utils.shortcut;

import android.content.pm.ShortcutInfo;

import io.reactivex.functions.Function;

class ShortcutHelper$RoomShortcutLoader$AvatarToShortcut implements Function<ShortcutHelper$BitmapRxAdapter$Result, ShortcutInfo> {
   final ShortcutHelper$RoomShortcutLoader loader;
   final ShortcutHelper$ChatRoomShortcutItem item;

   ShortcutHelper$RoomShortcutLoader$AvatarToShortcut(ShortcutHelper$RoomShortcutLoader outer, ShortcutHelper$ChatRoomShortcutItem item) {
      this.loader = outer;
      this.item = item;
   }

   public ShortcutInfo apply(ShortcutHelper$BitmapRxAdapter$Result result) throws Exception {
      // Writes the loaded bitmap onto the item before building. A null bitmap makes createRoomIcon
      // fall back to the default contact icon.
      this.item.avatar = result.bitmap;
      return ShortcutHelper.buildRoomShortcut(this.loader.helper, this.item);
   }
}
