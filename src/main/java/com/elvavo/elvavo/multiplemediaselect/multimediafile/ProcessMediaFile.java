/*
 * Fills a grid cell's ImageView with a thumbnail for one media file. For videos, the background
 * step first looks up a cached frame in Universal Image Loader's memory cache. On a miss it
 * extracts a mini thumbnail and stores it there. Photos do no background work; on the main thread
 * they are handed to Universal Image Loader at the thumbnail size. Tasks are equal when their file
 * paths match, which lets a set of pending tasks hold one per file.
 */
package com.elvavo.elvavo.multiplemediaselect.multimediafile;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.ImageOption;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaType;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

public class ProcessMediaFile extends AsyncTask<Void, Object, Bitmap> {

   private String filePath;
   private ImageView imageView;
   private MediaType mediaType;
   /**
    * Static, so every task shares one size. Each constructor overwrites it from the
    * thumbnail_width dimension, and that value is used for both sides.
    */
   static int thumbnailWidth = 120;
   static int thumbnailHeight = 120;

   @Override
   protected Bitmap doInBackground(Void... voids) {
      return loadThumbnail(voids);
   }

   @Override
   protected void onPostExecute(Bitmap thumbnailBitmap) {
      showThumbnail(thumbnailBitmap);
   }

   public ProcessMediaFile(ImageView imageView, String path, MediaType type) {
      ProcessMediaFile.thumbnailWidth = ProcessMediaFile.thumbnailHeight = (int) imageView.getContext().getResources().getDimension(R.dimen.thumbnail_width);
      this.filePath = path;
      this.imageView = imageView;
      this.mediaType = type;
   }

   protected Bitmap loadThumbnail(Void... voids) {
      if (isCancelled()) {
         return null;
      } else {
         Log.debug(getClass().getSimpleName(), Thread.getAllStackTraces().keySet().size() + "");

         Bitmap thumbnailBitmap = null;

         if (mediaType != MediaType.PHOTO) {
            try {
               // The key is the file URI with "_" appended. The put below uses the same key, so
               // later tasks for the same file hit the cache.
               thumbnailBitmap = ImageLoader.getInstance().getMemoryCache().get(Uri.fromFile(new File(filePath)).toString() + "_");
            } catch (Exception e) {
               Log.error(ProcessMediaFile.class.getSimpleName(), e + "");
            }

            if (thumbnailBitmap == null) {
               try {
                  // Runs only on a cache miss. A null result is not cached, so a file that yields
                  // no frame is tried again by the next task.
                  thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                  if (thumbnailBitmap != null) {
                     ImageLoader.getInstance().getMemoryCache().put(Uri.fromFile(new File(filePath)).toString() + "_", thumbnailBitmap);
                  }
               } catch (Exception e) {
                  Log.error(getClass().getSimpleName(), "Exception when rotating thumbnail for gallery", e);
               } catch (OutOfMemoryError error) {
                  // Decoding a frame can exhaust memory. The error is logged and the method
                  // returns null, so the cell gets the placeholder colour.
                  Log.error(ProcessMediaFile.class.getSimpleName(), error + "");
               }
            }
         }
         return thumbnailBitmap;
      }
   }

   protected void showThumbnail(Bitmap thumbnailBitmap) {
      super.onPostExecute(thumbnailBitmap);

      // Photos ignore the background result, which is always null for them.
      if (mediaType == MediaType.PHOTO) {
         ImageViewAware imageViewAware = new ImageViewAware(imageView, false) {
            @Override
            public int getWidth() {
               // Reports the fixed thumbnail size instead of the view's measured one, so the
               // loader targets the thumbnail size even before layout.
               return thumbnailWidth;
            }

            @Override
            public int getHeight() {
               return thumbnailHeight;
            }
         };

         // The file URI string is percent-decoded before it is passed to the loader.
         String loader_uri = Uri.decode(Uri.fromFile(new File(filePath)).toString());
         ImageLoader.getInstance().displayImage(loader_uri, imageViewAware, ImageOption.GALLERY_OPTIONS.getDisplayImageOptions());

      } else if (thumbnailBitmap != null) {
         imageView.setImageBitmap(thumbnailBitmap);
      } else {
         // Placeholder colour used when no video frame could be obtained.
         imageView.setImageResource(R.color.gallery_defalut);
      }
   }


   @Override
   public int hashCode() {
      return filePath != null ? filePath.hashCode() : super.hashCode();
   }

   @Override
   public boolean equals(Object o) {
      if (o == null || !(o instanceof ProcessMediaFile)) return false;

      ProcessMediaFile task = (ProcessMediaFile) o;
      return filePath != null && task.filePath != null && filePath.equals(task.filePath);
   }

}
