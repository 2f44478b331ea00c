package com.elvavo.elvavo.utils.shortcut;

import android.content.pm.ShortcutInfo;

import com.elvavo.Log;

import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

class ShortcutHelper$AddShortcutsConsumer implements Consumer<List<ShortcutInfo>> {
   final ShortcutHelper helper;

   ShortcutHelper$AddShortcutsConsumer(ShortcutHelper helper) {
      this.helper = helper;
   }

   public void accept(List<ShortcutInfo> chatRoomShortcuts) throws Exception {
      int size = chatRoomShortcuts.size();
      Log.debug(ShortcutHelper.TAG, "onComplete(), chatroomShortcuts - " + size);
      // With fewer than 2 chat room shortcuts, the social shortcut gets rank 2
      int socialRank = size < 2?2:ShortcutHelper$ShortcutType.SOCIAL.rank;
      // Adds to the received list in place. With two rooms the ranks become 4 and 3, then social
      // 5, find friends 0 and new chat 1.
      chatRoomShortcuts.addAll(Arrays.<ShortcutInfo>asList(new ShortcutInfo[]{ShortcutHelper.buildSocialShortcut(this.helper, socialRank), this.helper.buildFindFriendsShortcut(), this.helper.buildNewChatShortcut()}));
      this.helper.shortcutManager.addDynamicShortcuts(chatRoomShortcuts);
      // Drops the finished pipeline.
      this.helper.cancelPendingUpdate();
   }
}
