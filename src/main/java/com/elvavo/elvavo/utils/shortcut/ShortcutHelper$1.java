package com.elvavo.elvavo.utils.shortcut;

import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.List;

class ShortcutHelper$1 implements Runnable {
   final ShortcutHelper this$0;

   ShortcutHelper$1(ShortcutHelper helper) {
      this.this$0 = helper;
   }

   public void run() {
      // Queries the database here, off the main thread, then posts the result back.
      List items = ShortcutHelper$ChatRoomShortcutItem.loadItems();
      ElvavoServiceExecutor.postToMainThread(new ShortcutHelper$1$1(this, items));
   }
}
