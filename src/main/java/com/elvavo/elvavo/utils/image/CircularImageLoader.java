/*
 * Image loader decorator that crops each bitmap it gets from its delegate into a circle with
 * CircleBitmapHelper.
 */
package com.elvavo.elvavo.utils.image;

import android.graphics.Bitmap;

@Deprecated
public class CircularImageLoader extends DecoratorImageLoader {

    public CircularImageLoader(LoadImageTaskManager.ImageLoader delegate) {
        super(delegate);
    }

    @Override
    protected Bitmap transform(Bitmap bitmap) {
        return CircleBitmapHelper.toCircleBitmap(bitmap);
    }
}
