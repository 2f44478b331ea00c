/*
 * Shows one voice-message bubble in a chat room list and drives its playback, download and upload
 * display. Binding reads a per-room cache of duration and playback position, sizes the bubble
 * frame from the duration, then picks a State that sets the control icon and the progress ring.
 * The shared static player reports through playerListener, and transfers report through
 * downloadListener and the upload callbacks. The seek bar and the headset and proximity engines
 * feed back into the same cached position. Callbacks write the volatile transfer fields and post
 * view work through MainThreadHandler, because setState and the refresh methods assert the main
 * thread.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.MainThreadHandler;
import com.elvavo.elvavo.utils.MediaUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.audio.AudioSensorSensitivePlayer;
import com.elvavo.elvavo.utils.sensors.HeadsetPlugEngine;
import com.elvavo.elvavo.utils.sensors.ProximitySensorEngine;
import com.elvavo.elvavo.widget.WaveformSeekBar;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as its own upload listener, headset and proximity listener and long-click listener, so the
 * sensor engines can be pointed at this instance while it plays.
 */
public class ChatRoomAudioBubble extends ChatRoomBubble implements _ProgressListener,
        HeadsetPlugEngine.HeadsetStateListener, ProximitySensorEngine.StateListener, AbsRecyclerViewAdapter.OnItemLongClickListener {

    private static final String LOG_TAG = ChatRoomAudioBubble.class.getSimpleName();

    /**
     * One player shared by every audio bubble. isCurrentMessage(messageId) tells whether the
     * player holds this bubble's message, and the playback and seek code checks it before touching
     * the player.
     */
    public static final AudioSensorSensitivePlayer audioPlayer = AudioSensorSensitivePlayer.getInstance();

    public static final int[] bubbleLayouts = new int[] {
            R.layout.chat_room_bubble_audio_right,
            R.layout.chat_room_bubble_audio_left
    };

    /**
     * Keyed by room id, then by message id. Position and duration live here instead of in the view
     * holder, so they survive when a recycled bubble is bound to another message and later
     * rebound.
     */
    private static final Map<String, Map<String, AudioInfoHolder>> audioInfoCache = new HashMap<>();
    /**
     * Message id to a weak reference of the bubble's download listener. The entry does not keep
     * the listener alive; getProgressListener returns null once the reference is cleared.
     */
    private static final Map<String, WeakReference<ProgressListener>> progressListeners
            = new ConcurrentHashMap<>();

    /**
     * Empties the inner map for the given key but keeps the outer entry, so later lookups rebuild
     * holders with position 0.
     */
    public static void openUrl(String hash) {
        //Clear the cached audio info for the given key.
        final Map<String, AudioInfoHolder> holderMap = getHolderMap(hash);
        holderMap.clear();
    }

    /**
     * Creates and stores an empty insertion-ordered map the first time a key is seen, so callers
     * never receive null.
     */
    private static Map<String, AudioInfoHolder> getHolderMap(String hash) {
        Map<String, AudioInfoHolder> holderMap = audioInfoCache.get(hash);
        if (holderMap == null) {
            holderMap = new LinkedHashMap<>();
            audioInfoCache.put(hash, holderMap);
        }
        return holderMap;
    }

    public static ProgressListener getProgressListener(String messageId) {
        final WeakReference<ProgressListener> reference = progressListeners.get(messageId);
        return (reference == null) ? null : reference.get();
    }

    public static void removeProgressListener(String messageId) {
        progressListeners.remove(messageId);
    }

    /**
     * Drives the control icon and progress ring. It is null right after onBind until setState
     * assigns a value.
     */
    private enum State {
        UPLOADING,
        UPLOAD_FAILED,
        DOWNLOADING,
        SHOULD_BE_DOWNLOADED,
        READY
    }

    private View imageFrame;
    private TextView durationText;
    private ImageView controlButton;
    private CircularProgressView progressBar;
    private View progressButton;
    private WaveformSeekBar seekBar;

    /**
     * Volatile because the transfer callbacks write these fields directly, while the UI code reads
     * them in posted runnables.
     */
    private volatile boolean uploading;
    private volatile float uploadProgress = 0;
    private volatile long lastUploadUpdate = 0;

    private volatile boolean downloading;
    private volatile float downloadProgress = 0;
    private volatile long lastDownloadUpdate = 0;

    /**
     * Time of the last posted position refresh. Zero or less means the next progress event posts
     * at once.
     */
    private long lastPositionUpdate = 0;
    private State state = null;

    private int downloadIconRes;
    private int playIconRes;
    private int pauseIconRes;
    private int cancelIconRes;

    /**
     * Resource last set on controlButton, used to skip redundant setImageResource calls. -1 forces
     * the next call to apply.
     */
    private int currentIcon = -1;

    /**
     * Last duration used to size the frame. -1 means no sizing has been done, or the duration was
     * zero.
     */
    private float displayedDuration = -1;
    private ProximitySensorEngine proximitySensor = ProximitySensorEngine.getInstance();
    private HeadsetPlugEngine headsetPlug = HeadsetPlugEngine.getInstance();

    /**
     * Cached per-message playback data. Position and duration are in milliseconds, and position is
     * kept within 0..duration by updatePosition.
     */
    private static class AudioInfoHolder {
        private int position;
        private int duration;
        private boolean durationLoaded; //duration read from the player or the file
    }

    /**
     * Receives events from the shared player. Each handler posts its view updates through
     * MainThreadHandler rather than touching views in place.
     */
    private final AudioPlayerEventListener playerListener = new AudioPlayerEventListener() {
        @Override
        public void onPlaybackStarted() {
            // Resetting the throttle stamp lets the first progress event after a start refresh the
            // bar immediately.
            lastPositionUpdate = 0;
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatePlaybackPosition();
                    updateControlButton();
                }
            });
        }

        @Override
        public void onPlaybackPaused(final int position) {
            // Sensors are released on pause, so a headset or proximity change no longer reaches
            // this bubble until playback resumes.
            lastPositionUpdate = 0;
            toggleSensors(false);
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (audioPlayer.isCurrentMessage(messageId)) {
                        updateProgress(position);
                        updateControlButton();
                    }
                }
            });
        }

        @Override
        public void onPlaybackProgress(double timestamp) {
            // Refreshes at most once per 50 ms. With events every 10 ms, only about one in five
            // posts a runnable.
            if (audioPlayer.isCurrentMessage(messageId) && !audioPlayer.isPaused()) {
                long now = System.currentTimeMillis();
                if (lastPositionUpdate <= 0 || (now - lastPositionUpdate) >= 50) {
                    lastPositionUpdate = now;
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlaybackPosition();
                        }
                    });
                }
            }
        }

        @Override
        public void onPlaybackStopped(String path, final boolean completed, final int position) {
            lastPositionUpdate = 0;
            toggleSensors(false);
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A completed clip puts the bar back at 0, while a stopped one shows where it
                    // stopped.
                    if (!completed) {
                        updateProgress(position);
                    } else {
                        updateProgress(0);
                    }
                    // The cached position is then set to 0 in both cases, so the next play from
                    // this bubble starts at the beginning.
                    AudioInfoHolder info = hasStoragePermission();
                    if (null != info) {
                        info.position = 0;
                    }
                    callback.onAudioPlaybackStopped(messageId, completed);
                    updateControlButton();
                }
            });
        }
    };

    /**
     * Turns seek-bar drags, given as a fraction 0..1, into millisecond positions.
     */
    private class WaveformSeekBarDelegate implements WaveformSeekBar.WaveformSeekBarDelegate {

        public WaveformSeekBarDelegate() {
        }

        @Override
        public void onProgressChanged(float progress) {
            if (audioPlayer.isCurrentMessage(messageId)) {
                AudioInfoHolder info = hasStoragePermission();
                if (null != info && info.duration > 0) {
                    // Example: duration 20000 ms and progress 0.25 give newPosition 5000, which is
                    // sent straight to the player.
                    int newPosition = (int) (info.duration * progress);
                    audioPlayer.seekTo(newPosition);
                    return;
                }
            }

            // When this message is not loaded in the player, the chosen point is only stored, and
            // playLocalAudio later starts from it.
            AudioInfoHolder info = hasStoragePermission();
            if (null != info && info.duration > 0) {
                info.position = (int) (info.duration * progress);
            }
        }
    }

    /**
     * Download callbacks for this bubble's media. The field is a strong reference, which keeps the
     * weak entry in progressListeners valid while the bubble exists.
     */
    private final ProgressListener downloadListener = new ProgressListener() {

        @Override
        public void onTransferStarted(String messageId, long fileSize) {
            // Registers under the bubble's messageId, not the messageId parameter, which this
            // method never reads.
            progressListeners.put(ChatRoomAudioBubble.this.messageId,
                    new WeakReference<ProgressListener>(this));

            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloading = true;
                    downloadProgress = 0;
                    // -1 makes the first progress event pass the 300 ms throttle.
                    lastDownloadUpdate = -1;
                    setState(State.DOWNLOADING);
                }
            });
        }

        @Override
        public void onTransferProgress(long sent) {
            // Without embedded-file metadata there is no total size, so no percentage can be
            // computed.
            if (messageView.getEmbeddedFile() == null) return;
            long totalSize = messageView.getEmbeddedFile().size;
            // Clamping keeps the percentage at or below 100 when more bytes are reported than the
            // recorded size.
            if (sent > totalSize) {
                sent = totalSize;
            }

            final long now = System.currentTimeMillis();

            downloading = true;
            // Stored as a percentage. Example: 250 of 1000 bytes gives 25.0. The value is written
            // on every event, but the UI is refreshed only when the throttle allows.
            downloadProgress = ((float) sent / (float) totalSize) * 100.0f;
            // Posts at most once per 300 ms after the first event, so the last few percent may
            // show only when a later event passes the throttle or the transfer completes.
            if (lastDownloadUpdate <= 0 || (now - lastDownloadUpdate) > 300) {
                lastDownloadUpdate = now;
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setState(State.DOWNLOADING);
                        updateProgressIndicator();
                    }
                });
            }
        }

        @Override
        public void onTransferComplete(int httpStatus, String path, final String fileId, Map<String, String> headers) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloading = false;
                    downloadProgress = 100;
                    lastDownloadUpdate = -1;
                    setState(State.READY);
                }
            });
        }

        // A failed download goes back to SHOULD_BE_DOWNLOADED, so the button shows the download
        // icon again and a tap retries.
        @Override
        public void onTransferFailed(final int httpStatus, String messageId) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloading = false;
                    downloadProgress = 0;
                    lastDownloadUpdate = -1;
                    setState(State.SHOULD_BE_DOWNLOADED);
                }
            });
        }
    };

    /**
     * Looks up the child views once per holder and routes their clicks and long clicks to this
     * bubble.
     */
    ChatRoomAudioBubble(View bubbleView, MainActivity callback) {
        super(bubbleView, callback);

        imageFrame = itemView.findViewById(R.id.msg_image_frame);
        durationText = (TextView) itemView.findViewById(R.id.msg_body);
        controlButton = (ImageView) itemView.findViewById(R.id.media_control_button);
        progressBar = (CircularProgressView) itemView.findViewById(R.id.media_progress_bar);
        progressButton = itemView.findViewById(R.id.audio_progress_button);
        seekBar = (WaveformSeekBar) itemView.findViewById(R.id.audio_seek_bar);

        // A fresh delegate per holder; it reads messageId at call time, so it follows whichever
        // message is bound.
        seekBar.setDelegate(new WaveformSeekBarDelegate());

        durationText.setOnClickListener(this);
        imageFrame.setOnClickListener(this);

        // Long clicks on the progress button and the content layout end in onItemLongClick, which
        // forwards them to the image frame.
        progressButton.setOnLongClickListener(this);

        progressButton.setOnClickListener(this);

        View contentLayout = itemView.findViewById(R.id.content_layout);
        contentLayout.setOnClickListener(this);
        contentLayout.setOnLongClickListener(this);

        setItemLongClickListener(this);
    }

    @Override
    protected String getSenderName() {
        return activity.getString(R.string.reply_content_title_voice);
    }

    /**
     * Called for each (re)bind. It resets per-bind fields, restores player and sensor listeners
     * when this message is playing, resizes the frame, refreshes the position and then chooses the
     * initial State.
     */
    @Override
    protected void onBind(List<MessageHolder> metaData) {
        IM800Message.MessageDirection direction = message.getDirection();
        final boolean isPlaying = audioPlayer.isCurrentMessage(messageId);
        // Recycled holders may still hold another message's icon, so the cache of the shown icon
        // is cleared.
        currentIcon = -1;

        progressBar.setColor(activity.getResources().getColor(android.R.color.white));

        // Icons are picked per direction; for any other direction the values from the previous
        // bind remain.
        if (direction == IM800Message.MessageDirection.INCOMING) {
            downloadIconRes = R.drawable.bubble_audio_download_incoming;
            playIconRes = R.drawable.bubble_audio_play_incoming;
            pauseIconRes = R.drawable.bubble_audio_pause_incoming;
            cancelIconRes = R.drawable.bubble_audio_cancel_incoming;
        } else if (direction == IM800Message.MessageDirection.OUTGOING) {
            downloadIconRes = R.drawable.bubble_audio_download_outgoing;
            playIconRes = R.drawable.bubble_audio_play_outgoing;
            pauseIconRes = R.drawable.bubble_audio_pause_outgoing;
            cancelIconRes = R.drawable.bubble_audio_cancel_outgoing;
        }

        if (imageFrame != null) {
            imageFrame.setBackgroundResource(getBackgroundRes(metaData));
        }

        // A recycled bubble rebound to the playing message takes the player and sensors back, so
        // events reach the new view.
        if (isPlaying) {
            //Restore listener to audio player
            audioPlayer.setListener(playerListener);
            proximitySensor.setListener(this);
            headsetPlug.setListener(this);
        }

        // Transfer flags start cleared. Only callback.isDownloading below re-marks a running
        // download.
        uploading = false;
        uploadProgress = 0;
        lastUploadUpdate = -1;

        downloading = false;
        downloadProgress = 0;
        lastDownloadUpdate = 0;
        // Null state makes the first setState differ from it, so refreshView always runs once per
        // bind.
        state = null;

        // showAccountDialog loads the duration once, from the player or the file, and returns the
        // cached holder.
        final AudioInfoHolder audioInfo = showAccountDialog();
        // Resizing is skipped when the value matches the last one used.
        if (displayedDuration != audioInfo.duration) {
            final ViewGroup.MarginLayoutParams params
                    = (ViewGroup.MarginLayoutParams)imageFrame.getLayoutParams();
            final int MinWidth
                    = (int) activity.getResources().getDimension(R.dimen.chat_room_voice_bubble_min_width);

            // With no known duration the frame gets its minimum width.
            if (audioInfo.duration == 0) {
                params.width = MinWidth;
            } else {
                final int DefaultIconWidth
                        = (int) activity.getResources().getDimension(R.dimen.chatroom_icon_width);
                final int InternalPadding
                        = (int) activity.getResources().getDimension(R.dimen.chat_room_bubble_container_padding);
                // Padding on both sides of the bubble and its container, taken as four times the
                // internal padding.
                final int BubblePadding = InternalPadding * 4;

                //Get Screen size
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // The widest a bubble may be: screen width less the icon column and the padding.
                final int maxWidth = size.x - DefaultIconWidth - BubblePadding;
                // Clips of 7 s or more take the full width. Integer division: 6999 ms gives 6/7 =
                // 0, 7000 ms gives 1.
                if (audioInfo.duration / 1000 / 7 >= 1) {
                    params.width = maxWidth;
                } else {
                    // Width grows by one seventh of the free range per whole second. Example: 3500
                    // ms gives 3 s; with MinWidth 100 and maxWidth 800 the step is 100, so the
                    // width is 400.
                    final float timeEffect = (audioInfo.duration / 1000) % 7;
                    final int additionalWidth = (maxWidth - MinWidth) / 7;
                    params.width = (int) (MinWidth + (additionalWidth * timeEffect));
                }
            }

            imageFrame.setLayoutParams(params);
            imageFrame.invalidate();
            // Stored in whole seconds, or -1 for a zero duration.
            displayedDuration = (audioInfo.duration == 0) ? -1 : (audioInfo.duration / 1000);
        }

        updatePlaybackPosition();

        // Seeding with the message id hash gives the same bar pattern each time the same message
        // is bound.
        seekBar.setWaveform(generateWaveform(messageId.hashCode()));

        // A download already running for this message is reattached, so its progress again reaches
        // this view.
        if (callback.isDownloading(messageId)) {
            progressListeners.put(messageId, new WeakReference<>(downloadListener));
            downloading = true;
            downloadProgress = 0;
            setState(State.DOWNLOADING);
        } else if (callback.shouldAutoPlay(messageId) && !isInCallRestricted(true)) {
            final String path = messageView.getLocalFilePath();
            if (TextUtils.isEmpty(path)) {
                setState(State.SHOULD_BE_DOWNLOADED);
                requestDownload(false);
            } else {
                setState(State.READY);
                playLocalAudio(path);
            }
        } else if (TextUtils.isEmpty(messageView.getLocalFilePath())
                && message.getDirection() == IM800Message.MessageDirection.INCOMING
                && DataUsageSettingsUtils.shouldAutoDownload(activity, message.getContentType())) {
            // Incoming media with no local file is fetched when the data-usage settings allow it
            // for this content type.
            setState(State.SHOULD_BE_DOWNLOADED);
            requestDownload(false);
        } else {
            // Otherwise the state comes from direction, delivery status, transfer flags and
            // whether the file exists.
            setState(computeState());
        }
    }

    /**
     * Starts the file from the cached position and enables the sensors first, so a headset unplug
     * or proximity change during startup is handled.
     */
    private void playLocalAudio(final String path) {
        showAccountDialog();
        // The position may have been set by a seek while idle, in which case playback resumes
        // there.
        final int position = hasStoragePermission().position;
        updateProgress(position);

        toggleSensors(true);
        boolean playing = audioPlayer.play(path, messageId, playerListener, position);
        Log.debug(LOG_TAG, "Audio is started from local, messageId = " + messageId + " time = " + position);

        // When the player refuses the file, a toast is shown and the sensors are released again.
        if (!playing) {
            Toast.makeText(activity, R.string.AUDIO_FILE_MISSING, Toast.LENGTH_LONG).show();
            toggleSensors(false);
        }
    }

    /**
     * Outside selection mode, a tap on the progress button controls playback; every other tap
     * follows the base bubble handling.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (!callback.isSelectionMode() && v.getId() == R.id.audio_progress_button) {
            handlePlayButtonClick();
        } else {
            super.onItemClick(v, position);
        }
    }

    /**
     * Long clicks from the base class are tied to the image frame.
     */
    @Override
    protected int getLongClickViewId() {
        return R.id.msg_image_frame;
    }

    /**
     * Returning true consumes the event after forwarding it to the frame.
     */
    @Override
    public boolean onItemLongClick(View v, int position) {
        //Forward the long click to the image frame
        imageFrame.performLongClick();
        return true;
    }

    @Override
    public void onHeadsetStateChanged(HeadsetPlugEngine.Headset headset, boolean connected) {
        //Pause playback when the headset is unplugged
        rewindPlayback(0, connected);
    }

    /**
     * Near reports true and so does not pause; a far reading rewinds 1 s and pauses, unless the
     * device is marked as lacking the sensor.
     */
    @Override
    public void onProximityChanged(boolean nearEnough) {
        if (!DeviceInfoUtil.isProximitySensorUnsupported()) {
            rewindPlayback(1000, nearEnough);
        }
    }

    /**
     * Returns the cached holder for this message, creating it on first use. The embedded file's
     * duration, in seconds, is converted to milliseconds, for example 4.5 to 4500. durationLoaded
     * stays false until a real reading is taken.
     */
    private AudioInfoHolder hasStoragePermission() {
        Map<String, AudioInfoHolder> holderMap = getHolderMap(message.getRoomId());
        AudioInfoHolder info = holderMap.get(messageId);
        if (info == null) {
            MessageElementFactory.EmbeddedFile ef = messageView.getEmbeddedFile();
            float duration = 0.0f;
            if (ef != null) {
                duration = (ef.duration * 1000.0f);
            }
            info = new AudioInfoHolder();
            info.duration = (int) duration;
            info.position = 0;
            info.durationLoaded = false;
            holderMap.put(messageId, info);
        }
        return info;
    }

    /**
     * Changes the image only when the resource differs from the one last set.
     */
    public void showControlIcon(int res) {
        if (currentIcon != res) {
            controlButton.setImageResource(res);
            currentIcon = res;
        }
    }

    /**
     * Fills in the cached duration once. If the player holds this message, its duration and
     * position are used. Otherwise the local file's metadata duration in milliseconds is read.
     */
    private AudioInfoHolder showAccountDialog() {
        AudioInfoHolder info = hasStoragePermission();
        // durationLoaded makes this a one-time read; a failed or zero reading leaves it false, so
        // the next bind tries again.
        if (!info.durationLoaded) {
            if (audioPlayer.isCurrentMessage(messageId)) {
                info.duration = audioPlayer.getDuration();
                info.position = audioPlayer.getCurrentPosition();
                info.durationLoaded = true;
            } else {
                MessageElementFactory.EmbeddedFile ef = messageView.getEmbeddedFile();
                float duration = 0.0f;
                if (ef != null) {
                    duration = (ef.duration * 1000.0f);
                }

                // Without a local file the duration stays at the embedded-file value.
                String filepath = messageView.getLocalFilePath();
                if (FileUtil.fileExists(filepath)) {
                    MediaMetadataRetriever mmr = null;
                    try {
                        mmr = MediaUtils.getMetadataRetriever(filepath);
                        int stringDuration = Integer.parseInt(
                                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        // A zero or negative reading is ignored, keeping the embedded value.
                        if (stringDuration > 0) {
                            info.duration = stringDuration;
                            info.durationLoaded = true;
                        }
                    } catch (Exception ex) {
                        // A parse or retriever failure falls back to the embedded duration.
                        info.duration = (int) duration;
                        info.durationLoaded = false;
                    }

                    // The retriever is released whether or not the read succeeded.
                    if (mmr != null) {
                        mmr.release();
                    }
                }
            }
        }
        return info;
    }

    /**
     * Uses the live player position for the current message; -1 tells updatePosition to reuse the
     * cached one.
     */
    private void updatePlaybackPosition() {
        if (audioPlayer.isCurrentMessage(messageId)) {
            updateProgress(audioPlayer.getCurrentPosition());
        } else {
            updateProgress(-1);
        }
    }

    private void updateProgress(int position) {
        updatePosition(position, true, true);
    }

    /**
     * Clamps the position to 0..duration and stores it. It then optionally updates the seek bar,
     * and the time label.
     */
    private void updatePosition(int position, boolean updateSeekBar, boolean updateTimeInt) {
        AudioInfoHolder info = hasStoragePermission();
        // -1 means keep the stored position.
        if (position == -1) {
            position = info.position;
        }

        if (position < 0) {
            position = 0;
        } else if (position > info.duration) {
            position = info.duration;
        }

        info.position = position;

        if (updateSeekBar) {
            float progress = 0;
            // The bar shows progress only for the message loaded in the player; other bubbles show
            // an empty bar.
            if (audioPlayer.isCurrentMessage(messageId)) {
                progress = (float) info.position / (float) info.duration;
            }
            if (seekBar.getProgress() != progress) {
                seekBar.setProgress(progress);
            }
        }

        // The label shows elapsed time while this message is loaded and the total length
        // otherwise.
        if (updateTimeInt) {
            int seconds = 0;
            if (audioPlayer.isCurrentMessage(messageId)) {
                seconds = (position) / 1000;
            } else {
                seconds = (info.duration) / 1000;
            }
            // Minutes and seconds with two digits each. Example: 65000 ms gives 65 s, shown as
            // 01:05.
            durationText.setText(String.format("%02d:%02d", (seconds / 60), (seconds % 60)));
        }
    }

    /**
     * Progress is in percent, as produced by the transfer callbacks.
     */
    private void setProgressIndicator(float progress, boolean indeterminate, boolean visible) {
        progressBar.setProgress(progress);
        // Mode is changed only on a real switch.
        if (progressBar.isIndeterminate() != indeterminate) {
            progressBar.setIndeterminate(indeterminate);
            if (indeterminate) {
                progressBar.c();
            }
        }
        // INVISIBLE rather than GONE keeps the ring's space in the layout.
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs for upload events of this bubble's message only when the message is media and the
     * upload path equals its local file.
     */
    @Override
    public void onUploadStarted(UploadItem item, long fileSize) {
        final String localMediaPath = messageView.getLocalFilePath();
        final String uploadPath = item.getFilePath();

        // Any other upload leaves this bubble untouched.
        if (!messageView.isMediaMessage() || uploadPath == null || !uploadPath.equals(localMediaPath)) {
            return;
        }

        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                uploading = true;
                uploadProgress = 0;
                lastUploadUpdate = -1;
                setState(State.UPLOADING);
            }
        });
    }

    /**
     * Same clamping, percentage and 300 ms throttle as the download progress handler.
     */
    @Override
    public void onUploadProgress(long sent) {
        if (messageView.getEmbeddedFile() == null) return;
        long totalSize = messageView.getEmbeddedFile().size;
        if (sent > totalSize) {
            sent = totalSize;
        }

        final long now = System.currentTimeMillis();

        uploading = true;
        uploadProgress = ((float) sent / (float) totalSize) * 100.0f;
        if (lastUploadUpdate <= 0 || (now - lastUploadUpdate) > 300) {
            lastUploadUpdate = now;
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(State.UPLOADING);
                    updateProgressIndicator();
                }
            });
        }
    }

    /**
     * A finished upload makes the bubble ready to play.
     */
    @Override
    public void onUploadComplete(int httpStatus, String path, UploadItem item, Map<String, String> headers) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                uploading = false;
                uploadProgress = 100;
                lastUploadUpdate = -1;
                setState(State.READY);
            }
        });
    }

    /**
     * UPLOAD_FAILED keeps the cancel icon and an indeterminate ring until the upload is cancelled.
     */
    @Override
    public void onUploadFailed(int httpStatus, UploadItem item) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                uploading = false;
                uploadProgress = 0;
                lastUploadUpdate = -1;
                setState(State.UPLOAD_FAILED);
            }
        });
    }

    /**
     * Acts on the current State: cancels a running transfer, starts a download, or toggles
     * playback.
     */
    private void handlePlayButtonClick() {
        MainThreadHandler.assertMainThread();

        // Nothing happens while isInCallRestricted(true) reports a restriction.
        if (isInCallRestricted(true))
            return;

        State uiState = state;
        boolean isPlayerRunning = audioPlayer.isCurrentMessage(messageId);

        Log.debug(LOG_TAG, "handlePlayButtonClicked  state: " + uiState);

        switch (uiState) {
            case DOWNLOADING:
                callback.cancelDownload(messageId);
                break;

            case UPLOADING:
            case UPLOAD_FAILED:
                callback.cancelUpload(messageId);
                break;

            case SHOULD_BE_DOWNLOADED:
                requestDownload(true);
                break;

            default:
                // A message already in the player toggles between pause and resume; sensors are
                // re-enabled on resume because a pause released them.
                if (isPlayerRunning) {
                    if (audioPlayer.isPaused()) {
                        toggleSensors(true);
                        audioPlayer.resume();
                    } else {
                        audioPlayer.pause();
                    }
                } else {
                    final String localPath = messageView.getLocalFilePath();
                    // A new play starts only when the local file exists, after notifying
                    // callback.onAudioPlay.
                    if (FileUtil.fileExists(localPath)) {
                        callback.onAudioPlay(messageView);
                        playLocalAudio(localPath);
                    }
                }
                // Refreshes the icon and ring right away instead of waiting for player events.
                refreshView();
                break;
        }
    }

    /**
     * Starts a download only when checkNetwork passes and no local file exists. preferDownload is
     * handed on to callback.downloadMedia.
     */
    private void requestDownload(boolean preferDownload) {
        if (checkNetwork() && !FileUtil.fileExists(messageView.getLocalFilePath())) {
            downloading = true;
            downloadProgress = 0;
            callback.downloadMedia(messageView, downloadListener, preferDownload);
        }
    }

    /**
     * Redraws the control icon, progress ring and status icon from the current fields; main thread
     * only.
     */
    private void refreshView() {
        MainThreadHandler.assertMainThread();

        updateControlButton();
        updateProgressIndicator();
        updateStatusIcon();
    }

    /**
     * Cancel icon during transfers, download icon when the file is missing, and otherwise play or
     * pause, which also hides the ring.
     */
    private void updateControlButton() {

        MainThreadHandler.assertMainThread();

        State uiState = state;

        boolean isPlayerRunning = audioPlayer.isCurrentMessage(messageId);
        boolean isPlaying = isPlayerRunning && !audioPlayer.isPaused();

        switch (uiState) {
            case DOWNLOADING:
                showControlIcon(cancelIconRes);
                break;

            case UPLOADING:
            case UPLOAD_FAILED:
                showControlIcon(cancelIconRes);
                break;

            // Both directions use the same download icon, picked per direction in onBind.
            case SHOULD_BE_DOWNLOADED:
                IM800Message.MessageDirection direction = message.getDirection();
                if (IM800Message.MessageDirection.INCOMING == direction) {
                    showControlIcon(downloadIconRes);
                } else if (IM800Message.MessageDirection.OUTGOING == direction) {
                    showControlIcon(downloadIconRes);
                }
                break;

            // READY, and any unmatched state, shows pause only while the player is running this
            // message unpaused.
            default:
                if (isPlaying) {
                    showControlIcon(pauseIconRes);
                    setProgressIndicator(0, false, false);
                } else {
                    showControlIcon(playIconRes);
                    setProgressIndicator(0, false, false);
                }
                break;
        }
    }

    /**
     * Passing true makes this bubble the single listener of both engines; false detaches them.
     */
    private void toggleSensors(boolean isPlaying) {
        proximitySensor.setListener(isPlaying ? this : null);
        headsetPlug.setListener(isPlaying ? this : null);
    }

    /**
     * Acts only when the signal is false and this message is playing. Example: a far proximity
     * reading at 12000 ms seeks to 11000 and pauses; headset unplug uses 0, so it pauses in place.
     */
    private void rewindPlayback(int backwardMillis, boolean connected) {
        if (!connected && audioPlayer.isPlaying() && audioPlayer.isCurrentMessage(messageId)) {
            audioPlayer.seekTo(audioPlayer.getCurrentPosition() - backwardMillis);
            audioPlayer.pause();
        }
    }

    /**
     * Ring for the current state: determinate percentage during transfers, indeterminate at
     * exactly 0 percent or after an upload failure, and hidden otherwise.
     */
    private void updateProgressIndicator() {
        MainThreadHandler.assertMainThread();

        if (State.DOWNLOADING == state) {
            setProgressIndicator(downloadProgress, 0 == downloadProgress, true);
        } else if (State.UPLOADING == state) {
            setProgressIndicator(uploadProgress, 0 == uploadProgress, true);
        } else if (State.UPLOAD_FAILED == state) {
            setProgressIndicator(0, true, true);
        } else {
            setProgressIndicator(0, false, false);
        }
    }

    /**
     * Outgoing messages show a delivery status; incoming ones clear any drawable left on timeText
     * by a previous bind.
     */
    private void updateStatusIcon() {
        MainThreadHandler.assertMainThread();

        IM800Message.MessageDirection direction = message.getDirection();
        if (IM800Message.MessageDirection.OUTGOING == direction) {
            updateOutgoingStatus();
        } else {
            timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Redraws only on an actual change, so repeated progress posts with the same state only update
     * the ring.
     */
    private void setState(State value) {
        MainThreadHandler.assertMainThread();

        if (state != value) {
            state = value;
            refreshView();
        }
    }

    /**
     * Incoming: DOWNLOADING if a download is running, SHOULD_BE_DOWNLOADED if the file is missing,
     * else READY. Outgoing checks delivery first: delivering or uploading gives UPLOADING, and
     * delivery failure gives UPLOAD_FAILED. It then applies the incoming rules.
     */
    private State computeState() {
        // Assume ready by default
        State result = State.READY;
        IM800Message.MessageDirection direction = message.getDirection();
        IM800Message.MessageStatus status = message.getStatus();

        if (IM800Message.MessageDirection.INCOMING == direction) {
            if (downloading) {
                result = State.DOWNLOADING;
            } else if (!FileUtil.fileExists(messageView.getLocalFilePath())) {
                result = State.SHOULD_BE_DOWNLOADED;
            } else {
                result = State.READY;
            }
        } else if (IM800Message.MessageDirection.OUTGOING == direction) {
            // Delivery status outranks the transfer flags, so a delivering message shows UPLOADING
            // even when the uploading flag is false.
            if (IM800Message.MessageStatus.OUTGOING_DELIVERING == status || uploading) {
                result = State.UPLOADING;
            } else if (IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED == status) {
                result = State.UPLOAD_FAILED;
            } else if (downloading) {
                result = State.DOWNLOADING;
            } else if (!FileUtil.fileExists(messageView.getLocalFilePath())) {
                result = State.SHOULD_BE_DOWNLOADED;
            } else {
                result = State.READY;
            }
        }

        return result;
    }

    // Placeholder waveform generated from a seed
    private static byte[] generateWaveform(long seedValue) {
        // Seeded Random gives the same 100 bytes for the same seed, so a message's bar looks the
        // same on every bind.
        Random random = new Random(seedValue);
        byte[] waveform = new byte[100];
        random.nextBytes(waveform);
        return waveform;
    }
}
