package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.graphics.Bitmap;

import com.elvavo.elvavo.utils.image.LoadImageParams;

/**
 * onSizeChanged fires only when explicit dimensions are applied, never for measured or hidden
 * sizes.
 */
public interface ChannelThumbnailHelper$Callback {
    void onSizeChanged(int width, int height);

    void onLoadFailed(LoadImageParams params);

    void onLoadSuccess(LoadImageParams params, Bitmap bitmap);
}
