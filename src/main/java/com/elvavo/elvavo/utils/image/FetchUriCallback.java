/*
 * Callback adapter that passes on only the holder's URI and skips the call when the holder is
 * null.
 */
package com.elvavo.elvavo.utils.image;

import android.net.Uri;

public abstract class FetchUriCallback implements ImageHolderTask.Callback {

  @Override
  public final void onHolderReady(ImageHolderFactory.Holder holder) {
    if (holder != null) {
      onUriReady(holder.uri);
    }
  }

  protected abstract void onUriReady(Uri uri);
}
