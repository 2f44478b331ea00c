package com.elvavo.elvavo.utils.shortcut;

import android.content.pm.ShortcutInfo;

import io.reactivex.functions.Function;

class ShortcutHelper$5$1 implements Function<ShortcutHelper$BitmapRxAdapter$Result, ShortcutInfo> {
   final ShortcutHelper$5 this$1;
   final ShortcutHelper$ChatRoomShortcutItem val$item;

   ShortcutHelper$5$1(ShortcutHelper$5 outer, ShortcutHelper$ChatRoomShortcutItem item) {
      this.this$1 = outer;
      this.val$item = item;
   }

   public ShortcutInfo apply(ShortcutHelper$BitmapRxAdapter$Result result) throws Exception {
      // Writes the loaded bitmap onto the item before building. A null bitmap makes createRoomIcon
      // fall back to the default contact icon.
      this.val$item.avatar = result.bitmap;
      return ShortcutHelper.access$2500(this.this$1.this$0, this.val$item);
   }
}
