package com.elvavo.elvavo.utils.shortcut;

import android.graphics.Bitmap;

/**
 * Wraps the bitmap because RxJava 2 rejects null emissions, and the bitmap may be null.
 */
class ShortcutHelper$BitmapRxAdapter$Result {
   final Bitmap bitmap;

   public ShortcutHelper$BitmapRxAdapter$Result(Bitmap bitmap) {
      this.bitmap = bitmap;
   }
}
