package com.elvavo.elvavo.utils.shortcut;

import android.content.pm.ShortcutInfo;

import com.elvavo.elvavo.utils.image.ImageManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ShortcutHelper$RoomShortcutLoader implements Function<ShortcutHelper$ChatRoomShortcutItem, ObservableSource<ShortcutInfo>> {
   final ShortcutHelper helper;
   final ImageManager imageManager;

   ShortcutHelper$RoomShortcutLoader(ShortcutHelper helper, ImageManager imageManager) {
      this.helper = helper;
      this.imageManager = imageManager;
   }

   public ObservableSource<ShortcutInfo> apply(final ShortcutHelper$ChatRoomShortcutItem item) throws Exception {
      ShortcutHelper$BitmapRxAdapter adapter = new ShortcutHelper$BitmapRxAdapter();
      // The subject does not replay, so a bitmap delivered before this stream is subscribed is
      // lost. If the callback never runs, the stream never ends.
      Observable<ShortcutHelper$BitmapRxAdapter$Result> bitmapLoaded = adapter.subject;
      this.imageManager.loadRoomAvatar(item.room, adapter);
      return bitmapLoaded.map(new ShortcutHelper$RoomShortcutLoader$AvatarToShortcut(this, item));
   }
}
