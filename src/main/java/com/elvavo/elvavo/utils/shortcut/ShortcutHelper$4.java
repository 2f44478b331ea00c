package com.elvavo.elvavo.utils.shortcut;

import android.content.pm.ShortcutInfo;

import io.reactivex.functions.Function;

class ShortcutHelper$4 implements Function<ShortcutInfo, String> {
   final ShortcutHelper this$0;

   ShortcutHelper$4(ShortcutHelper helper) {
      this.this$0 = helper;
   }

   public String apply(ShortcutInfo shortcutInfo) throws Exception {
      // For room shortcuts this id is the room id.
      return shortcutInfo.getId();
   }
}
