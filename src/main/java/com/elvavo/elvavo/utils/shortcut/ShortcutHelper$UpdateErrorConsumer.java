package com.elvavo.elvavo.utils.shortcut;

import android.content.pm.ShortcutInfo;

import com.elvavo.Log;

import io.reactivex.functions.Consumer;

import java.util.Arrays;

class ShortcutHelper$UpdateErrorConsumer implements Consumer<Throwable> {
   final ShortcutHelper helper;

   ShortcutHelper$UpdateErrorConsumer(ShortcutHelper helper) {
      this.helper = helper;
   }

   public void accept(Throwable throwable) throws Exception {
      Log.debug(ShortcutHelper.TAG, "onError(), \n" + throwable.getMessage());
      // After an error no room shortcuts are added. Social keeps its default rank 5, and the
      // already cleared list gets only the fixed three.
      this.helper.shortcutManager.addDynamicShortcuts(Arrays.<ShortcutInfo>asList(new ShortcutInfo[]{ShortcutHelper.buildSocialShortcut(this.helper, ShortcutHelper$ShortcutType.SOCIAL.rank), this.helper.buildFindFriendsShortcut(), this.helper.buildNewChatShortcut()}));
      this.helper.cancelPendingUpdate();
   }
}
