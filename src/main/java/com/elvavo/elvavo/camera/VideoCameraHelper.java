/*
 * Picks video recording settings for one camera, starts native or in-app capture, and compresses
 * recorded clips. The constructor tries a fixed list of CamcorderProfile qualities and keeps the
 * one whose frame area is nearest 300 × 1024 pixels. Each getBest* method returns the value from
 * the database device profile when it is provisioned, and otherwise falls back to that chosen
 * profile. launchNativeCamera starts the system recorder with request code 114, and
 * getRecordedVideoPath turns that result into a file moved to the video directory. compressVideo
 * transcodes the first recorded sample on a shared single-thread executor and blocks until it
 * finishes.
 */
package com.elvavo.elvavo.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.elvavo.camera.video.VideoTranscoderCallable;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.type.DeviceProfile;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class VideoCameraHelper {
    private static final String logTag = "VideoCameraHelper";
    /**
     * Half of the short side of the last computed recording size. It is static, so every instance
     * shares it, and getBestRecordingVideoSize overwrites it only when no provisioned size exists.
     */
    public static int shortSideHalf = 200;
    /**
     * Half of the long side of the last computed recording size, shared and updated in the same
     * way as shortSideHalf.
     */
    public static int longSideHalf = 300;
    int cameraId;
    private DeviceProfile deviceProfile;
    /**
     * Set once, at the end of the constructor's probe loop. It stays null when none of the
     * candidate qualities could be read for this camera.
     */
    private CamcorderProfile bestProfile = null;
    private final static String[] codecNames = new String[]{
            "H264","H263"};

    /**
     * A single worker thread, shared by all callers, so transcodes run one at a time in the order
     * they were submitted.
     */
    private static ExecutorService transcodeExecutor = Executors.newSingleThreadExecutor();

    public VideoCameraHelper(int cameraId) {
        this.cameraId = cameraId;
        deviceProfile = ElvavoDatabase$System.getDeviceProfile();

        // This local variable shadows the field. The field receives the winner only when the loop
        // reaches the index with no quality.
        CamcorderProfile bestProfile = null;
        int bestQuality = 0;
        // Candidates are tried in order until the switch runs out of qualities
        for (int i = 0; ; i++) {
            int quality = -1;
            switch (i) {
                case 0:
                    quality = CamcorderProfile.QUALITY_CIF;
                    Log.info(logTag, "Trying Camcorder Profile QUALITY_CIF");
                    break;
                case 1:
                    quality = CamcorderProfile.QUALITY_QVGA;
                    Log.info(logTag, "Trying Camcorder Profile QUALITY_QVGA");
                    break;
                case 2:
                    quality = CamcorderProfile.QUALITY_LOW;
                    Log.info(logTag, "Trying Camcorder Profile QUALITY_LOW");
                    break;
                case 3:
                    quality = CamcorderProfile.QUALITY_480P;
                    Log.info(logTag, "Trying Camcorder Profile QUALITY_480P");
                    break;
                case 4:
                    quality = CamcorderProfile.QUALITY_HIGH;
                    Log.info(logTag, "Trying Camcorder Profile QUALITY_HIGH");
                    break;
            }
            CamcorderProfile profile = null;

            if (quality == -1) {
                Log.info(logTag, "best profile " + bestQuality);
                this.bestProfile = bestProfile;
                break;
            }

            try {
                // A quality the device does not support can throw, and it is then skipped, so one
                // bad quality does not abort the probe.
                profile = CamcorderProfile.get(this.cameraId, quality);
            } catch (Exception e) {
                Log.info(logTag, "Can't use " + quality);
            }

            if (profile != null) {
                if (bestProfile == null) {
                    bestProfile = profile;
                    bestQuality = quality;
                } else {
                    // The candidate whose width times height is closest to 307,200 pixels wins.
                    // For example, 352x288 (101,376, off by 205,824) loses to 720x480 (345,600,
                    // off by 38,400). The comparison is strict, so on a tie the earlier candidate
                    // is kept.
                    if (Math.abs(bestProfile.videoFrameHeight * bestProfile.videoFrameWidth - 300 * 1024) > Math
                            .abs(profile.videoFrameHeight * profile.videoFrameWidth - 300 * 1024)) {
                        bestProfile = profile;
                        bestQuality = quality;
                    }
                }
            }
        }
    }

    /**
     * false: if the selected file is missing or smaller than 5 MB
     */
    public static boolean isVideoValid(ArrayList<MediaObject> mediaObjectFilesUtility, int index) {

        // A null or empty list counts as valid. Otherwise index must be within range, or get
        // throws. The threshold is 5,242,880 bytes.
        if (mediaObjectFilesUtility != null && !mediaObjectFilesUtility.isEmpty()) {
            MediaObject object = mediaObjectFilesUtility.get(index);
            File file = new File(object.getFilePath());
            if (!file.exists() || file.length() < 5 * 1024 * 1024) {//Size of file
                return false;
            }
        }
        return true;
    }

    private static String createVideoFileName() {
        // The name has one-second resolution, so two calls within the same second produce the same
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "VID_" + timeStamp + ".mp4";
    }

    public static File getVideoFile() {
        File storageDir = FileUtil.getDirectory(FileUtil.FileType.Video);
        return new File(storageDir, createVideoFileName());
    }

    public static File getCacheVideoFile() {
        File storageDir = FileUtil.getDirectory(FileUtil.FileType.Cache);
        return new File(storageDir, createVideoFileName());
    }

    public static void launchNativeCamera(Activity actv) {

        launchNativeCamera(null, actv);
    }

    /**
     * Exactly one of frag or actv is expected. The fragment's activity is used for the toast, and
     * the fragment itself starts the activity so that it receives the result.
     */
    private static void launchNativeCamera(Fragment frag, Activity actv) {

        if (frag == null && actv == null) {
            Log.error(logTag, "NULL PARAMETERS Passed");
            return;
        }

        Activity activity = frag != null ? frag.getActivity() : actv;
        long freeMemory = DeviceInfoUtil.getFreeStorageBytes();

        Log.info(logTag, "Launching Native Camera Activity");

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // In the MediaStore capture contract, a value of 1 requests high quality.
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        // Below 1 MB free, nothing is launched and the user gets a low-space toast.
        if (freeMemory < (1024 * 1024)) { // 1 mb
            Log.info(logTag, "Not Enough free memory!!");
            Toast.makeText(activity, R.string.CAMERA_LOW_SPACE, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The size limit is capped at 200 MB and otherwise leaves 1 MB free. For example, 50
            // MB free gives a limit of 49 MB. The capped value, 209,715,200, fits in the int cast.
            long allowedSpace = freeMemory > 200 * 1024 * 1024 ? 200 * 1024 * 1024
                    : freeMemory - 1024 * 1024;
            takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (int) allowedSpace);
        }

        if (frag != null) {
            // Request code 114 is the same value getRecordedVideoPath checks, so the two must stay
            // in sync.
            frag.startActivityForResult(takeVideoIntent, 114);
        } else {
            actv.startActivityForResult(takeVideoIntent, 114);
        }
    }

    /**
     * Starts the in-app camera activity without waiting for a result. The requested mode travels
     * in the "startCameraActivityExtra" extra.
     */
    public static void launchElvavoCamera(Fragment frag, Activity actv, Type type) {

        if (frag == null && actv == null) {
            Log.error(logTag, "NULL PARAMETERS Passed");
            return;
        }

        Activity activityContext = frag != null ? frag.getActivity() : actv;
        long freeMemory = DeviceInfoUtil.getFreeStorageBytes();

        // The in-app camera needs at least 201 MB free (210,763,776 bytes), a stricter requirement
        // than the native path.
        if (freeMemory < (200 * 1024 * 1024 + 1024 * 1024)) { // 1 mb extra
            Log.info(logTag, "Not Enough free memory!!");
            Toast.makeText(activityContext, R.string.CAMERA_LOW_SPACE, Toast.LENGTH_SHORT).show();
            return;
        }

        Log.info(logTag, "Launching Elvavo Camera Activity");
        Intent intent = new Intent(activityContext, ElvavoMeCameraActivity.class);
        intent.putExtra("startCameraActivityExtra", type);

        if (frag != null) {
            frag.startActivity(intent);
        } else {
            actv.startActivity(intent);
        }
    }

    /**
     * Returns null on cancel or failure, for any request code other than 114, or when the returned
     * URI does not resolve to an existing file. On success it returns the path after the move
     * attempt.
     */
    public static String getRecordedVideoPath(Context ctx, int requestCode, int resultCode,
                                              Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return null;
        }

        if (requestCode == 114) {
            if (data.getData() != null) {
                String path = PictureCameraHelper.getRealPathFromUri(ctx, data.getData());
                if (path != null && new File(path).exists()) {
                    return moveToVideoDirectory(path);
                }
            }
        }

        return null;
    }

    public static long getVideoDuration(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata holds milliseconds, and integer division truncates it to whole seconds,
            // so "12999" gives 12. Missing metadata gives 0, and a non-numeric value throws
            // NumberFormatException.
            long duration = time != null ? Long.parseLong(time) / 1000 : 0;
            return duration;
        } finally {
            // Release runs even when setDataSource or parsing throws, and a failure during release
            // is only logged.
            try {
                mmr.release();
            } catch (Exception e) {
                Log.error(logTag, e.toString());
            }
        }
    }

    public static boolean hasCamera(Context ctx) {
        // A device with only a front camera still counts.
        if (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            Log.info(logTag, "Device has a camera");
            return true;
        } else {
            Log.info(logTag, "Device DOES NOT have a camera");
            return false;
        }
    }

    /**
     * Moves the file into the video directory under the same name. Every failure path (no
     * directory, directory cannot be created, rename refused) returns the original absolute path,
     * so callers always get a usable path.
     */
    private static String moveToVideoDirectory(String filePath) {
        File oldFile = new File(filePath);
        String fileName = oldFile.getName();

        File videoDir = FileUtil.getDirectory(FileUtil.FileType.Video);

        if (videoDir == null) {
            Log.info(logTag, "Can't rename File");
            return oldFile.getAbsolutePath();
        }

        if (!videoDir.isDirectory()) {
            // An empty branch means creation succeeded and execution continues to the rename.
            if (videoDir.mkdirs() && videoDir.isDirectory()) {
            } else {
                Log.info(logTag, "Can't rename File");
                return oldFile.getAbsolutePath();
            }
        }

        File newFile = new File(videoDir, fileName);
        // File.renameTo can fail, for example across file systems. The file is then left in place.
        if (oldFile.renameTo(newFile)) {
            return videoDir.getAbsolutePath() + File.separator + fileName;
        } else {
            return oldFile.getAbsolutePath();
        }
    }

    private int getProvisionedFrameRate() {

        // -1 is the "not provisioned" sentinel used by every getProvisioned* method. The getBest*
        // callers test for it before falling back to bestProfile.
        int frameRate = -1;

        if (deviceProfile != null) {
            frameRate = deviceProfile.getInt("com.elvavo.device.android.video.framerate");
        }

        if (frameRate == -1) {
            Log.info(logTag, "Provisional Output frame rate not supplied");
        } else {
            Log.info(logTag, "Provisioned Frame Rate: " + frameRate);
        }

        return frameRate;
    }

    int getProvisionedOrientation() {
        Log.info(logTag, "getProvisionedOrientationSupported");

        int orientation = -1;

        if (deviceProfile != null) {
            orientation = deviceProfile.getInt("com.elvavo.device.android.camera.orientation");
        }

        return orientation;
    }

    int getProvisionedCameraHint() {
        Log.info(logTag, "getProvisionedCameraHintSupported");

        int cameraHint = -1;

        if (deviceProfile != null) {
            cameraHint = deviceProfile.getInt("com.elvavo.device.android.video.supports_hint");
        }

        // When no hint is provisioned, Samsung devices get an explicit 0 instead of -1.
        if (cameraHint == -1 && "samsung".equals(android.os.Build.MANUFACTURER)) {
            cameraHint = 0;
        }

        return cameraHint;
    }

    private int getProvisionedOutputFormat() {

        String outputFormatStr = null;
        if (deviceProfile != null) {
            outputFormatStr = deviceProfile.getString("com.elvavo.device.android.video.outputformat")
                    .toUpperCase(Locale.US);
        }

        int outputFormat = MediaRecorder.OutputFormat.DEFAULT;

        if (outputFormatStr == null) {
            Log.info(logTag, "Provisional Output format not supplied");
            return -1;
        } else {
            Log.info(logTag, "Provisioned Output Format: " + outputFormatStr);
            try {
                // The upper-cased string is resolved by reflection as a constant name on
                // MediaRecorder.OutputFormat, so "mpeg_4" becomes OutputFormat.MPEG_4. An unknown
                // name returns -1.
                outputFormat = MediaRecorder.OutputFormat.class.getField(outputFormatStr)
                        .getInt(null);
            } catch (Exception e) {
                Log.error(logTag, "Invalid Output Format From Provision");
                return -1;
            }
            return outputFormat;
        }
    }

    private int getProvisionedVideoWidth() {

        int videoWidth = -1;

        if (deviceProfile != null) {
            videoWidth = deviceProfile.getInt("com.elvavo.device.android.video.width");
        }

        if (videoWidth == -1) {
            Log.info(logTag, "Provisional video size width not supplied");
        } else {
            Log.info(logTag, "Provisioned Video Width: " + videoWidth);
        }

        return videoWidth;
    }

    private int getProvisionedVideoHeight() {

        int videoHeight = -1;

        if (deviceProfile != null) {
            videoHeight = deviceProfile.getInt("com.elvavo.device.android.video.height");
        }

        if (videoHeight == -1) {
            Log.info(logTag, "Provisional video size height not supplied");
        } else {
            Log.info(logTag, "Provisioned Video Height: " + videoHeight);
        }
        return videoHeight;
    }

    private int getProvisionedBitRate() {

        int encodingBitRate = -1;

        if (deviceProfile != null) {
            encodingBitRate = deviceProfile.getInt("com.elvavo.device.android.video.encoding.bitrate");
        }

        if (encodingBitRate == -1) {
            Log.info(logTag, "Provisional video encoding bit rate not supplied");
        } else {
            Log.info(logTag, "Provisioned video encoding bit rate: " + encodingBitRate);
        }

        return encodingBitRate;
    }

    private int getProvisionedVideoEncoder() {

        String videoEncoderStr = null;
        if (deviceProfile != null) {
            videoEncoderStr = deviceProfile.getString("com.elvavo.device.android.video.encoder")
                    .toUpperCase(Locale.US);
        }

        int videoEncoder = MediaRecorder.VideoEncoder.DEFAULT;
        // Unlike the output-format lookup, an empty string here also counts as not provisioned.
        if (Strings.isNullOrEmpty(videoEncoderStr)) {
            Log.info(logTag, "Provisional video encoder not supplied");
            return -1;
        } else {
            Log.info(logTag, "Provisioned Video Encoder: " + videoEncoderStr);
            try {

                // The same reflection lookup as the output format, against
                // MediaRecorder.VideoEncoder, so "h264" resolves to VideoEncoder.H264.
                videoEncoder = MediaRecorder.VideoEncoder.class
                        .getField(videoEncoderStr).getInt(null);
            } catch (Exception e) {
                Log.error(logTag, "Invalid Video Encoder From Provision");
                return -1;
            }
            return videoEncoder;
        }
    }

    int getBestSupportedVideoEncoder() {
        Log.info(logTag, "getBestSupportedVideoEncoder");
        int videoEncoder = getProvisionedVideoEncoder();
        if (videoEncoder != -1) {
            return videoEncoder;
        } else {
            // This fallback depends on the constructor having found a profile.
            return bestProfile.videoCodec;
        }
    }

    /**
     * Find the best video size for recording
     *
     * @param params - Camera Parameters
     */
    Size getBestRecordingVideoSize(Camera.Parameters params) {

        int wTarget = 640;
        int hTarget = 480;

        Log.info(logTag, String.format(
                "getBestRecordingVideoSize for Camera Instance %d Goal %dX%d", cameraId,
                wTarget, hTarget));

        int wResult = getProvisionedVideoWidth();
        int hResult = getProvisionedVideoHeight();

        if (wResult == -1 || hResult == -1) {

            float targetRatio = (float) wTarget / hTarget;

            // Android returns null here when the camera has no separate video sizes. In that case
            // the preview sizes are used instead.
            List<Camera.Size> sizes = params.getSupportedVideoSizes();

            if (sizes == null) {
                sizes = params.getSupportedPreviewSizes();
            }

            wResult = -1;
            hResult = -1;

            // Try to find an size match aspect ratio and size
            for (Camera.Size size : sizes) {
                // An exact 640x480 match ends the search at once.
                if (wTarget == size.width && hTarget == size.height) {
                    wResult = size.width;
                    hResult = size.height;
                    break;
                }
                float ratio = (float) size.width / size.height;
                // Only sizes with exactly the same float ratio as 4:3 are considered. A size must
                // be strictly closer in both width and height than the current pick. Starting from
                // -1, any 4:3 size narrower than 1281 passes. For example, 1280x960 is taken
                // first, then 800x600 replaces it because 160 < 640 and 120 < 480.
                if (ratio == targetRatio && Math.abs(wTarget - size.width) < Math.abs(wTarget - wResult)
                        && Math.abs(hTarget - size.height) < Math.abs(hTarget - hResult)) {
                    wResult = size.width;
                    hResult = size.height;
                }
            }

            // No match ratio and size, return default profile
            if (wResult == -1 || hResult == -1) {
                // With no 4:3 candidate, the chosen camcorder profile's own frame size is used.
                wResult = bestProfile.videoFrameWidth;
                hResult = bestProfile.videoFrameHeight;
            }

            int maxDim = hResult > wResult ? hResult : wResult;
            int minDim = hResult > wResult ? wResult : hResult;

            // The static half-sides are written here as a side effect. For example, 800x600 gives
            // longSideHalf 400 and shortSideHalf 300.
            longSideHalf = maxDim / 2;
            shortSideHalf = minDim / 2;
        }

        Log.info(logTag, String.format("<getRecordingVideoSize> Best Size %dX%d", wResult, hResult));

        return new Size(wResult, hResult);
    }

    int getBestRecordingFrameRate(Camera.Parameters params) {
        Log.info(logTag, "getBestRecordingFrameRate");

        int frameRate = getProvisionedFrameRate();

        if (frameRate != -1) {
            return frameRate;
        }

        return bestProfile.videoFrameRate;
    }

    int getBestOutputFormat() {
        Log.info(logTag, "getBestOutputFormat");

        int outputFormat = getProvisionedOutputFormat();

        if (outputFormat != -1) {
            return outputFormat;
        }

        return bestProfile.fileFormat;
    }

    long getBestVideoEncodingBitRate() {
        Log.info(logTag, "getBestVideoEncodingBitRate");

        // The provisioned int widens to long, and -1 still means not provisioned.
        long videoBitRate = getProvisionedBitRate();
        if (videoBitRate != -1) {
            return videoBitRate;
        }

        return bestProfile.videoBitRate;
    }

    /**
     * Picks a preview size strictly smaller, in both dimensions, than videoPreviewSize (default
     * 640x480). It prefers the recording size's exact aspect ratio and the largest area. Calling
     * it also runs getBestRecordingVideoSize with its static side effects.
     */
    Size getBestPreviewVideoSize(Camera.Parameters params, Size videoPreviewSize) {

        int wTarget = 640;
        int hTarget = 480;

        Log.info(logTag, String.format(
                "getBestPreviewVideoSize for Camera Instance %d Goal %dX%d", cameraId,
                wTarget, hTarget));

        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

        int wResult = -1;
        int hResult = -1;
        float bestRatio = 1.0f;

        Log.info(logTag, "<getBestPreviewVideoSize> Getting best Preview Size");

        if (videoPreviewSize == null) {
            videoPreviewSize = new Size(640, 480);
        }

        Size bestSize = getBestRecordingVideoSize(params);
        float videoRatio = (float) bestSize.width / bestSize.height;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : previewSizes) {
            float ratio = (float) size.width / size.height;
            // The comparison is strict, so a preview exactly equal to the bound is excluded. With
            // a 640x480 recording, 320x240 beats 160x120, and 640x480 itself is skipped.
            if (ratio == videoRatio && size.width < videoPreviewSize.width
                    && size.height < videoPreviewSize.height) {
                if (wResult == -1 || hResult == -1
                        || size.width * size.height > wResult * hResult) {
                    wResult = size.width;
                    hResult = size.height;
                    bestRatio = ratio;
                }
            }
        }

        // Cannot find the one match the aspect ratio.
        // Test again with the closest ratio.
        if (wResult == -1 || hResult == -1) {
            for (Camera.Size size : previewSizes) {
                float ratio = (float) size.width / size.height;

                if (size.width < videoPreviewSize.width && size.height < videoPreviewSize.height) {
                    // A later size replaces the current pick only if its ratio is no further from
                    // the recording ratio and its area is larger, so the result can depend on list
                    // order. When no size falls below the bound, the method returns -1x-1.
                    if (wResult == -1 || hResult == -1
                            || (Math.abs(ratio - videoRatio) <= Math.abs(bestRatio - videoRatio)
                            && size.width * size.height > wResult * hResult)) {
                        wResult = size.width;
                        hResult = size.height;
                        bestRatio = ratio;
                    }
                }
            }
        }

        Log.info(logTag, String.format("<getBestPreviewVideoSize> %dX%d", wResult, hResult));

        return new Size(wResult, hResult);
    }

    static boolean isSamsungGtN7000Legacy() {
        // True only for that model on API levels below 14.
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && android.os.Build.DEVICE.equalsIgnoreCase("GT-N7000")
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    static long getTotalSampleSize(Stack<RecordSample> recordedSamples) {
        long size = 0;
        // Sums the byte lengths of every sample's file, iterating from the bottom of the stack to
        // the top.
        for (RecordSample video : recordedSamples) {
            size = (int) (size + video.getFile().length());
        }

        return size;
    }

    static int getElapsedRecordedDuration(Stack<RecordSample> recordedSamples,
                                          long startRecordingTime) {
        int duration = 0;
        for (RecordSample sample : recordedSamples) {
            // A trimEnd of -1 marks the sample still being recorded. It contributes the
            // milliseconds since startRecordingTime, and every other sample contributes its
            // trimEnd as stored. For example, trims of 3000 and -1 with a start 2000 ms ago give
            // 5000.
            if (sample.getTrimEnd() == -1) {
                duration += System.currentTimeMillis() - startRecordingTime;
            } else {
                duration += sample.getTrimEnd();
            }
        }
        return duration;
    }

    static int getElapsedRecordedOffset(Stack<RecordSample> recordedSamples,
                                        long startRecordingTime) {
        int offset = 0;
        for (RecordSample sample : recordedSamples) {
            // Mirrors getElapsedRecordedDuration, but uses trimStart, with -1 again meaning the
            // live sample.
            if (sample.getTrimStart() == -1) {
                offset += System.currentTimeMillis() - startRecordingTime;
            } else {
                offset += sample.getTrimStart();
            }
        }
        return offset;
    }

    /**
     * Static and synchronized, so concurrent callers wait for one another. Returns false if
     * canceled before it starts, if the first sample is under 5 MB, or if the transcode throws.
     * Otherwise it returns the callable's result.
     */
    public static synchronized boolean compressVideo(Stack<RecordSample> recordedSamples,
                                                     File dstFile,
                                                     int outWidth,
                                                     int outHeight,
                                                     int frameRate,
                                                     final VideoCompressionCallback callback,
                                                     final FutureListener futureListener) {
        Log.info(logTag, "compressWithMediaCodec");

        if (futureListener != null && futureListener.isCanceled()) {
            Log.info(logTag, "Video share was canceled while is was in a queue : " + dstFile.getAbsolutePath());
            return false;
        }
        // Falls back to BitRate.getDefault() when reading or parsing the stored preference throws.
        // The stored value defaults to MEDIUM.
        int bitRate = BitRate.getDefault();
        try {
            String persistedBitRateValue = PrefStore.getStringOrDefault("pref_store_video_compression_rate", BitRate.MEDIUM.toString());
            BitRate persistedBitRate = BitRate.parse(persistedBitRateValue);
            bitRate = BitRate.getBitrateFor(persistedBitRate);

            Log.info(logTag, "persisted bitrate: " + bitRate);
        } catch (Exception ex) {
            Log.debug(logTag, "Error getting bitrate: " + ex.toString());
        }

        // In debug builds, a developer-option bitrate other than -1 overrides the user preference.
        if (Log.isDebugEnabled()) {
            int developerOptionRate = PrefStore.getIntOrDefault("pref_store_developer_options_video_compression_bitrate", -1);
            if (developerOptionRate != -1) {
                bitRate = developerOptionRate;
            }
        }

        // Only the sample at the bottom of the stack is transcoded, so at least one sample must be
        // present.
        File inputFile = recordedSamples.get(0).getFile();


        // This uses the same 5 MB threshold as isVideoValid, so smaller files are never
        // transcoded.
        if (inputFile.length() < 5 * 1024 * 1024) {//Size of file
            return false;
        }

        String srcPath = inputFile.getAbsolutePath();
        Log.info(logTag, "input path: " + srcPath);

        String dstPath = dstFile.getAbsolutePath();
        Log.info(logTag, "output path: " + dstPath);

        VideoTranscoderCallable videoTranscoderCallable = new VideoTranscoderCallable(
                outWidth, outHeight, frameRate, bitRate, srcPath, dstPath);
        videoTranscoderCallable.setCallback(callback);
        // The future is handed to the listener before the blocking get, so the caller can cancel a
        // transcode that is queued or running.
        Future<Boolean> future = transcodeExecutor.submit(videoTranscoderCallable);
        if (futureListener != null) {
            futureListener.setFuture(future);
        }
        try {
            boolean result = future.get();
            return result;
        } catch (InterruptedException | ExecutionException e) {
            Log.error(logTag, e.toString());
        }
        return false;
    }

    /**
     * Lets the caller observe and cancel a compression. isCanceled is checked before anything is
     * submitted, and setFuture receives the transcode task.
     */
    public interface FutureListener {
        void setFuture(Future<Boolean> future);

        boolean isCanceled();
    }

    /**
     * A mutable width and height pair used for both recording and preview sizes.
     */
    static class Size {

        public int width, height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Size(Camera.Size size) {
            this.width = size.width;
            this.height = size.height;
        }
    }

    /**
     * Passed to the in-app camera activity as "startCameraActivityExtra" to select its starting
     * mode.
     */
    public enum Type {
        DEFAULT, RECORD, GALLERY, DELETE
    }

    /**
     * Passed unchanged to VideoTranscoderCallable, which reports start, progress percentage,
     * output path or failure through it.
     */
    public interface VideoCompressionCallback {
        public void onStart();

        public void onSuccess(String out);

        public void onFailure();

        void onProgress(int percent);
    }
}
