/*
 * Runs one compression per submitted request on a single background thread and reports progress to
 * a listener stored for each media path. compress() records the path's listener, reuses or creates
 * a PrepareMetaCompressTask for the path, and submits it. That task first reads the video's width,
 * height and rotation, then falls through to CompressTask.run. CompressTask.run calls
 * VideoCompresser and reports start, then completion, failure or cancellation.
 */
package com.elvavo.elvavo.utils.compress;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import com.elvavo.Log;
import java.io.File;

public class VideoCompressManager {
    private static final String TAG = VideoCompressManager.class.getSimpleName();
    /**
     * A single worker thread means submitted tasks run one at a time, in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private VideoCompresser compresser;
    Context context;
    /**
     * One listener per media path, looked up by the task when it runs. A later compress() for the
     * same path replaces the entry.
     */
    ArrayMap<String, CompressListener> listeners = new ArrayMap<>();
    /**
     * Tasks are cached per path and not removed anywhere in this class, so repeat requests
     * resubmit the same task object, whose fields then keep the values from its last run.
     */
    private ArrayMap<String, CompressTask> tasks = new ArrayMap<>();

    static String getTag()
    {
        return TAG;
    }


    public VideoCompressManager(Context context) {
        this.context = context;
        compresser = new VideoCompresser(context.getApplicationContext());
    }

    public void compress(String mediaPath, CompressListener listener) {
        listeners.put(mediaPath, listener);
        CompressTask task = tasks.get(mediaPath);
        if (task == null) {
            task = new PrepareMetaCompressTask(this, compresser, mediaPath, this);
            tasks.put(mediaPath, task);
        }
        executor.submit(task);
    }

    public void shutdown() {
        executor.shutdown();
    }

    public interface CompressListener
    {

        public abstract void onStart(String path);

        public abstract void onCompleted(VideoCompresser.Result result, String path);

        public abstract void onFailure(String path);

        public abstract void onCancelled();
    }

    static class CompressTask
            implements Runnable {

        @Override
        public void run() {
            // The listener is looked up when the task runs, not when it is created, so it picks up
            // whatever was registered for the path by then.
            CompressListener listener = manager.listeners.get(mediaPath);
            if (listener != null)
                listener.onStart(mediaPath);
            VideoCompresser.Result result = compresser.compress(mediaPath, width, height, rotation);
            // If the worker thread was interrupted, the task reports cancellation and returns
            // early, skipping the listener removal below.
            if (Thread.currentThread().isInterrupted()) {
                if (listener != null)
                    listener.onCancelled();
                return;
            }
            if (listener != null)
                if (result != null)
                    listener.onCompleted(result, mediaPath);
                else
                    listener.onFailure(mediaPath);
            // Removed only after completion or failure, so the next compress() for this path has
            // to register a listener again.
            manager.listeners.remove(mediaPath);
        }

        protected VideoCompresser compresser;
        protected String mediaPath;
        protected int width;
        protected int height;
        protected int rotation;
        protected VideoCompressManager manager;

        public CompressTask(VideoCompresser compresser, String mediaPath, int width, int height, int
                rotation, VideoCompressManager manager) {
            this.compresser = compresser;
            this.mediaPath = mediaPath;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.manager = manager;
        }
    }

    /**
     * Adds a metadata step before compression. If any step throws, the exception is logged and
     * super.run() is never reached, so the listener gets no callback at all.
     */
    static class PrepareMetaCompressTask extends CompressTask {
        @Override
        public void run() {
            MediaMetadataRetriever retriever = null;
            try {
                // An empty path skips the metadata step, and the base task runs with width, height
                // and rotation all 0.
                if (!TextUtils.isEmpty(mediaPath)) {
                    Uri mediaUri = Uri.fromFile(new File(mediaPath));
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(owner.context, mediaUri);
                    // Below API 17, the size is taken from a prepared MediaPlayer's size callback.
                    // Otherwise it is read from the retriever.
                    if (Build.VERSION.SDK_INT < 17) {
                        MediaPlayer player = new MediaPlayer();
                        try {
                            player.setDataSource(owner.context, mediaUri);
                            player.prepare();
                            // -1 marks "size not yet known". VideoSizeListener replaces it with 0
                            // or 90, which ends the wait below.
                            rotation = -1;
                            player.setOnVideoSizeChangedListener(new PrepareMetaCompressTask.VideoSizeListener(this));
                            long startTime = System.currentTimeMillis();
                            // Polls every 50 ms for up to 60 s. On timeout, rotation stays -1 and
                            // width and height stay 0 when compression starts.
                            while (rotation == -1 && System.currentTimeMillis() - startTime < 60000L)
                                Thread.sleep(50L);
                        } finally {
                            player.release();
                        }
                    } else {
                        // Each metadata string is parsed with Integer.valueOf, so a missing or
                        // non-numeric entry throws and ends up in the catch below.
                        width = Integer.valueOf(retriever.extractMetadata(18));
                        height = Integer.valueOf(retriever.extractMetadata(19));
                        rotation = Integer.valueOf(retriever.extractMetadata(24));
                    }
                }
                super.run();
            } catch (Exception ex) {
                Log.error(VideoCompressManager.getTag(), ex.toString(), ex);
            } finally {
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

        public PrepareMetaCompressTask(VideoCompressManager owner, VideoCompresser compresser, String mediaPath, VideoCompressManager manager) {
            super(compresser, mediaPath, 0, 0, 0, manager);
            this.owner = owner;
        }

        /**
         * Writes the reported size back into the owning task, which the polling loop in run() is
         * waiting on.
         */
        static class VideoSizeListener
                implements android.media.MediaPlayer.OnVideoSizeChangedListener {

            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                task.width = width;
                task.height = height;
                // a portrait-shaped video is treated as rotated
                if (width < height)
                    task.rotation = 90;
                else
                    task.rotation = 0;
            }

            final PrepareMetaCompressTask task;

            VideoSizeListener(PrepareMetaCompressTask task) {
                this.task = task;
            }
        }
    }
}
