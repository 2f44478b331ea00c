package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.elvavo.elvavo.utils.asynctask.ManagedAsyncTask;
import com.elvavo.elvavo.utils.image.CrossFadeBitmapDisplayer;
import com.elvavo.elvavo.utils.image.ImageDownloader;
import com.elvavo.elvavo.utils.image.ImageHolder;
import com.elvavo.elvavo.utils.image.ImageRadius;
import com.elvavo.elvavo.utils.image.LoadImageParams;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;

/**
 * Shows load results in the helper's view and relays them to its Callback.
 */
class ChannelThumbnailHelper$Listener extends LoadImageTaskManager.Listener {
    final ChannelThumbnailHelper helper;

    ChannelThumbnailHelper$Listener(ChannelThumbnailHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onImageLoaded(LoadImageParams task, Bitmap bitmap) {
        // A view already showing a drawable cross-fades over 250 ms, reloaded by uri through
        // ImageDownloader. An empty view takes the bitmap directly with a 200 ms fade-in.
        if (helper.imageView.getDrawable() != null) {
            ImageHolder imageHolder = new ImageHolder();
            imageHolder.displayType = ImageDownloader.DisplayType.COVER_PHOTO;
            imageHolder.iconResId = 0;

            ImageDownloader.getInstance().display(helper.imageView, imageHolder, task.uri.toString(),
                    new CrossFadeBitmapDisplayer(250, ImageRadius.ChatRoomImageMessage.getPixelSize(helper.context)));
        } else {
            helper.imageView.setImageBitmap(bitmap);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            helper.imageView.startAnimation(alphaAnimation);
        }

        if (helper.callback != null) helper.callback.onLoadSuccess(task, bitmap);
    }

    @Override
    public void onImageLoadFailed(Exception e, LoadImageParams task) {
        // A missing-parameter failure becomes a thumbnail request for image and video posts and is
        // not reported as a failure.
        if (e instanceof ManagedAsyncTask.MissingParamException) {
            helper.requestThumbnailIfMedia(helper.postData);
        } else if (helper.callback != null) {
            helper.callback.onLoadFailed(task);
        }
    }
}
