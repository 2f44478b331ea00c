package com.elvavo.elvavo.testsupport;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device's microphone and audio encoder (host part): a recording the app stops is written to
 * the file it named, with what the microphone heard ({@link #heard}). Register with
 * {@code @Config(shadows = DeviceMicrophone.class)}.
 */
@Implements(MediaRecorder.class)
public class DeviceMicrophone extends ShadowMediaRecorder {

    /** The encoded sound a recording holds: an ADTS AAC header and a frame of silence. */
    public static byte[] heard = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC, 0x21, 0x00, 0x49,
            (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        try {
            Files.write(Paths.get(getOutputPath()), heard);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
