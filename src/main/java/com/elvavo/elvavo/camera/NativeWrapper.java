/*
 * Builds ffmpeg command lines from recorded clips and hands them, as argument arrays, to a native
 * conversion routine. Each Java entry point first checks the flag set by the static loader, so
 * nothing is converted when the native libraries failed to load. scaleVideo and trimVideo build
 * space-separated commands. convertVideoWithSize builds a filter graph that trims, rotates and
 * center-crops each RecordSample, joins the clips, and passes the result through executeFFmpeg.
 * Progress is reported through a ConversionProgressListener given to the native call.
 */
package com.elvavo.elvavo.camera;

import com.elvavo.Log;

import proguard.annotation.Keep;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import proguard.annotation.KeepPublicClassMembers;

public class NativeWrapper {

    private static final String logTag = NativeWrapper.class.getSimpleName();

    /**
     * Starts true and is cleared only after both libraries have loaded, so a failure anywhere in
     * the static block leaves every guarded method as a no-op.
     */
    private static boolean nativeUnavailable = true;

    static {
        // UnsatisfiedLinkError is an Error, not an Exception, so it is caught explicitly; without
        // that, a missing library would fail class initialization instead of only disabling
        // conversions.
        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("maaiime_native");
            nativeUnavailable = false;
            Log.debug(logTag, "Native libs are loaded");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.error(logTag, "Error while loading native libs!", e);
            nativeUnavailable = true;
        }
    }

    public static native String getMediaInfo(String path);

    /**
     * Scale video
     */
    public static void scaleVideo(int attempt, long duration, RecordSample input, String path, int maxLongSide) {
        if (nativeUnavailable) return;

        // The height is set to maxLongSide and the -1 width lets ffmpeg keep the aspect ratio;
        // audio is copied without re-encoding. The split on spaces below turns this string into
        // the argument array.
        String ffmpeg = "ffmpeg -i " + input.getFile().getAbsolutePath() + " -filter:v scale=-1:" + maxLongSide + " -c:a copy " +
                path;

        Log.info(logTag, "FFMPEG: " + ffmpeg);

        // Passes attempt as the conversion id and 1 as the clip count; the listener ignores
        // progress updates.
        nativeFFMpegConvert(attempt, 1, ffmpeg.split(" "), new ConversionProgressListener() {
            @Override
            @Keep
            public void progressUpdate(int currentTime) {

            }
        });
    }

    /**
     * Trim video
     *
     * @param ss    start (ms)
     * @param t     duration (ms)
     */
    public static void trimVideo(RecordSample input, String path, long ss, int t, boolean muteAudio) {
        if (nativeUnavailable) return;

        // Converts milliseconds to HH:MM:SS by subtracting the whole hours and minutes already
        // counted, dropping any sub-second part; for example, 3725500 ms gives 01:02:05.
        String start = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(ss),
                TimeUnit.MILLISECONDS.toMinutes(ss) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ss)),
                TimeUnit.MILLISECONDS.toSeconds(ss) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ss))
        );

        String duration = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(t),
                TimeUnit.MILLISECONDS.toMinutes(t) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(t)),
                TimeUnit.MILLISECONDS.toSeconds(t) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(t))
        );

        // The surrounding spaces keep neighbouring tokens apart after the space split, whether or
        // not -an is inserted.
        String muteAudioInstruction = muteAudio ? " -an " : " ";

        String ffmpeg = "ffmpeg -i " + input.getFile().getAbsolutePath() + " -ss " + start + " -t " + duration +
                muteAudioInstruction + "-c:a copy " +
                path;

        Log.info(logTag, "FFMPEG: " + ffmpeg);

        // Here the duration t is passed in the id position.
        nativeFFMpegConvert(t, 1, ffmpeg.split(" "), new ConversionProgressListener() {
            @Override
            @Keep
            public void progressUpdate(int currentTime) {

            }
        });
    }

    /**
     * Convert video
     */
    public static void convertVideo(int attempt,
                                    List<RecordSample> videoFiles,
                                    String outputFilePath,
                                    String videoCodec,
                                    ConversionProgressListener listener) {

        // Rotation 0 leaves each clip's own rotation in effect, because the override below applies
        // only to values above 0; audio is removed.
        if (nativeUnavailable) return;

        // output a fixed video size (480px * 480px)
        convertVideoWithSize(attempt, videoFiles, outputFilePath, videoCodec, listener, 480, 480, true, 0, true);
    }

    /**
     * Convert video with adjustment
     */
    public static void convertVideoWithSize(int attempt,
                                            List<RecordSample> videoFiles,
                                            String outputFilePath,
                                            String videoCodec,
                                            ConversionProgressListener listener,
                                            int w,
                                            int h,
                                            boolean centerCrop,
                                            int rotation,
                                            boolean removeAudio) {

        if (nativeUnavailable) return;

        // A non-positive size falls back to 480 by 480 with center crop, keeping the caller's
        // rotation and audio choice.
        if (w <= 0 || h <= 0) {
            convertVideoWithSize(attempt, videoFiles, outputFilePath, videoCodec, listener, 480, 480, true, rotation, removeAudio);
            return;
        }

        Log.debug(logTag, "<convertVideo> Record Collection size " + videoFiles.size() + " OutputFilePath" + outputFilePath + " OutputEncoder" + videoCodec);

        StringBuilder builder = new StringBuilder();

        Log.debug(logTag, "<convertVideo> Using center_crop method");
        File outputFile = new File(outputFilePath);
        if (outputFile.exists()) {
            Log.warn(logTag, "Warning. Overwriting " + outputFilePath);
        }

        // Arguments are joined with this marker rather than with spaces, because the filter graph
        // and file paths can contain spaces that must stay inside one argument. The regex split at
        // the end escapes each of its characters.
        String delimiter = "*?*";

        // -y lets ffmpeg overwrite an existing output, which is why an existing file above is only
        // logged.
        builder.append("ffmpeg").append(delimiter)
                .append("-y").append(delimiter);

        // input
        for (RecordSample record : videoFiles) {
            // Each clip becomes an input in list order, which makes the first clip input 0 for the
            // audio mapping later.
            builder.append("-i").append(delimiter)
                    .append(record.getFile().getAbsolutePath()).append(delimiter);
        }

        // -nostats with loglevel 0 silences ffmpeg's console output. The whole filter graph that
        // follows forms a single argument.
        builder.append("-nostats").append(delimiter)
                .append("-loglevel").append(delimiter)
                .append("0").append(delimiter)

                .append("-filter_complex").append(delimiter);

        int index = 0;

        for (RecordSample record : videoFiles) {
            // Each chain reads its clip again through the movie source filter and ends with a
            // label [vN] that matches the clip's position.
            builder.append("movie=").append(record.getFile().getAbsolutePath());

            Log.debug(logTag, "w: " + w + ", h: " + h);
            // Half of the requested size is used for scaling and cropping, so 480 by 480 yields a
            // 240 by 240 crop.
            int sw = w / 2;
            int sh = h / 2;
            Log.debug(logTag, "new w: " + sw + ", h: " + sh);

            long trimStart = record.getTrimStart();
            long trimEnd = record.getTrimEnd();
            // Both trims default to -1, so untrimmed clips skip this step. Otherwise trimEnd in ms
            // becomes the trim duration in seconds with three decimals; for example, 2500 gives
            // 2.500.
            if (trimStart != trimEnd) {
                int _s = (int) (trimEnd / 1000);
                int _ms = (int) (trimEnd % 1000);
                builder.append(", trim=duration=");
                builder.append(_s);
                builder.append(".");
                builder.append(String.format("%03d", _ms));
            }

            // A positive rotation argument overrides the clip's own value; a negative result adds
            // no rotation filter.
            int r = record.getRotation();
            if (rotation > 0) {
                r = rotation;
            }
            if (r < 0) {
                Log.debug(logTag, "rotation value < 0. Ignoring ");
            } else {
                String rotateValue = null;
                String rotateW = null;
                String rotateH = null;

                // Angles are bucketed to quarter turns: under 45 means none, under 135 a quarter
                // turn with width and height swapped, under 225 a half turn, and anything larger
                // three quarters. For example, 90 gives PI/2 with ow=in_h.
                if (r < 45) {
                    // no rotate
                } else if (r < 135) {
                    rotateValue = "PI/2";
                    rotateW = "in_h";
                    rotateH = "in_w";
                } else if (r < 225) {
                    rotateValue = "PI";
                    rotateW = "in_w";
                    rotateH = "in_h";
                } else {
                    rotateValue = "3*PI/2";
                    rotateW = "in_h";
                    rotateH = "in_w";
                }

                if (rotateValue != null) {
                    builder.append(", rotate=");
                    builder.append(rotateValue);
                    builder.append(":ow=");
                    builder.append(rotateW);
                    builder.append(":oh=");
                    builder.append(rotateH);
                }
            }

            // Scales the shorter side to the half size, with -1 keeping the aspect of the other
            // side, then crops to at most sw by sh. For example, 640x480 with sw=sh=240 scales to
            // 320x240 and crops to 240x240. Backslashes escape the commas inside expressions so
            // the filter graph is not split there.
            if (centerCrop) {
                builder.append(", scale=if(lte(in_w\\, in_h)\\,").append(sw).append("\\,-1):")
                        .append("if(lte(in_h\\, in_w)\\,").append(sh).append("\\,-1)")
                        .append(", setsar=sar=").append(sw).append("/").append(sh)
                        .append(", crop=w=min(").append(sw).append("\\,in_w):h=min(").append(sh).append("\\,in_h)");
            }
            builder.append(" [v").append(index++).append("];");
        }

        // Feeds every labeled chain in order into the final filter, which concatenates several
        // clips or passes a single one through with copy.
        for (int i = 0; i < videoFiles.size(); i++) {
            builder.append("[v").append(i).append("] ");
        }

        if (videoFiles.size() == 1) {
            builder.append("copy ");
        } else {
            builder.append("concat=n=").append(videoFiles.size()).append(" ");
        }

        builder.append("[outv]")
                .append(delimiter);

        // Maps the codec option to an ffmpeg encoder name; x264 selects libx264.
        String videoCodecName = null;
        switch (videoCodec) {
            case "x264": {
                videoCodecName = "libx264";
                break;
            }
            case "mpeg4": {
                videoCodecName = "mpeg4";
                break;
            }
            case "h263": {
                videoCodecName = "h263";
                break;
            }
        }

        // output
        builder.append("-map").append(delimiter)
                .append("[outv]").append(delimiter)
                .append("-r").append(delimiter)
                .append("30").append(delimiter)
                .append("-vcodec").append(delimiter)
                .append(videoCodecName).append(delimiter);

        // When audio is kept, the first input's audio stream is mapped and copied unchanged.
        if (!removeAudio) {
            builder.append("-map").append(delimiter)
                    .append("0:a").append(delimiter)
                    .append("-c:a").append(delimiter)
                    .append("copy").append(delimiter);
        }

        if (removeAudio) {
            builder.append("-an").append(delimiter); // remove audio track
        }

        builder.append("-q:v").append(delimiter)
                .append("6").append(delimiter)
                .append(outputFile.getAbsolutePath());

        // The split undoes the marker joins, leaving one array element per argument, with the
        // output path last.
        String stringArguments = builder.toString();
        String[] commandLine = stringArguments.split("\\*\\?\\*");

        Log.debug(logTag, "ffmpeg arguments: " + stringArguments);

        executeFFmpeg(attempt, videoFiles.size(), commandLine, listener);
    }

    /**
     * call native ffmpeg library
     */
    private static void executeFFmpeg(final int attempt,
                                      final int videoCount,
                                      final String[] input,
                                      final ConversionProgressListener listener) {
        if (nativeUnavailable) return;

        // The joined string is only logged; the native call receives the original array.
        StringBuilder builder = new StringBuilder();
        for (String s : input) {
            builder.append(s);
            Log.debug(logTag, s);
        }
        String arguments = builder.toString();

        Log.debug(logTag, arguments);

        nativeFFMpegConvert(attempt, videoCount, input, listener);
    }

    public static native void nativeFFMpegConvert(final int id, final int videoCount,
                                                  final String[] commands,
                                                  final ConversionProgressListener listener);

    /**
     * The keep annotation preserves progressUpdate's name when the code is shrunk, since listener
     * instances are handed to the native conversion.
     */
    @KeepPublicClassMembers
    public static abstract class ConversionProgressListener
    {
        public abstract void progressUpdate(int currentTime);
    }
}
