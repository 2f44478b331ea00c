package com.elvavo.elvavo.camera.video;

import android.content.Intent;

import com.elvavo.elvavo.camera.VideoCameraHelper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands the compression broadcasts of VideoShareService to whatever shows the message being
 * compressed (a chat bubble registers itself for its message id). Callbacks are held weakly and
 * used on the main thread.
 */
public final class VideoProcessingHelper {
    private static final String PREFIX = "com.elvavo.elvavo.camera.video.VideoShareService.";
    static final String ACTION_START = PREFIX + "BROADCAST_ACTION_VIDEO_START_COMPRESSING";
    static final String ACTION_PROGRESS = PREFIX + "BROADCAST_ACTION_VIDEO_PROGRESS_COMPRESSING";
    static final String ACTION_FINISH = PREFIX + "BROADCAST_ACTION_VIDEO_FINISH_COMPRESSING";
    static final String ACTION_ERROR = PREFIX + "BROADCAST_ACTION_VIDEO_ERROR_COMPRESSING";
    static final String EXTRA_MESSAGE_ID = PREFIX + "EXTRA_MESSAGE_ID";
    static final String EXTRA_PERCENTAGE = PREFIX + "EXTRA_VIDEO_COMPRESS_DONE_PERCENTAGE";

    private static final Map<VideoCameraHelper.VideoCompressionCallback, String> callbacks = new WeakHashMap<>();

    private VideoProcessingHelper() {
    }

    /** A callback follows one message at a time; registering again moves it. */
    public static void registerCallback(String messageId, VideoCameraHelper.VideoCompressionCallback callback) {
        if (messageId != null && callback != null) {
            callbacks.put(callback, messageId);
        }
    }

    public static void unregisterCallback(VideoCameraHelper.VideoCompressionCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Passes a compression broadcast to the callbacks of its message.
     *
     * @return whether the intent was a compression broadcast
     */
    public static boolean handleBroadcast(Intent intent) {
        String action = intent.getAction();
        String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        if (action == null || messageId == null) {
            return false;
        }
        int kind;
        if (action.equals(ACTION_START)) {
            kind = 0;
        } else if (action.equals(ACTION_PROGRESS)) {
            kind = 1;
        } else if (action.equals(ACTION_FINISH)) {
            kind = 2;
        } else if (action.equals(ACTION_ERROR)) {
            kind = 3;
        } else {
            return false;
        }
        for (Map.Entry<VideoCameraHelper.VideoCompressionCallback, String> entry
                : new WeakHashMap<>(callbacks).entrySet()) {
            if (!messageId.equals(entry.getValue())) {
                continue;
            }
            VideoCameraHelper.VideoCompressionCallback callback = entry.getKey();
            switch (kind) {
                case 0:
                    callback.onStart();
                    break;
                case 1:
                    callback.onProgress(intent.getIntExtra(EXTRA_PERCENTAGE, 0));
                    break;
                case 2:
                    // The broadcast does not carry the output file.
                    callback.onSuccess(null);
                    callbacks.remove(callback);
                    break;
                default:
                    callback.onFailure();
                    callbacks.remove(callback);
                    break;
            }
        }
        return true;
    }
}
