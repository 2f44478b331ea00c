/*
 * Gathers what a video upload needs: a local file path, duration, dimensions, rotation and a
 * scaled thumbnail, optionally swapping the file for a compressed copy. prepare stores the URI and
 * runs loadVideoInfo synchronously on the caller's thread. The compression callback and future
 * listener must be set before prepare, because they are handed to the compresser during that call.
 * isReady reports whether the whole load finished; any exception leaves it false.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.utils.compress.VideoCompresser;

import java.io.File;
import java.io.IOException;

public class ChatRoomUtil$UploadVideoInfo {

        /**
         * Set to true only after the thumbnail step completes, and reset at the start of each
         * load.
         */
        private boolean ready = false;
        private Uri uri = null;
        private String filePath = null;
        private Bitmap thumbnail = null;
        int width = 0;
        int height = 0;
        private boolean compressed;
        private long duration = 0;
        /**
         * -1 marks the rotation as not yet known; the pre-17 path polls until the size listener
         * replaces it.
         */
        int rotation = -1;

        private VideoCameraHelper.VideoCompressionCallback compressionCallback = null;
        private VideoCameraHelper.FutureListener futureListener;

        public void prepare(Context context, Uri videoUri, boolean compress) {
            uri = videoUri;
            loadVideoInfo(context, compress);
        }

        void setCompressionCallback(VideoCameraHelper.VideoCompressionCallback callback) {
            this.compressionCallback = callback;
        }

        void setFutureListener(VideoCameraHelper.FutureListener futureListener) {
            this.futureListener = futureListener;
        }

        /**
         * Runs in order: resolve the path and URI, read metadata, optionally compress, then make
         * the thumbnail. With no URI or an empty resolved path, nothing else runs and ready stays
         * false.
         */
        private void loadVideoInfo(Context context, boolean compress) {
            ready = false;
            MediaMetadataRetriever mmr = null;

            try {
                if (uri != null) {
                    filePath = FileUtil.resolvePath(context, uri);
                } else if (filePath != null) {
                    uri = Uri.fromFile(new File(filePath));
                }
                if (uri != null) {
                    if (!TextUtils.isEmpty(filePath)) {
                        mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(context, uri);

                        // A duration that is already set is kept. Metadata gives milliseconds and
                        // integer division truncates, so 2999 ms becomes 2 seconds.
                        if (duration == 0) {
                            String duration_ms = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            if (!TextUtils.isEmpty(duration_ms)) {
                                duration = Long.parseLong(duration_ms) / 1000; // duration in seconds
                            }
                            Log.debug("Extracted video duration: " + duration);
                        } else {
                            Log.debug("VideoDuration is defined");
                        }

                        // Before API 17 the size comes from a MediaPlayer callback and rotation is
                        // inferred from the frame shape: 90 for a portrait size such as 720x1280,
                        // otherwise 0.
                        if (Build.VERSION.SDK_INT < 17) {
                            MediaPlayer mp = new MediaPlayer();
                            try {
                            mp.setDataSource(context, uri);
                            mp.prepare();
                            mp.setOnVideoSizeChangedListener((mediaPlayer, w, h) -> {
                                width = w;
                                height = h;
                                if(w < h) {
                                    rotation = 90;
                                } else {
                                    rotation = 0;
                                }
                            });

                            long start = System.currentTimeMillis();
                            // Waits in 50 ms steps for at most 60 seconds and blocks the calling
                            // thread meanwhile. If no size arrives, width and height stay 0 and
                            // rotation stays -1.
                            while (rotation == -1 && System.currentTimeMillis() - start <= 60000) {
                                Thread.sleep(50);
                            }
                            } finally {
                                mp.release();
                            }
                        } else {
                            // A missing metadata value makes Integer.valueOf throw, and the outer
                            // catch turns that into a failed load.
                            width = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            height = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            rotation = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                        }

                        if (compress) {
                            VideoCompresser compresser = new VideoCompresser(context);
                            compresser.setCompressionCallback(compressionCallback);
                            compresser.setFutureListener(futureListener);

                            VideoCompresser.Result compressed = compresser.compress(filePath, width, height, rotation);

                            // A null result keeps the original file. On success, the original is
                            // deleted only when it was reached through a content URI, and the
                            // compressed file becomes both the path and the URI.
                            if (compressed != null) {
                                deleteIfContentUri(filePath, uri);
                                this.compressed = true;
                                width = compressed.width;
                                height = compressed.height;
                                filePath = compressed.file.getPath();
                                uri = Uri.fromFile(new File(filePath));
                            }
                        }

                        if (thumbnail == null) {
                            // Get thumbnail from filePath
                            thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                        }

                        // Scaled with isSmallImage true, so the stored thumbnail is the small,
                        // blurred video variant.
                        if (thumbnail != null) {
                            thumbnail = ChatRoomUtil.scaleBitmap(thumbnail, true);
                        }
                        ready = true;
                    }
                }
            } catch (Exception e) {
                // On failure, a file reached through a content URI is deleted. After a successful
                // compression the URI has the file scheme, so a later failure keeps the compressed
                // file.
                deleteIfContentUri(filePath, uri);
                Log.error(e.toString(), e);
            } finally {
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (IOException e) {
                        Log.error(e.toString(), e);
                    }
                }
            }
        }

        /**
         * Deletes the local path, not the URI's target, and only for content URIs. Returns
         * File.delete()'s result in that case and false otherwise.
         */
        private boolean deleteIfContentUri(String videoPath, Uri videoUri) {
            if ("content".equals(videoUri.getScheme())) {
                final File videoFile = new File(videoPath);
                return videoFile.delete();
            }
            return false;
        }

        public boolean isReady() {
            return ready;
        }

        public String getFilePath() {
            return filePath;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public long getDuration() {
            return duration;
        }
    }
