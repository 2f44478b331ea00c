package com.elvavo.elvavo.utils.shortcut;

import java.util.List;

class ShortcutHelper$1$1 implements Runnable {
   final ShortcutHelper$1 this$1;
   final List val$items;

   ShortcutHelper$1$1(ShortcutHelper$1 outer, List items) {
      this.this$1 = outer;
      this.val$items = items;
   }

   public void run() {
      // Runs on the main thread with the rooms that were loaded off it.
      this.this$1.this$0.setShortcuts2(this.val$items);
   }
}
