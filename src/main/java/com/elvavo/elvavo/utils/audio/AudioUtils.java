package com.elvavo.elvavo.utils.audio;

import android.media.MediaPlayer;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.FileUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Files and recorder settings of voice messages. Recordings and downloaded voice messages live in
 * the audio directory of FileUtil; the recorder falls back through a list of ever more modest
 * settings when a device refuses one.
 */
public class AudioUtils {

    private static final String TAG = AudioUtils.class.getSimpleName();
    private static final String EXTENSION = ".m4a";
    private static final AtomicLong fileSequence = new AtomicLong();

    /**
     * One set of recorder settings.
     */
    public static class AudioRecorderConfiguration {
        public final int channels;
        public final int bitRate;
        public final int samplingRate;

        AudioRecorderConfiguration(int channels, int bitRate, int samplingRate) {
            this.channels = channels;
            this.bitRate = bitRate;
            this.samplingRate = samplingRate;
        }
    }

    /** Tried in this order: the first on a fresh start, the next one on each retry. */
    private static final AudioRecorderConfiguration[] CONFIGURATIONS = {
            new AudioRecorderConfiguration(1, 32 * 1024, 22050),
            new AudioRecorderConfiguration(1, 16 * 1024, 16000),
            new AudioRecorderConfiguration(1, 12 * 1024, 8000)
    };

    private static int configurationIndex = 0;

    public static boolean isStorageAvailable() {
        return FileUtil.getDirectory(FileUtil.FileType.Audio) != null;
    }

    /**
     * The first configuration when retry is false, otherwise the next untried one (the last one
     * again once all were tried).
     */
    public static synchronized AudioRecorderConfiguration getRecorderConfiguration(boolean retry) {
        if (!retry) {
            configurationIndex = 0;
        } else if (configurationIndex < CONFIGURATIONS.length - 1) {
            configurationIndex++;
        }
        return CONFIGURATIONS[configurationIndex];
    }

    public static synchronized boolean allConfigurationsTried() {
        return configurationIndex >= CONFIGURATIONS.length - 1;
    }

    /**
     * A new file for a recording; null when there is no audio storage.
     */
    public static File getOutputFile() {
        return createAudioFile("record_");
    }

    /**
     * A new, uniquely named file in the audio directory, its name starting with prefix (may be
     * null); null when there is no audio storage.
     */
    public static File createAudioFile(String prefix) {
        String name = (prefix == null ? "" : prefix) + System.currentTimeMillis() + "_"
                + fileSequence.getAndIncrement() + EXTENSION;
        return FileUtil.getFile(FileUtil.FileType.Audio, name);
    }

    /**
     * A new download target for a voice message of the given kind.
     */
    public static File getAudioFile(String kind) {
        return createAudioFile(kind + "_");
    }

    /**
     * False when there is no player or it is not in a state that can seek.
     */
    public static boolean seekTo(MediaPlayer mediaPlayer, int position) {
        if (mediaPlayer == null) {
            return false;
        }
        try {
            mediaPlayer.seekTo(position);
            return true;
        } catch (IllegalStateException e) {
            Log.warn(TAG, "seekTo in wrong state: " + e);
            return false;
        }
    }
}
