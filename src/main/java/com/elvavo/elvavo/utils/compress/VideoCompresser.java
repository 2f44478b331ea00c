/*
 * Re-encodes one video file to a size limited by the upload configuration and returns the new file
 * with its final dimensions, or null on any failure. The original dimensions are scaled down so
 * that the longer side fits the configured limit. VideoCameraHelper then encodes into a cache temp
 * file, which is copied to a new video file. After that, the original is deleted if it lies in the
 * app's cache or video directory, and the temp file is removed.
 */
package com.elvavo.elvavo.utils.compress;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.camera.RecordSample;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.utils.ChatRoomUtil$UploadConfig;
import com.elvavo.elvavo.utils.FileUtil;

import java.io.File;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import java.io.Serializable;

public class VideoCompresser {
    private static final String TAG = VideoCompresser.class.getSimpleName();

    /**
     * Both this callback and the future listener are optional and only passed on to
     * VideoCameraHelper.compressVideo. They stay null unless set before compress() is called.
     */
    private VideoCameraHelper.VideoCompressionCallback compressionCallback = null;
    private VideoCameraHelper.FutureListener futureListener;
    private Context context;

    public VideoCompresser(Context context) {
        this.context = context;
    }

    public void setCompressionCallback(VideoCameraHelper.VideoCompressionCallback compressionCallback) {
        this.compressionCallback = compressionCallback;
    }

    public void setFutureListener(VideoCameraHelper.FutureListener listener) {
        this.futureListener = listener;
    }

    /**
     * Returns null for an empty path, below API 18, when encoding reports failure, or when any
     * step throws. Any exception is caught and logged instead of being rethrown.
     */
    public Result compress(String mediaPath, int width, int height, int rotation) {
        ChatRoomUtil$UploadConfig uploadConfig = new ChatRoomUtil$UploadConfig(context);
        try
        {
            if(!TextUtils.isEmpty(mediaPath))
            {
                File origFile = new File(mediaPath);
                Log.debug(TAG, (new StringBuilder()).append("Original File:").append(origFile.getPath()).toString());
                Log.debug(TAG, (new StringBuilder()).append("Original Size:").append(origFile.length()).toString());
                Log.debug(TAG, (new StringBuilder()).append("Original Resolution:").append(width).append(" x ").append(height).toString());
                // Scaling applies only when the limit is positive and either side exceeds it, and
                // it keeps the aspect ratio. For example, with a limit of 640, a 1920x1080 video
                // becomes 640 and round(640/1920*1080)=360. A 1080x1920 video becomes 360x640, and
                // a square video takes the else branch.
                if (uploadConfig.getVideoLargeDim() > 0 && (width> uploadConfig.getVideoLargeDim() || height > uploadConfig.getVideoLargeDim())) {
                    if (width > height) {
                        int newWidth = uploadConfig.getVideoLargeDim();
                        height = Math.round(newWidth / (float)width * height);
                        width = newWidth;
                    } else {
                        int newHeight = uploadConfig.getVideoLargeDim();
                        width = Math.round(newHeight / (float)height * width);
                        height = newHeight;
                    }
                }
                // The encoder takes a stack of samples, so the whole original file is passed in as
                // a single sample.
                RecordSample rs = new RecordSample(origFile, 0);
                Stack<RecordSample> videoRecordSamples = new Stack<RecordSample>();
                videoRecordSamples.add(rs);
                File compressedTempFile = VideoCameraHelper.getCacheVideoFile();

                int androidVersion = Build.VERSION.SDK_INT;

                boolean isCompressSuccess = false;

                Log.debug(TAG, (new StringBuilder()).append("rotation: ").append(rotation).toString());
                // Encoding is attempted only on API 18 and above. Below that, isCompressSuccess
                // stays false and the failure branch runs.
                if (androidVersion >= 18) {
                    Log.debug(TAG, "Compress, using MediaCodec");
                    isCompressSuccess = VideoCameraHelper.compressVideo(videoRecordSamples, compressedTempFile, width, height, rotation, compressionCallback, futureListener);
                } else {
                    // if API is < 4.3, don't do compression
                    Log.debug(TAG, "if API is < 4.3, don't do compression");
                }
                Log.debug(TAG, "isCompressSuccess: " + isCompressSuccess);

                if (isCompressSuccess) {
                    Log.debug(TAG, "Compressed File:" + compressedTempFile.getPath());
                    Log.debug(TAG, "Compressed Size:" + compressedTempFile.length());
                    Log.debug(TAG, "Compressed Resolution:" + width +" x "+height);
                    // The compressed temp file's content ends up in a fresh video file, before the
                    // original is touched, so a failed copy leaves the original in place.
                    File outFile = VideoCameraHelper.getVideoFile();
                    FileUtils.copyFile(compressedTempFile, outFile);
                    if (origFile.exists()) {
                        File cacheDir = FileUtil.getDirectory(FileUtil.FileType.Cache);
                        File videoDir = FileUtil.getDirectory(FileUtil.FileType.Video);
                        if (cacheDir != null && videoDir != null) {
                            String origPath = origFile.getAbsolutePath();
                            String cacheDirPath = cacheDir.getAbsolutePath();
                            String videoDirPath = videoDir.getAbsolutePath();
                            // The original is deleted only when its absolute path starts with the
                            // cache or video directory path, so files elsewhere, such as a user's
                            // gallery, are left untouched.
                            if (origPath.startsWith(cacheDirPath) || origPath.startsWith(videoDirPath)) {
                                boolean isSuccess = origFile.delete();
                                Log.debug(TAG, "Delete Temp File:" + isSuccess);
                            }
                        }
                    }

                    // Failing to delete the temp file is only logged and does not fail the result.
                    boolean success = compressedTempFile.delete();
                    if(!success) Log.warn(TAG, "failed to delete compressedTempFile");
                    // The returned width and height are the scaled values passed to the encoder,
                    // not the original ones.
                    return new Result(outFile, width, height);
                } else {
                    // On failure, any partial encoder output is removed and the method returns
                    // null below.
                    if (compressedTempFile.exists()) {
                        boolean isSuccess = compressedTempFile.delete();
                        Log.debug(TAG, "Delete Output File:" + isSuccess);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.error(TAG, ex.toString(), ex);
        }
        return null;
    }

    /**
     * Serializable so that it can be carried in an Intent. The service itself only puts the file
     * into its broadcast, though.
     */
    public static class Result
        implements Serializable
    {

        Result(File file, int width, int height)
        {
            this.file = file;
            this.width = width;
            this.height = height;
        }

        public final File file;
        public final int width;
        public final int height;
    }
}
