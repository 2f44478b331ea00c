/*
 * Fresco postprocessor that blurs the decoded bitmap in place with the native iterative box blur,
 * using the radius and iteration count fixed at construction.
 */
package com.elvavo.elvavo.utils.image;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.NativeBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;

class BlurPostProcessor extends BasePostprocessor {

  private final int blurRadius;
  private final int blurIterations;

  public BlurPostProcessor(int blurRadius, int blurIterations) {
    this.blurRadius = blurRadius;
    this.blurIterations = blurIterations;
  }

  @Override
  public void process(Bitmap bitmap) {
    super.process(bitmap);
    // Runs after the base processing and modifies the same bitmap without copying it.
    NativeBlurFilter.iterativeBoxBlur(bitmap, blurRadius, blurIterations);
  }
}
