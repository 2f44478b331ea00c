package com.elvavo.elvavo.camera.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.elvavo.Log;
import com.elvavo.elvavo.camera.VideoCameraHelper;

import java.io.File;

/**
 * Reads the result of a video capture (request code 114): the recorded file is moved into the
 * app's video directory, and its path, uri, length and thumbnail are offered from there.
 */
public class VideoCameraResultHelper {
    private static final String TAG = "VideoCameraResultHelper";
    private static final int REQUEST_CODE_VIDEO_CAPTURE = 114;

    /** Told when the recorded file has been moved and so has a new path. */
    public interface CameraResultHelperCallback {
        void onVideoPathUpdated(String videoPath);
    }

    private final int resultCode;
    private final String filePath;

    private VideoCameraResultHelper(int resultCode, String filePath) {
        this.resultCode = resultCode;
        this.filePath = filePath;
    }

    public int getResultCode() {
        return resultCode;
    }

    /** The recorded file, or null when the result named no existing file. */
    public String getFilePath() {
        return filePath;
    }

    public Uri getVideoUri() {
        return filePath != null ? Uri.fromFile(new File(filePath)) : null;
    }

    /** Length in whole seconds, 0 when unknown. */
    public float getDuration() {
        if (filePath == null) {
            return 0;
        }
        try {
            return VideoCameraHelper.getVideoDuration(filePath);
        } catch (RuntimeException e) {
            Log.error(TAG, "can't read the video length of " + filePath, e);
            return 0;
        }
    }

    public Bitmap getThumbnail() {
        return filePath != null
                ? ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND)
                : null;
    }

    public static class Builder {
        private final Context context;
        private int requestCode = -1;
        private int resultCode = Activity.RESULT_CANCELED;
        private Intent data;
        private CameraResultHelperCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
            return this;
        }

        public Builder setCallback(CameraResultHelperCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Null unless the result is a successful video capture with data. */
        public VideoCameraResultHelper build() {
            if (requestCode != REQUEST_CODE_VIDEO_CAPTURE || resultCode != Activity.RESULT_OK || data == null) {
                Log.info(TAG, "not a video capture result: " + requestCode + "/" + resultCode);
                return null;
            }
            String path = VideoCameraHelper.getRecordedVideoPath(context, requestCode, resultCode, data);
            if (path != null && callback != null) {
                callback.onVideoPathUpdated(path);
            }
            return new VideoCameraResultHelper(resultCode, path);
        }
    }
}
