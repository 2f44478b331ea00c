package com.elvavo.elvavo.utils.compress;

import android.media.MediaPlayer;

/**
 * Fills in the task's size from the player's size callback, used below API 17.
 */
class VideoCompressManager$PrepareMetaCompressTask$VideoSizeListener
        implements android.media.MediaPlayer.OnVideoSizeChangedListener {

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        // Rotation comes only from the frame shape: 720 x 1280 gives 90, and 1280 x 720 gives 0.
        task.width = width;
        task.height = height;
        // a portrait-shaped video is treated as rotated
        if (width < height)
            task.rotation = 90;
        else
            task.rotation = 0;
    }

    final VideoCompressManager$PrepareMetaCompressTask task;

    VideoCompressManager$PrepareMetaCompressTask$VideoSizeListener(VideoCompressManager$PrepareMetaCompressTask task) {
        this.task = task;
    }
}
