/*
 * Universal Image Loader displayer that shows a loaded bitmap as a rounded drawable, using the
 * cornerRadius kept by the superclass. It first snapshots what the view currently shows. Then, if
 * fading is enabled for the source the bitmap came from, it crossfades from the snapshot to the
 * new image. When there is no snapshot, the view fades in instead. In all other cases the image is
 * set with no animation.
 */
package com.elvavo.elvavo.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CrossFadeBitmapDisplayer extends ElvavoRoundedBitmapDisplayer {

  private final int fadeDuration;
  private final boolean fadeOnNetwork;
  private final boolean fadeOnDisc;
  private final boolean fadeOnMemory;

  /**
   * This shorter form enables fading for network, disc cache and memory cache loads alike.
   */
  public CrossFadeBitmapDisplayer(int fadeDuration, int cornerRadius) {
    this(fadeDuration, true, true, true, cornerRadius);
  }

  public CrossFadeBitmapDisplayer(int fadeDuration, boolean fadeOnNetwork, boolean fadeOnDisc, boolean fadeOnMemory, int cornerRadius) {
    super(cornerRadius);

    this.fadeDuration = fadeDuration;
    this.fadeOnNetwork = fadeOnNetwork;
    this.fadeOnDisc = fadeOnDisc;
    this.fadeOnMemory = fadeOnMemory;
  }

  @Override
  public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
    View view = imageAware.getWrappedView();
    Context context = null;
    Bitmap oldImage = null;

    if (view != null) {
      // Get a bitmap of the current cached image to cross-fade.
      context = view.getContext();

      try {
        // The cache can be null, for example before the view has been drawn, and any exception is
        // swallowed, so a failed snapshot only changes the animation used.
        Bitmap cache = view.getDrawingCache(true);
        if (cache != null && !cache.isRecycled()) {
          // Copy the bitmap before the drawing cache is destroyed
          oldImage = cache.copy(cache.getConfig(), cache.isMutable());
        }
      } catch (Exception ignored) {
      }
      // Called whether or not a snapshot was taken; the copy made above does not depend on the
      // cache.
      view.destroyDrawingCache();
    }

    // context is non-null only when a view exists; for example, a memory cache load with
    // fadeOnMemory false goes straight to the plain branch.
    if (context != null && ((fadeOnNetwork && loadedFrom == LoadedFrom.NETWORK) ||
            (fadeOnDisc && loadedFrom == LoadedFrom.DISC_CACHE) ||
            (fadeOnMemory && loadedFrom == LoadedFrom.MEMORY_CACHE))) {
      if (oldImage != null && !oldImage.isRecycled()) {
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                new RoundedBitmapDisplayer.RoundedDrawable(oldImage, cornerRadius, 0),
                new RoundedBitmapDisplayer.RoundedDrawable(bitmap, cornerRadius, 0)
        });
        // With crossfade disabled, the old image stays opaque underneath while the new one fades
        // in over it.
        drawable.setCrossFadeEnabled(false);
        imageAware.setImageDrawable(drawable);
        drawable.startTransition(fadeDuration);
      } else {
        imageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, cornerRadius, 0));
        // Without a previous image, the whole view's alpha is animated in over fadeDuration.
        FadeInBitmapDisplayer.animate(view, fadeDuration);
      }
    } else {
      imageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, cornerRadius, 0));
    }
  }
}
