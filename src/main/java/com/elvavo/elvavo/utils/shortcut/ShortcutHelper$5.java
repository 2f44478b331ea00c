package com.elvavo.elvavo.utils.shortcut;

import android.content.pm.ShortcutInfo;

import com.elvavo.elvavo.utils.image.ImageManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ShortcutHelper$5 implements Function<ShortcutHelper$ChatRoomShortcutItem, ObservableSource<ShortcutInfo>> {
   final ShortcutHelper this$0;
   final ImageManager val$imageManager;

   ShortcutHelper$5(ShortcutHelper helper, ImageManager imageManager) {
      this.this$0 = helper;
      this.val$imageManager = imageManager;
   }

   public ObservableSource<ShortcutInfo> apply(final ShortcutHelper$ChatRoomShortcutItem item) throws Exception {
      ShortcutHelper$BitmapRxAdapter adapter = new ShortcutHelper$BitmapRxAdapter();
      // The subject does not replay, so a bitmap delivered before this stream is subscribed is
      // lost. If the callback never runs, the stream never ends.
      Observable<ShortcutHelper$BitmapRxAdapter$Result> bitmapLoaded = adapter.subject;
      this.val$imageManager.loadRoomAvatar(item.room, adapter);
      return bitmapLoaded.map(new ShortcutHelper$5$1(this, item));
   }
}
