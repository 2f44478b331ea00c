package com.elvavo.elvavo.utils.compress;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoCompressManager {
    private static final String TAG = VideoCompressManager.class.getSimpleName();
    /**
     * A single worker thread, so compressions run one after another in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private VideoCompresser compresser;
    Context context;
    ArrayMap<String, VideoCompressManager$CompressListener> listeners = new ArrayMap<>();
    private ArrayMap<String, VideoCompressManager$CompressTask> tasks = new ArrayMap<>();

    static String getTag()
    {
        return TAG;
    }


    public VideoCompressManager(Context context) {
        this.context = context;
        compresser = new VideoCompresser(context.getApplicationContext());
    }

    public void compress(String mediaPath, VideoCompressManager$CompressListener listener) {
        // The newest listener for a path replaces any earlier one. The task object for a path is
        // created once and queued again on every later call.
        listeners.put(mediaPath, listener);
        VideoCompressManager$CompressTask task = tasks.get(mediaPath);
        if (task == null) {
            task = new VideoCompressManager$PrepareMetaCompressTask(this, compresser, mediaPath, this);
            tasks.put(mediaPath, task);
        }
        executor.submit(task);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
