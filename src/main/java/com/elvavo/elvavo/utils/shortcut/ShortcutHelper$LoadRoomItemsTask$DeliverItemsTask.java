package com.elvavo.elvavo.utils.shortcut;

import java.util.List;

class ShortcutHelper$LoadRoomItemsTask$DeliverItemsTask implements Runnable {
   final ShortcutHelper$LoadRoomItemsTask loadTask;
   final List items;

   ShortcutHelper$LoadRoomItemsTask$DeliverItemsTask(ShortcutHelper$LoadRoomItemsTask outer, List items) {
      this.loadTask = outer;
      this.items = items;
   }

   public void run() {
      // Runs on the main thread with the rooms that were loaded off it.
      this.loadTask.helper.setShortcuts2(this.items);
   }
}
