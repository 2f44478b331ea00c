/*
 * Re-encodes a video file into an MP4 with H.264 video at a given size and bitrate and AAC audio,
 * running as a Callable whose result is the success flag. transcode checks the codecs and the
 * source, reads the source track formats, and builds extractors, decoders, encoders, the two
 * rendering surfaces and the muxer. It then hands them all to pumpCodecs, which loops until both
 * encoders end. pumpCodecs updates the encoded-time fields that reportProgress turns into a
 * percentage. A callback given to setCallback before call receives onStart, onProgress and then
 * onSuccess with the output path or onFailure.
 */
package com.elvavo.elvavo.camera.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import com.elvavo.Log;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.utils.PrefStore;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/*
* decode
* recodes audio
* recode video
* mux
*
* */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoTranscoderCallable implements Callable {

    /**
     * Runs the whole transcode synchronously and returns its Boolean result; an exception thrown
     * outside transcode's try block reaches the caller of call().
     */
    @Override
    public Object call() throws Exception {
        Boolean success;
        success = transcode();
        return success;
    }

    private static final String logTag = "VideoTranscoderCallable";

    /**
     * Held weakly, so this task does not keep the callback alive; the caller must hold its own
     * strong reference, otherwise every notification is skipped once the callback is collected.
     */
    private WeakReference<VideoCameraHelper.VideoCompressionCallback> callbackRef;

    /**
     * 10 ms expressed in microseconds (10000), the wait passed to every dequeue call in
     * pumpCodecs, so an idle stage delays a loop pass by at most that much per call.
     */
    private static final long timeoutUs = TimeUnit.MICROSECONDS.convert(10, TimeUnit.MILLISECONDS);

    /**
     * Track durations in microseconds from the source formats; each stays 0 when its format
     * carries no duration. reportProgress divides by their sum, and pumpCodecs copies them into
     * the encoded fields when a track ends.
     */
    private long originalVideoDurationUs, originalAudioDurationUs;
    /**
     * Presentation time of the last sample written to the muxer for each track, set to the full
     * duration at end of stream so the two together reach the duration sum.
     */
    private long encodedVideoUs, encodedAudioUs;

    /**
     * Target video bitrate in bits per second; a source whose known bitrate is lower than this is
     * not transcoded at all.
     */
    private int bitrate;
    private String outputPath, inputPath;
    /**
     * Source rotation in degrees: on Lollipop and later a quarter-turn swaps width and height in
     * transcode, on older versions it becomes the muxer orientation hint.
     */
    private int rotationAngle;
    /**
     * Output frame size; transcode may swap the two values in place, so afterwards they hold the
     * size that was actually encoded.
     */
    private int width, height;

    /**
     * Highest percentage already sent to onProgress; reportProgress only reports values above it,
     * so reported progress never goes backwards.
     */
    private int lastProgress;

    /**
     * Only stores the parameters; all codec work happens in transcode.
     */
    public VideoTranscoderCallable(int width, int height, int rotationAngle, int bitrate, String sourceFilePath, String destFilePath) {

        this.height = height;
        this.width = width;
        this.bitrate = bitrate;
        this.outputPath = destFilePath;
        this.inputPath = sourceFilePath;
        this.rotationAngle = rotationAngle;

    }

    /**
     * Keeps only the first non-null callback: later calls are ignored while callbackRef exists,
     * even after the earlier callback has been collected, and a null argument is ignored.
     */
    public void setCallback(VideoCameraHelper.VideoCompressionCallback callback) {

        if (callback != null) {
            if (this.callbackRef == null)
                this.callbackRef = new WeakReference<VideoCameraHelper.VideoCompressionCallback>(callback);
        }

    }

    /**
     * Returns true only when the pump loop finished without an exception. The early returns for a
     * missing codec, an unsupported type, a missing bitrate or a source below the target bitrate
     * give false, and each sends onFailure itself, because the onSuccess/onFailure notification at
     * the end only runs after the try block completes.
     */
    public Boolean transcode() throws Exception {
        boolean success = false;
        Log.info(logTag, "call() started");

        // onStart is sent before the codec checks, so a failure there follows onStart with
        // onFailure.
        if (callbackRef != null && callbackRef.get() != null)
            callbackRef.get().onStart();

        Log.info(logTag, "mRotationAngle: " + rotationAngle);

        // Holder passed to createVideoEncoder; its content is read right after to wrap the
        // encoder's input Surface in an InputSurface.
        AtomicReference<Surface> inputSurfaceReference = new AtomicReference<Surface>();
        // Stays 0 when the source bitrate cannot be read or parsed, and a 0 skips the
        // lower-bitrate check below.
        int bitrateNumeric = 0;

        // Codecs are checked before anything is allocated, so these early returns have nothing to
        // release.
        MediaCodecInfo videoCodecInfo = VideoTranscoderHelper.selectCodec("video/avc");
        if (videoCodecInfo == null) {
            Log.warn(logTag, "videoCodecInfo is null");
            if (callbackRef != null && callbackRef.get() != null)
                callbackRef.get().onFailure();
            return false;
        }
        MediaCodecInfo audioCodecInfo = VideoTranscoderHelper.selectCodec("audio/mp4a-latm");
        if (audioCodecInfo == null) {
            Log.warn(logTag, "audioCodecInfo is null");
            if (callbackRef != null && callbackRef.get() != null)
                callbackRef.get().onFailure();
            return false;
        }
        MediaCodec videoDecoder = null;
        MediaCodec audioDecoder = null;
        MediaCodec videoEncoder = null;
        MediaCodec audioEncoder = null;
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaMuxer muxer = null;
        InputSurface inputSurface = null;
        OutputSurface outputSurface = null;
        try {
            videoExtractor = VideoTranscoderHelper.createExtractor(inputPath);

            // This return is inside the try, so the finally block still releases videoExtractor,
            // but the closing notification after it is skipped; hence the explicit onFailure.
            if (VideoTranscoderHelper.isUnsupportedType(videoExtractor)) {
                Log.info(logTag, "Unsupported type. Don't compress");
                if (callbackRef != null && callbackRef.get() != null)
                    callbackRef.get().onFailure();
                return false;
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Since we opted for video orientation handling mode, deal with rotated videos
                // by swapping width and height.
                if (rotationAngle == 90 || rotationAngle == -90 || rotationAngle == 270 || rotationAngle == -270) {
                    // For example 1280 x 720 with rotationAngle 90 becomes width 720 and height
                    // 1280; angles 0 and 180 keep the size.
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
            }
            Log.info(logTag, "mWidth: " + width);
            Log.info(logTag, "mHeight: " + height);


            // The video track format configures the decoder and supplies the frame rate, color
            // format and duration read below.
            MediaFormat inputVideoFormat = videoExtractor.getTrackFormat(VideoTranscoderHelper.getVideoTrackIndex(videoExtractor));
            MediaFormat outputVideoFormat = MediaFormat.createVideoFormat("video/avc", width, height);

            // Retrieve original video frame rate. Apply it to output video
            int originalFramerate;
            try {
                // getInteger throws when the key is absent, which lands in the catch and uses 18
                // fps. The developer override applies only when debug logging is on and the stored
                // value is not -1.
                originalFramerate = inputVideoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                if (Log.isDebugEnabled()) {
                    int developerFramerate = PrefStore.getInt(
                            "pref_store_developer_options_video_compression_framerate",
                            -1);
                    if (developerFramerate != -1) {
                        originalFramerate = developerFramerate;
                    }
                }
            }
            catch (Exception x) {
                originalFramerate = 18;     // hard code a default value in case we can't retrieve the frame rate from original video
                Log.warn(logTag, "Can't read framerate of original video");
            }
            Log.info(logTag, "Apply original framerate " + originalFramerate + " to outputVideoFormat");
            outputVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, originalFramerate);


            // Retrieve original video bitrate. Don't compress when it is already lower than the requested bitrate
            String originalBitrate = null;
            MediaMetadataRetriever retriever = null;
            try {
                // A retriever, separate from the extractor, reads the container-level bitrate in
                // bits per second.
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(inputPath);
                originalBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                if (originalBitrate == null) {
                    Log.warn(logTag, "original video bitrate is null. Since we can't guarantee we will apply a lower bitrate than original, exit");
                    if (callbackRef != null && callbackRef.get() != null)
                        callbackRef.get().onFailure();
                    // Returning here runs the inner finally, releasing the retriever, and then the
                    // outer finally, releasing the extractor.
                    return false;
                }
                // A non-numeric value throws NumberFormatException, caught below, leaving
                // bitrateNumeric at 0 so transcoding goes on.
                bitrateNumeric = Integer.valueOf(originalBitrate);
            }
            catch (Exception x) {
                Log.warn(logTag, "Can't read bitrate from original video file");
            }
            finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    }
                    catch (Exception x) {
                        Log.warn(logTag, "Exception releasing retriever");
                    }
                }
            }
            Log.info(logTag, "bitrateNumeric:  " + bitrateNumeric);
            // Example: a source at 800000 against a target of 1500000 stops here with false; a
            // source equal to or above the target, or of unknown bitrate (0), is transcoded.
            if (bitrateNumeric > 0 && bitrateNumeric < bitrate) {
                if (callbackRef != null && callbackRef.get() != null)
                    callbackRef.get().onFailure();
                return false;
            }
            Log.info(logTag, "Apply bitrate " + bitrate + " to outputVideoFormat");
            outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

            // Retrieve and set color format of original video
            int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
            try {
                // Uses the source's color format when its format carries one, else keeps
                // COLOR_FormatSurface.
                colorFormat = inputVideoFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            }
            catch (Exception x) {
                Log.info(logTag, "Couldn't read color format from video");
            }
            outputVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

            // -1 means no override, and the interval then defaults to 20 seconds; the developer
            // preference is read only with debug logging on.
            int iframeInterval = -1;
            if (Log.isDebugEnabled()) {
                iframeInterval = PrefStore.getInt(
                        "pref_store_developer_options_video_compression_iframe_interval",
                        -1);
            }
            if (iframeInterval == -1) {
                iframeInterval = 20;
            }
            outputVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval); // seconds between I-frames


            // The encoder comes first because its input Surface is what the InputSurface draws
            // into; makeCurrent runs before OutputSurface is built and before pumpCodecs draws any
            // frame. The decoder renders into outputSurface's Surface, and pumpCodecs redraws each
            // frame from there onto the encoder's surface.
            videoEncoder = VideoTranscoderHelper.createVideoEncoder(videoCodecInfo, outputVideoFormat, inputSurfaceReference);
            inputSurface = new InputSurface(inputSurfaceReference.get());
            inputSurface.makeCurrent();

            outputSurface = new OutputSurface();

            videoDecoder = VideoTranscoderHelper.createVideoDecoder(inputVideoFormat, outputSurface.getSurface());

            // A second extractor gives the audio track its own read position, so the two tracks
            // are read independently in pumpCodecs.
            audioExtractor = VideoTranscoderHelper.createExtractor(inputPath);

            MediaFormat inputAudioFormat = audioExtractor.getTrackFormat(VideoTranscoderHelper.getAudioTrackIndex(audioExtractor));

            if (inputAudioFormat == null) {
                // if extractor fails to get audio format information, try default audio track.
                inputAudioFormat = audioExtractor.getTrackFormat(0);
            }

            int bitrateOriginalAudio;
            try {
                // Unreadable values fall back to 128 * 1024 = 131072 bps, 44100 Hz and 2 channels;
                // the results define the AAC output format, so the output keeps the source's audio
                // parameters whenever they are known.
                bitrateOriginalAudio = inputAudioFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                Log.info(logTag, "bitrateOriginalAudio: " + bitrateOriginalAudio);
            }
            catch (Exception x) {
                bitrateOriginalAudio = 128 * 1024;
                Log.warn(logTag, "Can't read audio bitrate");
            }


            int sampleRateOriginalAudio;
            try {
                sampleRateOriginalAudio = inputAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                Log.info(logTag, "sampleRateOriginalAudio: " + sampleRateOriginalAudio);
            }
            catch (Exception x) {
                sampleRateOriginalAudio = 44100;
                Log.warn(logTag, "Can't read audio samplerate");
            }


            int channelCountOriginalAudio;
            try {
                channelCountOriginalAudio = inputAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                Log.info(logTag, "channelCount original audio:  " + channelCountOriginalAudio);
            }
            catch (Exception x) {
                channelCountOriginalAudio = 2;
                Log.info(logTag, "Can't read audio channel count");
            }


            try {
                // On a missing duration the field keeps its previous value, 0 for a fresh
                // instance, which leaves that track out of the progress denominator.
                originalVideoDurationUs = inputVideoFormat.getLong(MediaFormat.KEY_DURATION);
                Log.info(logTag, "original video duration:  " + originalVideoDurationUs);
            }
            catch (Exception x) {
                Log.info(logTag, "Can't read video duration");
            }

            try {
                originalAudioDurationUs = inputAudioFormat.getLong(MediaFormat.KEY_DURATION);
                Log.info(logTag, "original audio duration:  " + originalAudioDurationUs);
            }
            catch (Exception x) {
                Log.info(logTag, "Can't read audio duration");
            }



            // AAC-LC output with the source's sample rate, channel count and bitrate.
            MediaFormat outputAudioFormat =
                    MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRateOriginalAudio, channelCountOriginalAudio);
            outputAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrateOriginalAudio);
            outputAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            audioEncoder = VideoTranscoderHelper.createAudioEncoder(audioCodecInfo, outputAudioFormat);

            audioDecoder = VideoTranscoderHelper.createAudioDecoder(inputAudioFormat);

            // No tracks are added here; pumpCodecs adds them once both encoders have reported
            // their output formats.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // The orientation hint has to be set before the muxer is started, which happens later
            // in pumpCodecs; on newer versions the swapped frame size is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Log.info(logTag, "Setting muxer orientation hint to: " + rotationAngle);
                muxer.setOrientationHint(rotationAngle);
            }
            pumpCodecs(videoExtractor, audioExtractor, videoDecoder, videoEncoder, audioDecoder, audioEncoder, muxer, inputSurface, outputSurface);
            // Reached only when pumpCodecs returns normally; any exception inside the try leaves
            // success false.
            success = true;
        } catch (Exception x) {
            // Logs the exception and its stack, then falls through to cleanup and to onFailure
            // below.
            Log.error(logTag, x.toString());
            StackTraceElement[] stackTrace = x.getStackTrace();
            for (StackTraceElement element : stackTrace) {
                Log.error(element.toString());
            }
        } finally {
            // Each resource is released in its own try, so one failing release does not stop the
            // rest from being freed.
            if (videoExtractor != null) {
                try {
                    videoExtractor.release();
                }
                catch (Exception x) {
                    Log.warn(logTag, "Exception releasing videoExtractor: " + x.toString());
                }
            }
            if (audioExtractor != null) {
                try {
                    audioExtractor.release();
                }
                catch (Exception x) {
                    Log.warn(logTag, "Exception releasing audioExtractor: " + x.toString());
                }
            }
            if (videoDecoder != null) {
                try {
                    videoDecoder.stop();
                    videoDecoder.release();
                }
                catch (Exception x) {
                    Log.warn(logTag, "Exception stopping or releasing videoDecoder");
                }
            }
            if (outputSurface != null) {
                try {
                    outputSurface.release();
                }
                catch (Exception x) {
                    Log.warn(logTag, "Exception releasing outputsurface");
                }
            }
            if (videoEncoder != null) {
                try {
                    videoEncoder.stop();
                    videoEncoder.release();
                }
                catch (Exception x) {
                    Log.warn(logTag, "Exception stopping or releasing videoEncoder");
                }
            }
            if (audioDecoder != null) {
                try {
                    audioDecoder.stop();
                    audioDecoder.release();
                }
                catch (Exception x) {
                    Log.warn(logTag, "Exception stopping or releasing audioDecoder");
                }
            }
            if (audioEncoder != null) {
                try {
                    audioEncoder.stop();
                    audioEncoder.release();
                }
                catch (Exception x) {
                    Log.warn(logTag, "Exception stopping or releasing audioEncoder");
                }
            }
            // stop and release are tried separately because stop throws when the muxer was never
            // started, for example when a failure came before both track formats were known, and
            // release must still run.
            if (muxer != null) {
                try {
                    muxer.stop();
                }
                catch(Exception x)
                {
                    Log.warn(logTag, "Exception stopping or releasing muxer");
                }
                try {
                    muxer.release();
                }
                catch(Exception x)
                {
                    Log.warn(logTag, "Exception stopping or releasing muxer");
                }
            }
            if (inputSurface != null) {
                try {
                    inputSurface.release();
                }
                catch (Exception x) {
                    Log.warn(logTag, "Exception releasing inputSurface");
                }
            }
        }
        // The notification runs after all cleanup, so onSuccess follows the muxer's stop and
        // release.
        if (callbackRef != null && callbackRef.get() != null) {
            if (success) {
                callbackRef.get().onSuccess(outputPath);
            }
            else {
                callbackRef.get().onFailure();
            }
        }
        return success;
    }



    /**
     * Drives extractor, decoder, encoder and muxer for both tracks in one polling loop until both
     * encoders emit end of stream. Video frames pass between codecs as images through the
     * surfaces, audio as PCM bytes copied between codec buffers. Before the muxer starts, each
     * track runs only until its encoder reports an output format, then waits for the other track's
     * format; once both exist the muxer gets both tracks and every stage runs again.
     */
    private void pumpCodecs(MediaExtractor videoExtractor, MediaExtractor audioExtractor,
                            MediaCodec videoDecoder, MediaCodec videoEncoder,
                            MediaCodec audioDecoder, MediaCodec audioEncoder,
                            MediaMuxer muxer,
                            InputSurface inputSurface, OutputSurface outputSurface) {

        // Completion state of each stage of the pipeline
        boolean videoExtractorDone = false;
        boolean audioExtractorDone = false;
        boolean videoDecoderDone = false;
        boolean audioDecoderDone = false;
        boolean videoEncoderDone = false;
        boolean audioEncoderDone = false;

        // Buffers used by the various functions of the loop
        ByteBuffer[] videoDecoderInputBuffers = videoDecoder.getInputBuffers();
        // Buffer arrays come from getInputBuffers/getOutputBuffers; the output arrays are
        // refreshed on INFO_OUTPUT_BUFFERS_CHANGED. The video decoder has no output array because
        // its frames go to a Surface.
        ByteBuffer[] videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();
        MediaCodec.BufferInfo videoDecoderOutputBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo videoEncoderOutputBufferInfo = new MediaCodec.BufferInfo();

        ByteBuffer[] audioDecoderInputBuffers = audioDecoder.getInputBuffers();
        ByteBuffer[] audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();
        ByteBuffer[] audioEncoderInputBuffers = audioEncoder.getInputBuffers();
        ByteBuffer[] audioEncoderOutputBuffers = audioEncoder.getOutputBuffers();
        MediaCodec.BufferInfo audioDecoderOutputBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo audioEncoderOutputBufferInfo = new MediaCodec.BufferInfo();


        // Output formats of the encoders, needed to add the muxer tracks
        MediaFormat videoEncoderOutputFormat = null;
        MediaFormat audioEncoderOutputFormat = null;

        // Stuff to keep track of encoder output
        int outputVideoTrack = -1;
        // Muxer track indices, -1 until addTrack assigns them when muxing starts.
        int outputAudioTrack = -1;
        boolean muxing = false;

        // This is the index of the audio buffer we want to push to the encoder
        int audioDecoderOutputBufferIndex = -1;

        // Local variable to make sure audio timestamp doesnt retard
        long previousAudioTimestamp = 0;

        // Ends only when both encoders have emitted end of stream; the extractor and decoder flags
        // only stop their own stages.
        while (!audioEncoderDone || !videoEncoderDone ) {

            // Extracts (demux) video and audio buffers, and pushes them to their respective decoders
            if (!videoExtractorDone && (videoEncoderOutputFormat == null || muxing)) {
                // A non-negative result is a free input buffer; INFO_TRY_AGAIN_LATER after 10 ms
                // skips this stage for this pass.
                int decoderInputBufferIndex = videoDecoder.dequeueInputBuffer(timeoutUs);
                if (decoderInputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {

                    // readSampleData returns a negative size once the extractor has no more
                    // samples.
                    int size = videoExtractor.readSampleData(videoDecoderInputBuffers[decoderInputBufferIndex], 0);

                    long presentationTime = videoExtractor.getSampleTime();

                    if (size >= 0)
                        videoDecoder.queueInputBuffer(
                                decoderInputBufferIndex,
                                0,
                                size,
                                presentationTime,
                                videoExtractor.getSampleFlags());

                    // At end of track nothing was queued into the dequeued buffer, so the same
                    // index carries the empty end-of-stream buffer; otherwise advance moves to the
                    // next sample.
                    videoExtractorDone = size < 0;
                    if (!videoExtractorDone)
                        videoExtractor.advance();
                    if (videoExtractorDone) {
                        // Enqueue an empty buffer in order to pass the end of stream flag to decoder
                        videoDecoder.queueInputBuffer(
                                decoderInputBufferIndex,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.debug(logTag, "videoExtractor: done");
                    }
                }
            }
            if (!audioExtractorDone && (audioEncoderOutputFormat == null || muxing)) {
                // Same steps as the video extractor, feeding the audio decoder.
                int decoderInputBufferIndex = audioDecoder.dequeueInputBuffer(timeoutUs);
                if (decoderInputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {

                    int size = audioExtractor.readSampleData(audioDecoderInputBuffers[decoderInputBufferIndex], 0);

                    long presentationTime = audioExtractor.getSampleTime();

                    if (size >= 0)
                        audioDecoder.queueInputBuffer(
                                decoderInputBufferIndex,
                                0,
                                size,
                                presentationTime,
                                audioExtractor.getSampleFlags());

                    audioExtractorDone = size < 0;
                    if (!audioExtractorDone)
                        audioExtractor.advance();
                    if (audioExtractorDone) {
                        // Enqueue an empty buffer in order to pass the end of stream flag to decoder
                        audioDecoder.queueInputBuffer(
                                decoderInputBufferIndex,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.debug(logTag, "audioExtractor: done");
                    }
                }
            }


            // Poll output frames from the video decoder and feed the encoder
            if (!videoDecoderDone && (videoEncoderOutputFormat == null || muxing)) {
                // Output-format and buffer changes are skipped, since decoded video goes to a
                // Surface and no output buffers are read here.
                int result = videoDecoder.dequeueOutputBuffer(videoDecoderOutputBufferInfo, timeoutUs);

                if (result != MediaCodec.INFO_TRY_AGAIN_LATER
                        && result != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                        && result != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Simply ignore codec config buffers.
                        videoDecoder.releaseOutputBuffer(result, false);
                    }
                    else {

                        // Releasing with render true sends the frame to outputSurface;
                        // awaitNewImage blocks until it arrives, drawImage draws it onto the
                        // current InputSurface, and swapBuffers submits it to the encoder. Empty
                        // buffers, such as a bare end-of-stream one, are released without
                        // rendering.
                        boolean render = videoDecoderOutputBufferInfo.size != 0;

                        videoDecoder.releaseOutputBuffer(result, render);


                        if (render) {

                            // This waits for the image and renders it after it arrives
                            outputSurface.awaitNewImage();
                            outputSurface.drawImage();
                            // Converts the decoder time from microseconds to nanoseconds by
                            // multiplying by 1000: 33366 µs gives 33366000.
                            inputSurface.setPresentationTime(videoDecoderOutputBufferInfo.presentationTimeUs * 1000);
                            inputSurface.swapBuffers();
                        }


                        // Check for end of stream
                        if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                            // A Surface-input encoder has no input buffers to flag, so end of
                            // stream is signalled with signalEndOfInputStream.
                            videoEncoder.signalEndOfInputStream();
                            Log.debug(logTag, "videoDecoder: done");
                            videoDecoderDone = true;
                        }
                    }
                }

            }
            // Poll output buffers from the audio decoder; the buffer is pushed to the audioEncoder below
            if (!audioDecoderDone && audioDecoderOutputBufferIndex == -1 && (audioEncoderOutputFormat == null || muxing)) {
                // Only one decoded audio buffer is held at a time: a new one is dequeued only
                // after the previous one has gone to the encoder.
                int result = audioDecoder.dequeueOutputBuffer(audioDecoderOutputBufferInfo, timeoutUs);

                if (result != MediaCodec.INFO_TRY_AGAIN_LATER) {

                    if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();

                    } else if (result != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if ((audioDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // Simply ignore codec config buffers.
                            audioDecoder.releaseOutputBuffer(result, false);
                        } else {
                            // The buffer is kept, not released, until its bytes are copied into an
                            // encoder input buffer below.
                            audioDecoderOutputBufferIndex = result;
                        }
                    }
                }
            }

            // We wait for an audio encoder input buffer to come free. When none is free yet, the
            // decoder buffer is kept and the loop goes on, so encoder output keeps being drained.
            int encBufIndex = MediaCodec.INFO_TRY_AGAIN_LATER;
            // encBufIndex stays INFO_TRY_AGAIN_LATER when nothing is pending, so the copy block is
            // skipped.
            if (audioDecoderOutputBufferIndex != -1)
                encBufIndex = audioEncoder.dequeueInputBuffer(timeoutUs);
            if (encBufIndex >= 0) {

                int sourceBufferSize = audioDecoderOutputBufferInfo.size;
                long sourceBufferPresentationTime = audioDecoderOutputBufferInfo.presentationTimeUs;

                ByteBuffer encoderBuffer = audioEncoderInputBuffers[encBufIndex];

                // Any empty decoded buffer, the flagged final one included, is forwarded with the
                // end-of-stream flag and ends the audio decoder stage.
                if (sourceBufferSize <= 0)
                    audioDecoderOutputBufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;

                if (sourceBufferSize > 0) {
                    // duplicate gives an independent position and limit over the same bytes, so
                    // the codec's own buffer is left untouched. With offset 0 and size 4096 the
                    // window is bytes 0 to 4095, copied to the start of the cleared encoder
                    // buffer.
                    ByteBuffer decoderOutputBuffer =
                            audioDecoderOutputBuffers[audioDecoderOutputBufferIndex].duplicate();

                    decoderOutputBuffer.position(audioDecoderOutputBufferInfo.offset);
                    decoderOutputBuffer.limit(audioDecoderOutputBufferInfo.offset + sourceBufferSize);
                    encoderBuffer.clear();
                    encoderBuffer.put(decoderOutputBuffer);

                    audioEncoder.queueInputBuffer(
                            encBufIndex,
                            0,
                            sourceBufferSize,
                            sourceBufferPresentationTime,
                            audioDecoderOutputBufferInfo.flags);
                } else {
                    audioEncoder.queueInputBuffer(
                            encBufIndex,
                            0,
                            0,
                            0,
                            audioDecoderOutputBufferInfo.flags);
                }

                // We are finished with this buffer
                audioDecoder.releaseOutputBuffer(audioDecoderOutputBufferIndex, false);

                // In both branches the pending index returns to -1 so the next decoded buffer can
                // be dequeued.
                if ((audioDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.debug(logTag, "audioDecoder: done");
                    audioDecoderOutputBufferIndex = -1;
                    audioDecoderDone = true;
                } else {
                    audioDecoderOutputBufferIndex = -1;
                }


            }

            // Poll frames from the video encoder and send them to the muxer
            if (!videoEncoderDone && (videoEncoderOutputFormat == null || muxing)) {
                // Once the encoder reports its output format, this stage and the other video
                // stages pause until muxing starts, so no sample is written before its track
                // exists.
                int result = videoEncoder.dequeueOutputBuffer(videoEncoderOutputBufferInfo, timeoutUs);
                if (result != MediaCodec.INFO_TRY_AGAIN_LATER) {

                    if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();

                    } else if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                        videoEncoderOutputFormat = videoEncoder.getOutputFormat();

                    } else if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Simply ignore codec config buffers.
                        videoEncoder.releaseOutputBuffer(result, false);
                    } else {

                        // Write the data to the output "file"

                        if (videoEncoderOutputBufferInfo.size != 0) {
                            // writeSampleData takes the region and timestamp of the sample from
                            // videoEncoderOutputBufferInfo.
                            muxer.writeSampleData(
                                    outputVideoTrack,
                                    videoEncoderOutputBuffers[result],
                                    videoEncoderOutputBufferInfo);

                            encodedVideoUs = videoEncoderOutputBufferInfo.presentationTimeUs;

                        }


                        if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // Setting the full duration lets progress count the whole video track
                            // even when the last timestamp is below the duration.
                            encodedVideoUs = originalVideoDurationUs;
                            Log.debug(logTag, "videoEncoder: done");
                            videoEncoderDone = true;
                        }
                        videoEncoder.releaseOutputBuffer(result, false);
                        // Progress is checked after every written or final buffer of either
                        // encoder.
                        reportProgress();
                    }
                }
            }
            if (!audioEncoderDone && (audioEncoderOutputFormat == null || muxing)) {
                int result = audioEncoder.dequeueOutputBuffer(audioEncoderOutputBufferInfo, timeoutUs);
                if (result != MediaCodec.INFO_TRY_AGAIN_LATER) {

                    if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        audioEncoderOutputBuffers = audioEncoder.getOutputBuffers();

                    } else if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                        // Like the video format, this pauses the audio stages until the muxer
                        // starts.
                        audioEncoderOutputFormat = audioEncoder.getOutputFormat();
                    } else if ((audioEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Simply ignore codec config buffers.
                        audioEncoder.releaseOutputBuffer(result, false);
                    } else {

                        // Keeps audio timestamps from going backwards for the muxer: a time below
                        // the previous one becomes previous + 1, so previous 46439 and new 23219
                        // give 46440. While previous is 0, the current time is only recorded.
                        if(previousAudioTimestamp == 0) {
                            previousAudioTimestamp = audioEncoderOutputBufferInfo.presentationTimeUs;
                        } else {
                            if(previousAudioTimestamp > audioEncoderOutputBufferInfo.presentationTimeUs) {
                                audioEncoderOutputBufferInfo.presentationTimeUs = (previousAudioTimestamp + 1);
                            }
                            previousAudioTimestamp = audioEncoderOutputBufferInfo.presentationTimeUs;
                        }

                        if (audioEncoderOutputBufferInfo.size != 0) {
                            muxer.writeSampleData(
                                    outputAudioTrack,
                                    audioEncoderOutputBuffers[result],
                                    audioEncoderOutputBufferInfo);

                            encodedAudioUs = audioEncoderOutputBufferInfo.presentationTimeUs;

                        }

                        if ((audioEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // Same completion rule as video: the full audio duration counts as
                            // encoded at end of stream.
                            encodedAudioUs = originalAudioDurationUs;
                            Log.debug(logTag, "audioEncoder: done");
                            audioEncoderDone = true;
                        }
                        audioEncoder.releaseOutputBuffer(result, false);
                        reportProgress();
                    }
                }
            }


            // Once we've got the encoderOutput from both encoders, start muxing
            if (!muxing && (audioEncoderOutputFormat != null) && (videoEncoderOutputFormat != null)) {

                // start must follow both addTrack calls, and the returned indices are the ones
                // writeSampleData uses; setting muxing reopens every gated stage.
                outputVideoTrack = muxer.addTrack(videoEncoderOutputFormat);
                outputAudioTrack = muxer.addTrack(audioEncoderOutputFormat);
                muxer.start();
                Log.debug(logTag, "muxer: start");
                muxing = true;

            }
        }
    }

    private void reportProgress()
    {
        // The percentage is taken over both tracks together. With 10000000 µs of video and
        // 10000000 µs of audio, 5000000 µs encoded of each gives 100 * 10000000 / 20000000 = 50.
        // If neither duration could be read, durationUs is 0 and progress stays 0.
        long totalUs = encodedVideoUs + encodedAudioUs;
        long durationUs = originalVideoDurationUs + originalAudioDurationUs;

        // Integer division truncates: 1 µs encoded of 3 µs total gives 33.
        long progress = durationUs > 0 ? 100 * totalUs / durationUs : 0;
        // Only strictly larger values are logged and sent, so repeated calls with the same
        // percentage send nothing.
        if (progress > lastProgress) {
            Log.verbose(logTag, String.format(Locale.ENGLISH, "compression progress: %d / %d, %d%%", totalUs, durationUs, progress));
            lastProgress = (int) progress;
            if (callbackRef != null && callbackRef.get() != null)
                callbackRef.get().onProgress(lastProgress);
        }
    }

}
