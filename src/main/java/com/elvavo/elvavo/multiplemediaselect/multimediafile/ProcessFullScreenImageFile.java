/*
 * Loads one image in the background, scaled to a square whose side is the screen width in dp, and
 * hands it to a listener on the main thread. The result is kept only through a weak reference.
 * equals and hashCode use the image path, so tasks for the same path count as equal in sets and
 * maps.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.ImageUtils;

import java.lang.ref.WeakReference;

public class ProcessFullScreenImageFile extends AsyncTask<Void, Object, Bitmap> {

   private String imagePath;
   private WeakReference<Bitmap> imageRef;
   private OnDisplayListener listener;
   private int targetWidth, targetHeight;

   public interface OnDisplayListener {
      void onImageReady(Bitmap image);
   }

   @Override
   protected Bitmap doInBackground(Void... voids) {
      return loadImage(voids);
   }

   @Override
   protected void onPostExecute(Bitmap image) {
      deliverImage(image);
   }

   public ProcessFullScreenImageFile(Context context, String imagePath, OnDisplayListener listener) {
      this.imagePath = imagePath;
      this.listener = listener;

      // Target size is the screen width in dp, used for both dimensions
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      // Example: on a 1080-pixel-wide screen with density 3.0 this gives 1080 / 3.0 = 360, so the
      // bitmap is requested at 360 by 360.
      targetWidth = Math.round(dm.widthPixels / dm.density * 1.0f);
      targetHeight = targetWidth;
   }

   protected Bitmap loadImage(Void... voids) {
      if (isCancelled()) {
         return null;
      } else {
         // Logs the number of live threads before decoding.
         Log.debug(getClass().getSimpleName(), Thread.getAllStackTraces().keySet().size() + "");
         return ImageUtils.loadScaledBitmapWithCache(imagePath, targetWidth, targetHeight, false);
      }
   }

   protected void deliverImage(Bitmap image) {
      super.onPostExecute(image);

      imageRef = new WeakReference<>(image);
      if (listener != null) {
         listener.onImageReady(image);
      }
   }

   public void setListener(OnDisplayListener listener) {
      this.listener = listener;
   }

   /**
    * Becomes true once a result is delivered, even a null one. It stays true after recycleImage or
    * garbage collection, so getImage may still return null.
    */
   public boolean hasImage() {
      return imageRef != null;
   }

   /**
    * Throws NullPointerException if called before delivery, because imageRef is still null then.
    */
   public Bitmap getImage() {
      return imageRef.get();
   }

   public void recycleImage() {
      if (imageRef != null && imageRef.get() != null) {
         if (!imageRef.get().isRecycled()) {
            imageRef.get().recycle();
         }
         // Replaced by an empty reference so the recycled bitmap is not handed out again.
         imageRef = new WeakReference<>(null);
      }
   }

   @Override
   public int hashCode() {
      return imagePath != null ? imagePath.hashCode() : super.hashCode();
   }

   @Override
   public boolean equals(Object o) {
      if (o == null || !(o instanceof ProcessFullScreenImageFile)) return false;

      ProcessFullScreenImageFile task = (ProcessFullScreenImageFile) o;
      return imagePath != null && task.imagePath != null && imagePath.equals(task.imagePath);
   }
}
