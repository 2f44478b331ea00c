package com.elvavo.elvavo.utils.compress;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.elvavo.Log;

import java.io.File;

/**
 * Reads the source's width, height and rotation before compressing, since the task is built with
 * all three at 0.
 */
class VideoCompressManager$PrepareMetaCompressTask extends VideoCompressManager$CompressTask {
    @Override
    public void run() {
        MediaMetadataRetriever retriever = null;
        try {
            if (!TextUtils.isEmpty(mediaPath)) {
                Uri mediaUri = Uri.fromFile(new File(mediaPath));
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(owner.context, mediaUri);
                // Below API 17 the size comes from a MediaPlayer size callback instead of the
                // retriever.
                if (Build.VERSION.SDK_INT < 17) {
                    MediaPlayer player = new MediaPlayer();
                    try {
                        player.setDataSource(owner.context, mediaUri);
                        player.prepare();
                        rotation = -1;
                        player.setOnVideoSizeChangedListener(new VideoCompressManager$PrepareMetaCompressTask$VideoSizeListener(this));
                        long startTime = System.currentTimeMillis();
                        while (rotation == -1 && System.currentTimeMillis() - startTime < 60000L)
                            Thread.sleep(50L);
                    } finally {
                        player.release();
                    }
                } else {
                    // A missing metadata value makes Integer.valueOf throw. That skips compression
                    // entirely, and no listener callback fires.
                    width = Integer.valueOf(retriever.extractMetadata(18));
                    height = Integer.valueOf(retriever.extractMetadata(19));
                    rotation = Integer.valueOf(retriever.extractMetadata(24));
                }
            }
            // An empty path skips the lookup and compresses with 0 x 0 and rotation 0.
            super.run();
        } catch (Exception ex) {
            // Any exception is only logged, and listeners get no callback.
            Log.error(VideoCompressManager.getTag(), ex.toString(), ex);
        } finally {
            // Released in finally so the retriever is freed on both the normal and the exception
            // path.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ex) {
                    Log.error(VideoCompressManager.getTag(), ex.toString(), ex);
                }
            }
        }
    }

    final VideoCompressManager owner;

    public VideoCompressManager$PrepareMetaCompressTask(VideoCompressManager owner, VideoCompresser compresser, String mediaPath, VideoCompressManager manager) {
        super(compresser, mediaPath, 0, 0, 0, manager);
        this.owner = owner;
    }
}
