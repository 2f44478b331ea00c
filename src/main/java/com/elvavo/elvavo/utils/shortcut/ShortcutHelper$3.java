package com.elvavo.elvavo.utils.shortcut;

import android.content.pm.ShortcutInfo;

import com.elvavo.Log;

import io.reactivex.functions.Consumer;

import java.util.Arrays;

class ShortcutHelper$3 implements Consumer<Throwable> {
   final ShortcutHelper this$0;

   ShortcutHelper$3(ShortcutHelper helper) {
      this.this$0 = helper;
   }

   public void accept(Throwable throwable) throws Exception {
      Log.debug(ShortcutHelper.TAG, "onError(), \n" + throwable.getMessage());
      // After an error no room shortcuts are added. Social keeps its default rank 5, and the
      // already cleared list gets only the fixed three.
      this.this$0.shortcutManager.addDynamicShortcuts(Arrays.<ShortcutInfo>asList(new ShortcutInfo[]{ShortcutHelper.access$2400(this.this$0, ShortcutHelper$ShortcutType.SOCIAL.rank), this.this$0.buildFindFriendsShortcut(), this.this$0.buildNewChatShortcut()}));
      this.this$0.cancelPendingUpdate();
   }
}
