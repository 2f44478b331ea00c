package com.elvavo.elvavo.utils.shortcut;

import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.List;

class ShortcutHelper$LoadRoomItemsTask implements Runnable {
   final ShortcutHelper helper;

   ShortcutHelper$LoadRoomItemsTask(ShortcutHelper helper) {
      this.helper = helper;
   }

   public void run() {
      // Queries the database here, off the main thread, then posts the result back.
      List items = ShortcutHelper$ChatRoomShortcutItem.loadItems();
      ElvavoServiceExecutor.postToMainThread(new ShortcutHelper$LoadRoomItemsTask$DeliverItemsTask(this, items));
   }
}
