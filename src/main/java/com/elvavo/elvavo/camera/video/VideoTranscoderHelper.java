/*
 * Finds encoders and decoders in the device codec list, opens a media file with an extractor,
 * picks its first video and audio tracks and builds the codecs for a transcode. The track-index
 * helpers also select the track on the extractor, so samples are read only from tracks asked for,
 * while isUnsupportedType only inspects formats. The video encoder has to exist before the video
 * decoder, because the decoder renders onto the input surface the encoder hands back.
 */
package com.elvavo.elvavo.camera.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Codec and extractor set-up for {@link VideoTranscoderCallable}: every codec returned here is
 * configured and started.
 */
final class VideoTranscoderHelper {

    private VideoTranscoderHelper() {
    }

    /** The first encoder that takes this MIME type, or null when the device has none. */
    static MediaCodecInfo selectCodec(String mimeType) {
        // Codecs are scanned in list order, so the first matching encoder wins, and the match
        // ignores case, so "video/AVC" matches "video/avc".
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    static MediaExtractor createExtractor(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            // A failed setDataSource releases the extractor before rethrowing, so no half-opened
            // extractor escapes; on success the caller owns the extractor.
            extractor.release();
            throw e;
        }
        return extractor;
    }

    static int getVideoTrackIndex(MediaExtractor extractor) {
        return getTrackIndex(extractor, "video/");
    }

    static int getAudioTrackIndex(MediaExtractor extractor) {
        return getTrackIndex(extractor, "audio/");
    }

    /** Selects and returns the first track whose MIME type starts with the prefix, -1 if none. */
    private static int getTrackIndex(MediaExtractor extractor, String mimePrefix) {
        // The scan stops at the first match. With audio at track 0 and video at track 1, the video
        // lookup returns 1 and the audio lookup 0, and calling both leaves both selected.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * A file can be transcoded only with both a video and an audio track, and a decoder for the
     * video.
     */
    static boolean isUnsupportedType(MediaExtractor extractor) {
        String videoMime = null;
        boolean hasAudio = false;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime == null) {
                continue;
            }
            // Only the first video MIME is kept; a second video track falls into the else-if and,
            // not being audio, is skipped.
            if (videoMime == null && mime.startsWith("video/")) {
                videoMime = mime;
            } else if (mime.startsWith("audio/")) {
                hasAudio = true;
            }
        }
        // For example, a file with only a video track gives hasAudio false and so counts as
        // unsupported.
        return videoMime == null || !hasAudio || !hasDecoder(videoMime);
    }

    private static boolean hasDecoder(String mimeType) {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            // Same scan as selectCodec but skipping encoders; it only reports whether some decoder
            // exists, not which one.
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The encoder takes its frames from a surface, which is handed back in surfaceReference. */
    static MediaCodec createVideoEncoder(MediaCodecInfo codecInfo, MediaFormat format,
                                         AtomicReference<Surface> surfaceReference) throws IOException {
        MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be requested after configure and before start, as MediaCodec
        // allows it only in that window.
        surfaceReference.set(encoder.createInputSurface());
        encoder.start();
        return encoder;
    }

    /** The decoder renders its frames onto the surface. */
    static MediaCodec createVideoDecoder(MediaFormat inputFormat, Surface surface) throws IOException {
        // The decoder is picked by the track's MIME type rather than through selectCodec.
        MediaCodec decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        // Given a surface, decoded frames go to that surface instead of to readable output
        // buffers.
        decoder.configure(inputFormat, surface, null, 0);
        decoder.start();
        return decoder;
    }

    static MediaCodec createAudioEncoder(MediaCodecInfo codecInfo, MediaFormat format) throws IOException {
        MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        return encoder;
    }

    static MediaCodec createAudioDecoder(MediaFormat inputFormat) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        // With no surface, decoded audio comes back in output buffers for the caller to pass on.
        decoder.configure(inputFormat, null, null, 0);
        decoder.start();
        return decoder;
    }
}
