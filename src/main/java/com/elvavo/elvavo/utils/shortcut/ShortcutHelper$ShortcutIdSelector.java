package com.elvavo.elvavo.utils.shortcut;

import android.content.pm.ShortcutInfo;

import io.reactivex.functions.Function;

class ShortcutHelper$ShortcutIdSelector implements Function<ShortcutInfo, String> {
   final ShortcutHelper helper;

   ShortcutHelper$ShortcutIdSelector(ShortcutHelper helper) {
      this.helper = helper;
   }

   public String apply(ShortcutInfo shortcutInfo) throws Exception {
      // For room shortcuts this id is the room id.
      return shortcutInfo.getId();
   }
}
