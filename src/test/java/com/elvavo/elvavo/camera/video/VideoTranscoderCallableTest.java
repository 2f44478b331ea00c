/*
 * Runs VideoTranscoderCallable on a clip whose reported bitrate is already under the requested
 * target. Robolectric's media shadows are filled first: addCodec registers an AVC encoder, an AVC
 * decoder and an AAC encoder. ShadowMediaExtractor gets one video track and one audio track for
 * the source path, and ShadowMediaMetadataRetriever reports the bitrate. The callback appends each
 * event's name to a list, so the test checks both which callbacks fired and their order.
 */
package com.elvavo.elvavo.camera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.elvavo.elvavo.camera.VideoCameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTranscoderCallableTest {

    // A video already below the target bitrate is not re-encoded: the callback that was told the
    // compression started is told it failed, so its listener stops waiting for the outcome.
    @Test
    public void videoBelowTargetBitrateReportsFailureAfterStart() throws Exception {
        String path = "/sdcard/DCIM/Camera/clip.mp4";
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        addCodec("avc.encoder", video, true);
        addCodec("avc.decoder", video, false);
        addCodec("aac.encoder", audio, true);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[0]);
        // 500000 is below the 2_000_000 target given to the constructor, which is the case where
        // the callable does not re-encode.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "500000");

        List<String> events = new ArrayList<>();
        // The 320 by 240 size matches the video track format declared above, and the fourth
        // argument is the 2_000_000 target bitrate.
        VideoTranscoderCallable callable = new VideoTranscoderCallable(320, 240, 0, 2_000_000, path, "/sdcard/out.mp4");
        VideoCameraHelper.VideoCompressionCallback callback = new VideoCameraHelper.VideoCompressionCallback() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onSuccess(String out) { events.add("success"); }
            @Override public void onFailure() { events.add("failure"); }
            @Override public void onProgress(int percent) { events.add("progress"); }
        };
        callable.setCallback(callback);

        // transcode returns false here, and the events list holds onStart followed by onFailure,
        // with no progress or success between them.
        assertFalse(callable.transcode());
        assertEquals("[start, failure]", events.toString());
    }

    /**
     * Registers one codec with the shadow codec list so lookups for the format's MIME type find
     * it. Profile levels are an empty array, and only video codecs also declare a color format.
     */
    private static void addCodec(String name, MediaFormat format, boolean encoder) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(format).setIsEncoder(encoder)
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]);
        // COLOR_FormatSurface is the single color format given to video codecs, which lets a video
        // encoder take its input from a Surface.
        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
            capabilities.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(capabilities.build()).build());
    }
}
