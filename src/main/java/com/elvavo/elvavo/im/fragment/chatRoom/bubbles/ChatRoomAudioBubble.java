/*
 * Drives a chat-room bubble for a voice message: a play, download or cancel control, a progress
 * ring, a waveform seek bar and a duration label. bindMessage resets the per-row fields and picks
 * a State, and setState stores it and redraws through refreshBubble. Upload callbacks (this
 * class's _ProgressListener methods) and download callbacks (the inner progressListener) write
 * volatile fields and post setState or updateProgress to the main thread, where every UI method
 * asserts it runs. The static progressListeners map, keyed by message id, lets a rebound bubble
 * see that a download for its message is still registered. Playback goes through playerDelegate,
 * which is bound to the message id in bindMessage and unbound in onRecycle.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMediaInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper;
import com.elvavo.elvavo.mediaplayer.MediaPlayerListenBubbleDelegate;
import com.elvavo.elvavo.mediaplayer.MediaPlayerProgressAnimator;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.MainThreadHandler;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.widget.WaveformSeekBar;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class ChatRoomAudioBubble extends ChatRoomBubble implements _ProgressListener, AbsRecyclerViewAdapter.OnItemLongClickListener {
    private static final String TAG = ChatRoomAudioBubble.class.getSimpleName();

    /**
     * Chosen by bindMessage and computeState, and changed by the transfer callbacks; it selects
     * the control icon in updateIcon and the ring mode in updateProgress. READY means the audio
     * can be played.
     */
    enum State {
        UPLOADING,
        UPLOAD_FAILED,
        DOWNLOADING,
        SHOULD_BE_DOWNLOADED,
        READY
    }

    public static final int[] layoutIds = new int[]{
            R.layout.chat_room_bubble_audio_right,
            R.layout.chat_room_bubble_audio_left
    };


    /**
     * Indexed by message.direction.ordinal(), so the entries must follow the order of the
     * MessageDirection constants; the same holds for the pause, download and cancel arrays below.
     */
    static final int[] playIcons = new int[]{
            R.drawable.bubble_audio_play_outgoing,
            R.drawable.bubble_audio_play_incoming
    };

    static final int[] pauseIcons = new int[]{
            R.drawable.bubble_audio_pause_outgoing,
            R.drawable.bubble_audio_pause_incoming
    };

    private static final int[] downloadIcons = new int[]{
            R.drawable.bubble_audio_download_outgoing,
            R.drawable.bubble_audio_download_incoming
    };

    private static final int[] cancelIcons = new int[]{
            R.drawable.bubble_audio_cancel_outgoing,
            R.drawable.bubble_audio_cancel_incoming
    };

    private View imageFrame;

    TextView durationText;
    private ImageView controlButton;
    private CircularProgressView progressBar;
    private View progressButton;
    WaveformSeekBar seekBar;

    MediaPlayerListenBubbleDelegate playerDelegate;

    /**
     * The upload and download fields are volatile because transfer callbacks may write them off
     * the main thread, while the UI code reads them on it.
     */
    private volatile boolean uploadInProgress;
    private volatile float uploadProgress = 0.0f;
    /**
     * Time in milliseconds of the last posted progress refresh; a value of zero or less makes the
     * next progress callback refresh at once.
     */
    volatile long lastUploadUpdate = 0;

    volatile boolean downloading;

    volatile float downloadProgress = 0;
    volatile long lastDownloadUpdate = 0;

    /**
     * Reset to null on every bind, so the first setState afterwards always differs and always
     * redraws.
     */
    private State state = null;

    /**
     * Maps a message id to a weak reference to its download listener, so the listener can be
     * collected along with its bubble; an entry still counts as a running download in bindMessage
     * even after its referent is gone.
     */
    static final Map<String, WeakReference<ProgressListener>> progressListeners = new ConcurrentHashMap<>();

    /**
     * Last drawable set on controlButton; -1 forces the next setIconResource call to load its
     * image.
     */
    private int iconResource = -1;
    private float lastDuration = -1;

    ChatRoomAudioBubble(View view, Context context) {
        super(view, context);

        imageFrame = view.findViewById(R.id.msg_image_frame);
        durationText = (TextView) view.findViewById(R.id.msg_body);
        controlButton = (ImageView) view.findViewById(R.id.media_control_button);
        progressBar = (CircularProgressView) view.findViewById(R.id.media_progress_bar);
        progressButton = view.findViewById(R.id.audio_progress_button);
        seekBar = (WaveformSeekBar) view.findViewById(R.id.audio_seek_bar);

        // The seek bar reports a fraction from 0 to 1, and a seek happens only during playback;
        // for example, 0.25 of 8000 ms seeks to 2000 ms.
        seekBar.setDelegate(new WaveformSeekBar.WaveformSeekBarDelegate() {
            @Override
            public void onProgressChanged(float progress) {
                float duration = getDurationMillis();

                if (playerDelegate.isPlayingMedia() && duration > 0) {
                    playerDelegate.seekTo((int) (duration * progress));
                }
            }
        });

        durationText.setOnClickListener(this);
        imageFrame.setOnClickListener(this);
        progressButton.setOnLongClickListener(this);
        progressButton.setOnClickListener(this);

        final View contentLayout = view.findViewById(R.id.content_layout);
        contentLayout.setOnClickListener(this);
        contentLayout.setOnLongClickListener(this);

        setOnItemLongClickListener(this);

        // The context is cast to MediaPlayerCallback, so a context that does not implement it
        // throws ClassCastException here.
        playerDelegate = new MediaPlayerListenBubbleDelegate((MediaPlayerHelper.MediaPlayerCallback) context,
                1,
                new MediaPlayerProgressAnimator.IProgressUpdateListener() {
                    @Override
                    public float getStartProgress() {
                        // The animator starts from the played fraction; for example, position 3000
                        // of 12000 ms starts at 0.25.
                        return (float) playerDelegate.getCurrentPosition() / playerDelegate.getDuration();
                    }

                    @Override
                    public void onProgressUpdate(float progress) {
                        if (seekBar.getProgress() != progress) {
                            seekBar.setProgress(progress);

                            // The label shows elapsed time, not remaining time; for example, 0.5
                            // of a 65000 ms clip gives 32 seconds, shown as "00:32".
                            int seconds = (int) (progress * playerDelegate.getDuration() / 1000);
                            durationText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                        }
                    }

                    @Override
                    public int getDuration() {
                        // Remaining playback time in milliseconds, clamped so that a position past
                        // the end yields 0 rather than a negative value.
                        int duration = playerDelegate.getDuration() - playerDelegate.getCurrentPosition();
                        return duration < 0 ? 0 : duration;
                    }

                    @Override
                    public float onFailure(){
                        return 1.f;
                    }
                }, new MediaPlayerListenBubbleDelegate.IPlaybackStateChanged() {
            @Override
            public void onPlaying() {
                Log.debug("onPlay " + message.messageId);
                setIconResource(pauseIcons[message.direction.ordinal()]);
            }

            @Override
            public void onPaused() {
                Log.debug("onPause " + message.messageId);
                setIconResource(playIcons[message.direction.ordinal()]);
                // Restores the total-duration label and resets the seek bar, but only once the
                // player is no longer playing.
                if (!playerDelegate.isPlaying()) {
                    updateTimeText();
                }
            }
        });
    }

    /**
     * Returns null when there is no entry for the id or its listener has been collected.
     */
    public static ProgressListener getProgressListener(String messageId) {
        WeakReference<ProgressListener> reference = progressListeners.get(messageId);
        return reference == null ? null : reference.get();
    }

    public static void removeProgressListener(String messageId) {
        progressListeners.remove(messageId);
    }

    /**
     * Seeding Random with the message id's hash gives each message the same 100-byte waveform on
     * every bind.
     */
    private static byte[] createWaveform(long hash) {
        Random r = new Random(hash);
        byte[] waveform = new byte[100];
        r.nextBytes(waveform);

        return waveform;
    }

    @Override
    public boolean onItemLongClick(View view, int location) {
        // A long click on the row is forwarded to the bubble frame, so both follow the frame's
        // long-click handling.
        imageFrame.performLongClick();
        return true;
    }

    final float getDurationMillis() {
        // The media info holds the duration in seconds; this turns it into milliseconds, and
        // yields 0 when the message has no media content.
        return message.hasMediaContent() ? message.getMediaInfo().duration * 1000.0f : 0;
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        iconResource = -1;

        progressBar.setColor(context.getResources().getColor(android.R.color.white));

        if (this.imageFrame != null) {
            this.imageFrame.setBackgroundResource(getBubbleBackground());
        }

        uploadInProgress = false;
        uploadProgress = 0;
        lastUploadUpdate = -1;

        // A download counts as running if the map still holds this id, which is set before
        // sendFile in startDownload.
        downloading = progressListeners.containsKey(message.messageId);
        downloadProgress = 0;
        lastDownloadUpdate = 0;
        state = null;

        // The width and waveform are rebuilt before the state, so the redraw triggered by setState
        // sees the layout for this message.
        updateBubbleWidth();
        seekBar.setWaveform(createWaveform(this.message.messageId.hashCode()));
        playerDelegate.bind(message.messageId);

        updateTimeText();

        // Branch order matters: a registered download wins, then a known local path, then
        // auto-download of incoming files that the data-usage settings allow, and otherwise
        // computeState decides.
        if (downloading) {
            downloading = true;
            downloadProgress = 0;
            setState(State.DOWNLOADING);
        } else if (!TextUtils.isEmpty(message.getMediaInfo().localPath)) {
            // Media path is known, derive the state from the message.
            setState(computeState());
        } else if ((message.direction == IM800Message.MessageDirection.INCOMING) &&
                DataUsageSettingsUtils.isFileAllowed(context, message.getMediaInfo().fileName)) {
            // If first time download, check state for download/auto download
            setState(State.SHOULD_BE_DOWNLOADED);
            // Passes false so an automatic download does not ask about large files, unlike a tap
            // in handlePlayButtonClicked.
            startDownload(false);
        } else {
            setState(computeState());
        }
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        // Detaches the player delegate so playback callbacks no longer update this recycled view.
        playerDelegate.unbind();
    }

    /**
     * The width grows linearly from the minimum width to the maximum over the first 7 seconds; for
     * example, with min 100 px, max 800 px and 3.5 s, it is 100 + 700/7 * 3.5 = 450 px.
     */
    private void updateBubbleWidth() {
        float duration = getDurationMillis();

        // The layout is recalculated only when the duration differs from the stored lastDuration,
        // which avoids a relayout on each bind.
        if (lastDuration != duration) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageFrame.getLayoutParams();
            final int minBubbleWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_room_voice_bubble_min_width);

            if (duration == 0) {
                params.width = minBubbleWidth;
            } else {
                final int iconWidth = context.getResources().getDimensionPixelSize(R.dimen.chatroom_icon_width);
                final int extraSpacing = context.getResources().getDimensionPixelSize(R.dimen.chat_room_bubble_container_padding) * 4;

                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point displaySize = new Point();
                display.getSize(displaySize);
                // The maximum is the screen width minus the avatar icon width and four container
                // paddings.
                int maxBubbleWidth = displaySize.x - iconWidth - extraSpacing;
                // the bubble grows with the duration until 7 seconds are reached
                float durationInSecond = duration / 1000;
                float durationSteps = 7;

                // Any clip of 7 seconds or longer makes the quotient at least 1 and takes the full
                // width.
                if ((int) (durationInSecond / durationSteps) >= 1) {
                    // set to max
                    params.width = maxBubbleWidth;
                } else {
                    params.width = (int) (minBubbleWidth + (maxBubbleWidth - minBubbleWidth) / 7 * (durationInSecond % durationSteps));
                }
            }

            imageFrame.setLayoutParams(params);
            imageFrame.invalidate();

            lastDuration = (duration == 0) ? -1 : duration / 1000;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the progress button toggles playback or transfers; clicks on other views fall
        // through to the base bubble handler.
        if (v.getId() == R.id.audio_progress_button) {
            handlePlayButtonClicked();
        } else {
            super.onClick(v);
        }
    }

    public void setIconResource(int resId) {
        // Skips reloading the drawable when it is already shown, which matters because progress
        // posts call refreshBubble often.
        if (iconResource != resId) {
            controlButton.setImageResource(resId);
            this.iconResource = resId;
        }
    }

    final void updateTimeText() {
        // The milliseconds are cast to int before the division, so fractions of a second are
        // dropped; for example, 125000 ms becomes "02:05".
        int totalSeconds = (int) getDurationMillis() / 1000;

        seekBar.setProgress(0);
        durationText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
    }

    private void updateProgressView(float progress, boolean indeterminate, boolean visible) {
        progressBar.setProgress(progress);

        // The animation starts only when switching into indeterminate mode, so repeated calls do
        // not restart it; INVISIBLE keeps the ring's layout space.
        if (progressBar.isIndeterminate() != indeterminate) {
            progressBar.setIndeterminate(indeterminate);

            if (indeterminate) {
                progressBar.startAnimation();
            }
        }
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    // Upload
    @Override
    public void onStart(UploadItem uploadItem, long length) {
        // Only an upload whose path equals this message's local path is treated as its own upload.
        String filename = message.getMediaInfo().localPath;
        String key = uploadItem.getPath();

        if (key != null && key.equals(filename)) {
            MainThreadHandler.post(() -> {
                uploadInProgress = true;
                uploadProgress = 0;
                lastUploadUpdate = -1;
                setState(State.UPLOADING);
            });
        }
    }

    /**
     * The percentage is bytes sent over the file size times 100; for example, 512000 of 2048000
     * bytes gives 25.
     */
    @Override
    public void onProgress(long bytesTransmitted) {
        RoomMediaInfo info = message.getMediaInfo();

        if (!TextUtils.isEmpty(info.localPath)) {

            long transmitted = bytesTransmitted;
            long mediaSize = info.fileSize;

            // Clamping to the file size keeps the percentage at or below 100.
            if (bytesTransmitted >= mediaSize) {
                transmitted = mediaSize;
            }

            long currentTime = System.currentTimeMillis();
            uploadInProgress = true;
            uploadProgress = ((float) transmitted) / ((float) mediaSize) * 100;
            // The progress value is always stored, but the UI post is throttled, so bursts of
            // callbacks cause few redraws.
            if (lastUploadUpdate <= 0 || (currentTime - lastUploadUpdate) > 300) {
                // Refresh the UI at most every 300 ms
                lastUploadUpdate = currentTime;

                MainThreadHandler.post(() -> {
                    setState(State.UPLOADING);
                    updateProgress();
                });
            }
        }
    }

    @Override
    public void onComplete(int statusCode, String statusMessage, UploadItem uploadItem, Map<String, String> headers) {
        // The status code is not checked; any completion marks the bubble READY.
        MainThreadHandler.post(() -> {
            uploadInProgress = false;
            uploadProgress = 100;
            lastUploadUpdate = -1;

            setState(State.READY);
        });
    }

    @Override
    public void onError(int statusCode, UploadItem uploadItem) {
        MainThreadHandler.post(() -> {
            uploadInProgress = false;
            uploadProgress = 0;
            lastUploadUpdate = -1;
            setState(State.UPLOAD_FAILED);
        });
    }

    // Buttons
    private void handlePlayButtonClicked() {
        MainThreadHandler.assertMainThread();

        // When isInCallRestricted returns true the tap is ignored and the state is left as it is.
        if (isInCallRestricted(true)) return;

        final State clickState = state;
        Log.debug(TAG, "handlePlayButtonClicked  state: " + clickState);

        // READY plays or pauses through the event listener and redraws, DOWNLOADING cancels,
        // UPLOADING resends, UPLOAD_FAILED does nothing, and SHOULD_BE_DOWNLOADED starts a
        // download that may ask about large files.
        switch (clickState) {
            case READY:
                // Play/Pause
                eventListener.playVoiceFile(message.roomId, message.messageId);
                refreshBubble();
                break;
            case DOWNLOADING:
                eventListener.cancelDownload(message.messageId);
                break;
            case UPLOAD_FAILED:
                break;
            case UPLOADING:
                // Cancel Upload
                eventListener.resendMessage(message);
                break;
            case SHOULD_BE_DOWNLOADED:
                startDownload(true);
                break;
        }
    }

    private void startDownload(boolean promptForLargeFile) {
        // Nothing happens when the network check fails or the file already exists locally.
        // Otherwise the listener is registered in the static map before sendFile, so a rebind
        // during the transfer still shows DOWNLOADING.
        if (checkNetwork() && !FileUtil.isExistingFile(message.getMediaInfo().localPath)) {
            downloading = true;
            downloadProgress = 0;
            progressListeners.put(message.messageId, new WeakReference<>(progressListener));
            eventListener.sendFile(message, progressListener, promptForLargeFile);
        }
    }

    /**
     * Download callbacks for this bubble's message. They work like the upload callbacks above, but
     * move to SHOULD_BE_DOWNLOADED on error so the download icon is offered again.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onStart(String path, long length) {
            // Registers itself again on start, so the map points to the listener that is actually
            // running.
            progressListeners.put(message.messageId, new WeakReference<>(this));

            MainThreadHandler.post(() -> {
                downloading = true;
                downloadProgress = 0;
                lastDownloadUpdate = -1;
                setState(State.DOWNLOADING);
            });
        }

        @Override
        public void onProgress(long bytesTransmitted) {
            RoomMediaInfo info = message.getMediaInfo();

            if (!TextUtils.isEmpty(info.localPath)) {

                long transmitted = bytesTransmitted;
                long mediaSize = info.fileSize;

                if (bytesTransmitted > mediaSize) {
                    transmitted = mediaSize;
                }

                long currentTime = System.currentTimeMillis();
                downloading = true;
                downloadProgress = ((float) transmitted) / ((float) mediaSize) * 100;
                // Uses the same 300 ms throttle as uploads, through its own timestamp.
                if (lastDownloadUpdate <= 0 || (currentTime - lastDownloadUpdate) > 300) {
                    // Refresh the UI at most every 300 ms
                    lastDownloadUpdate = currentTime;

                    MainThreadHandler.post(() -> {
                        setState(State.DOWNLOADING);
                        updateProgress();
                    });
                }
            }
        }

        @Override
        public void onComplete(int statusCode, String statusMessage, String path, Map<String, String> headers) {
            MainThreadHandler.post(() -> {
                downloading = false;
                downloadProgress = 100;
                lastDownloadUpdate = -1;

                setState(State.READY);
            });
        }

        @Override
        public void onError(int statusCode, String statusMessage) {
            // On failure the state returns to SHOULD_BE_DOWNLOADED and a file-download failure
            // event is logged to analytics.
            MainThreadHandler.post(() -> {
                downloading = false;
                downloadProgress = 0;
                lastDownloadUpdate = -1;
                setState(State.SHOULD_BE_DOWNLOADED);
                Analytics.logEvent(EventCategories.FileSharing.Single.fileDownloadFailure);
            });
        }
    };

    // Bubble UI update
    private void refreshBubble() {
        // The icon, progress ring, status drawable and time label are redrawn in that order;
        // updateTimeText also puts the seek bar back to zero.
        MainThreadHandler.assertMainThread();

        updateIcon();
        updateProgress();
        updateStatusDrawable();
        updateTimeText();
    }

    private void updateIcon() {
        MainThreadHandler.assertMainThread();

        final State state = this.state;
        final int direction = message.direction.ordinal();

        // UPLOAD_FAILED keeps whatever icon was shown before. READY and any other state show play
        // or pause to match the player and hide the ring.
        switch (state) {
            case DOWNLOADING:
            case UPLOADING:
                setIconResource(cancelIcons[direction]);
                break;
            case UPLOAD_FAILED:
                break;
            case SHOULD_BE_DOWNLOADED:
                setIconResource(downloadIcons[direction]);
                break;
            default:
                if (playerDelegate.isPlayingMedia()) {
                    setIconResource(pauseIcons[direction]);
                    updateProgressView(0, false, false);
                } else {
                    setIconResource(playIcons[direction]);
                    updateProgressView(0, false, false);
                }
        }
    }

    final void updateProgress() {
        MainThreadHandler.assertMainThread();

        // The ring is indeterminate while the progress is exactly 0, that is before the first
        // counted byte, and determinate after that; a failed upload shows a visible indeterminate
        // ring.
        if (State.DOWNLOADING == this.state) {
            updateProgressView(downloadProgress, (0 == downloadProgress), true);
        } else if (State.UPLOADING == this.state) {
            updateProgressView(uploadProgress, (0 == uploadProgress), true);
        } else if (State.UPLOAD_FAILED == this.state) {
            // indeterminate
            updateProgressView(0, true, true);
        } else {
            updateProgressView(0, false, false);
        }
    }

    private void updateStatusDrawable() {
        MainThreadHandler.assertMainThread();

        IM800Message.MessageDirection direction = message.direction;

        // Outgoing messages get their time color and status from bindTimeColor, and incoming ones
        // have the compound drawables on the time text cleared.
        if (IM800Message.MessageDirection.OUTGOING == direction) {
            bindTimeColor(message);
        } else {
            timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void setState(State state) {
        MainThreadHandler.assertMainThread();

        // Setting the same state again does nothing, so progress ticks do not redraw the icon;
        // they call updateProgress directly.
        if (this.state != state) {
            this.state = state;
            refreshBubble();
        }
    }

    private State computeState() {
        // For incoming messages, a running download comes first, then an existing file, then the
        // need to download. Outgoing messages check the delivery status and upload flag first. Any
        // other direction stays READY.
        State state = State.READY;

        final IM800Message.MessageDirection direction = message.direction;
        final IM800Message.MessageStatus status = message.status;

        if (IM800Message.MessageDirection.INCOMING == direction) {
            if (downloading) {
                state = State.DOWNLOADING;
            } else if (FileUtil.isExistingFile(message.getMediaInfo().localPath)) {
                state = State.READY;
            } else {
                state = State.SHOULD_BE_DOWNLOADED;
            }
        } else if (IM800Message.MessageDirection.OUTGOING == direction) {
            // An outgoing message that is being delivered, is INVALID, or has an upload running
            // counts as uploading, and this check comes before the delivery-failure check.
            if ((IM800Message.MessageStatus.OUTGOING_DELIVERING == status) ||
                    (IM800Message.MessageStatus.INVALID == status) ||
                    uploadInProgress) {
                state = State.UPLOADING;
            } else if (IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED == status) {
                state = State.UPLOAD_FAILED;
            } else if (downloading) {
                state = State.DOWNLOADING;
            } else if (FileUtil.isExistingFile(message.getMediaInfo().localPath)) {
                state = State.READY;
            } else {
                state = State.SHOULD_BE_DOWNLOADED;
            }
        }

        return state;
    }
}
