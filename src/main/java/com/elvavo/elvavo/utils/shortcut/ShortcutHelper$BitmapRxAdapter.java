package com.elvavo.elvavo.utils.shortcut;

import android.graphics.Bitmap;

import com.elvavo.elvavo.utils.image.ImageManager;

import io.reactivex.subjects.PublishSubject;

// Emits the loaded bitmap once and then completes
class ShortcutHelper$BitmapRxAdapter implements ImageManager.BitmapCallback {
   PublishSubject<ShortcutHelper$BitmapRxAdapter$Result> subject = PublishSubject.create();

   public void onBitmapLoaded(Bitmap bitmap) {
      // A later call reaches no subscriber, since the subject has already completed.
      this.subject.onNext(new ShortcutHelper$BitmapRxAdapter$Result(bitmap));
      this.subject.onComplete();
   }
}
