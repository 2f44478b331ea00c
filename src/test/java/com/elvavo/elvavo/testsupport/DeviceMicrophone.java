package com.elvavo.elvavo.testsupport;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device's microphone and audio encoder (host part): a recording the app stops is written to
 * the file it named, with what the microphone heard ({@link #heard}), and the device's media framework
 * reads the file as lasting as long as the recording did. Register with
 * {@code @Config(shadows = DeviceMicrophone.class)}.
 */
@Implements(MediaRecorder.class)
public class DeviceMicrophone extends ShadowMediaRecorder {

    /** The encoded sound a recording holds: an ADTS AAC header and a frame of silence. */
    public static byte[] heard = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC, 0x21, 0x00, 0x49,
            (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};

    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        try {
            Files.write(Paths.get(getOutputPath()), heard);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(System.currentTimeMillis() - started));
    }
}
