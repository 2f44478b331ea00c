package com.elvavo.elvavo.utils.shortcut;

/**
 * Keys serve as shortcut ids alongside room ids. Ranks fix where each fixed shortcut sits.
 */
enum ShortcutHelper$ShortcutType {
   NEW_CHAT("new_chat_shortcut", 1),
   FIND_FRIENDS("find_friends_shortcut", 0),
   SOCIAL("social_shortcut", 5);

   final String key;
   final int rank;

   private ShortcutHelper$ShortcutType(String key, int rank) {
      this.key = key;
      this.rank = rank;
   }
}
