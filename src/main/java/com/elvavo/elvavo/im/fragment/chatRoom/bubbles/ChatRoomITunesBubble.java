/*
 * Shows a chat message that carries an embedded iTunes track as a bubble with artwork, artist,
 * title and a control button over a circular progress ring. Binding picks the incoming or outgoing
 * icon set, requests the artwork, and restores playing or downloading state by asking the shared
 * AudioPlayer about this message id. A tap on the control button stops this message's playback,
 * starts a PlayerAsyncTask that plays the preview, or, while loading, cancels and deletes the
 * download. Download, playback and image callbacks all switch to the main thread before touching
 * views, and the `loading` flag they maintain decides which branch a tap takes.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.share.itunes.ITunesItem;
import com.elvavo.elvavo.im.share.itunes.ITunesListItemViewHolder;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.cache.ShutterbugManager;
import java.util.concurrent.atomic.AtomicBoolean;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatRoomITunesBubble extends ChatRoomBubble implements ProgressListener, AudioPlayerEventListener,
        ShutterbugManager.ShutterbugManagerImageListener {

    private static final String logTag = "ChatRoomITunesBubble";
    /**
     * Static, so it is shared by every bubble: it holds the task most recently started by any
     * bubble, and a stop tap cancels it even if another bubble started it.
     */
    private static ChatRoomITunesBubble.PlayerAsyncTask currentPlayer;

    protected static final int[] bubbleLayouts = new int[]{
            R.layout.chat_room_bubble_itunes_right,
            R.layout.chat_room_bubble_itunes_left
    };

    /**
     * Held weakly; the image callbacks read it through get() when the download finishes.
     */
    WeakReference<ImageView> thumbnailRef;
    CircularProgressView progressView;
    ImageView controlButton;
    ProgressBar progressBar;
    View imageFrame;

    private TextView artistView;
    private TextView titleView;

    /**
     * Set in bindMessage from the message direction; if the direction is neither incoming nor
     * outgoing, the values left from an earlier bind (or 0) stay in use.
     */
    int playIcon;
    int stopIcon;
    int cancelIcon;
    /**
     * True while a preview download is in progress; onClick uses it to choose between play/stop
     * and cancel.
     */
    boolean loading;
    /**
     * This bubble's own last task, unlike the static currentPlayer.
     */
    private ChatRoomITunesBubble.PlayerAsyncTask playerTask;

    public static final AudioPlayer audioPlayer = AudioPlayer.getInstance();

    /**
     * Long presses on the content area and the control button are both forwarded to imageFrame, so
     * all three views run the same long-click handling.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            return imageFrame.performLongClick();
        }
    };


    ChatRoomITunesBubble(View itemView, final Context context) {
        super(itemView, context);

        imageFrame = itemView.findViewById(R.id.msg_image_frame);
        controlButton = (ImageView) itemView.findViewById(R.id.media_control_button);
        progressView = (CircularProgressView) itemView.findViewById(R.id.media_progress_bar);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        artistView = (TextView) itemView.findViewById(R.id.tv_artist);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        thumbnailRef = new WeakReference<>(thumbnailView);

        final View contentLayout = itemView.findViewById(R.id.content_layout);
        // The content area and the control button route taps to onClick, which handles the control
        // button itself and passes every other view to the superclass.
        contentLayout.setOnClickListener(this);
        contentLayout.setOnLongClickListener(longClickListener);
        controlButton.setOnClickListener(this);
        controlButton.setOnLongClickListener(longClickListener);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {

        IM800Message.MessageDirection direction = message.direction;
        if (direction == IM800Message.MessageDirection.INCOMING) {
            playIcon = R.drawable.bubble_audio_play_incoming;
            stopIcon = R.drawable.bubble_audio_stop_incoming;
            cancelIcon = R.drawable.bubble_audio_cancel_incoming;
        }
        else if (direction == IM800Message.MessageDirection.OUTGOING) {
            playIcon = R.drawable.bubble_audio_play_outgoing;
            stopIcon = R.drawable.bubble_audio_stop_outgoing;
            cancelIcon = R.drawable.bubble_audio_cancel_outgoing;
        }

        // The ring is white for both directions.
        progressView.setColor(context.getResources().getColor(android.R.color.white));
        progressView.setVisibility(View.VISIBLE);

        if (this.message.hasMediaContent()) {
            MessageElementFactory.EmbeddedITunesResource media =
                    (MessageElementFactory.EmbeddedITunesResource) this.message.getMediaInfo().mediaData;
            ElvavoImageUtil imageUtil = ElvavoImageUtil.getInstance();

            if (media != null && imageUtil != null) {
                // The result arrives later in onImageDownloaded or onImageFailed, possibly after
                // this row has been rebound, which is why isCurrentArtwork is checked there.
                ShutterbugManager.getInstance().downloadBitmap(media.artworkUrl, this, new AtomicBoolean(false));
                artistView.setText(media.artistName);
                titleView.setText(media.trackName);

                // When the player's current source is this message, the listener is reattached and
                // the ring shows the fraction played: a position of 15000 out of a duration of
                // 30000 gives 0.5, which is then scaled by the ring's max.
                if (audioPlayer.isCurrentSource(this.message.messageId)) {
                    audioPlayer.setEventListener(this);
                    // The cast makes the division floating point, so a partial position is not
                    // truncated.
                    float currentProgress = (float) audioPlayer.getCurrentPosition() / audioPlayer.getDuration();
                    controlButton.setImageResource(stopIcon);
                    progressView.setProgress(currentProgress * progressView.getMaxProgress());
                }
                else {
                    resetControls();
                }
            }
        }
        else {
            artistView.setText("");
            titleView.setText("");
            resetControls();
        }

        imageFrame.setBackgroundResource(getBubbleBackground());

        // A progress listener registered for this message id is treated as a download in progress.
        // The bubble reattaches weakly and shows the cancel icon with a spinning ring.
        if (audioPlayer.getProgressListener(this.message.messageId) != null) {
            audioPlayer.setWeakEventListener(this);
            loading = true;
            controlButton.setImageResource(cancelIcon);
            setLoadingState(true);
        }
        else {
            loading = false;
            setLoadingState(false);
        }

        bindTimeColor(this.message);
    }

    /**
     * When active, switches the ring to indeterminate; startAnimation is called only if it was
     * already indeterminate before this call. When inactive, it makes the ring determinate at zero
     * and redraws it.
     */
    private void setLoadingState(boolean active) {
        if (active) {
            final boolean spinning = progressView.isIndeterminate();
            progressView.setIndeterminate(true);
            if (spinning) {
                progressView.startAnimation();
            }
        }
        else {
            progressView.setIndeterminate(false);
            progressView.setProgress(0f);
            progressView.invalidate();
        }
    }

    /**
     * Byte-count progress is ignored; playback progress arrives through onProgress(double).
     */
    @Override
    public void onProgress(long current) {
        // unused
    }

    @Override
    public void onImageDownloaded(ShutterbugManager sharedInstance, Bitmap bitmap, String imageDownloaded) {
        final ImageView imageView = thumbnailRef.get();
        if (imageView != null) {
            Log.debug(logTag, "Image cache: onImageSuccess(imageViewWkRef.get() != null)");
            // The callback may run off the main thread, so view updates are posted.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Drops the bitmap if the row now shows a message with a different artwork
                    // URL.
                    if (!isCurrentArtwork(imageDownloaded)) {
                        return;
                    }
                    imageView.setImageBitmap(bitmap);
                    // Hides the spinner once artwork is shown; onImageFailed shows it again.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        else {
            Log.error(logTag, "Image cache: onImageSuccess(imageViewWkRef.get() == null)");
        }
    }

    /**
     * False when there is no message or no media. The URL is compared with TextUtils.equals, which
     * tolerates nulls.
     */
    private boolean isCurrentArtwork(String url) {
        if (message == null || !message.hasMediaContent()) {
            return false;
        }
        MessageElementFactory.EmbeddedITunesResource media =
                (MessageElementFactory.EmbeddedITunesResource) message.getMediaInfo().mediaData;
        return media != null && TextUtils.equals(media.artworkUrl, url);
    }

    @Override
    public void onImageFailed(ShutterbugManager sharedInstance, String imageFailed) {
        Log.error(logTag, "Image cache: onImageFailure");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = thumbnailRef.get();
                imageView.setImageBitmap(null);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Restores the play icon and an empty ring; it does not change the loading flag.
     */
    final void resetControls() {
        controlButton.setImageResource(playIcon);
        progressView.setProgress(0f);
    }

    @Override
    public void onFailure() {
        Log.debug(logTag, "onAudioPlay");
        loading = false;

        runOnMainThread(() -> controlButton.setImageResource(stopIcon));
    }

    @Override
    public void onStart(String path, long size) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loading = true;
                controlButton.setImageResource(cancelIcon);
                setLoadingState(true);
            }
        });
    }

    @Override
    public void onProgress(double progress) {
        // Ignores progress unless the player is playing this message, since the player's listener
        // may still point at a row that has been reused.
        if (!audioPlayer.isPlaying() || !audioPlayer.isCurrentSource(message.messageId)) return;

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The ring's max is set in seconds. With a duration of 30000 ms the max is 30, so
                // a progress of 30.0 gives 30000/30000 == 1 and resets the controls, while 12.5
                // puts the ring at 12.5 of 30.
                progressView.setMaxProgress(audioPlayer.getDuration() / 1000f);
                if ((float) progress * 1000 / audioPlayer.getDuration() == 1) {
                    resetControls();
                }
                else {
                    controlButton.setImageResource(stopIcon);
                    progressView.setProgress((float) progress);
                }
            }
        });
    }

    @Override
    public void onPaused(int progress) {
        runOnMainThread(() -> controlButton.setImageResource(playIcon));
    }

    @Override
    public void onStopped(String path, boolean isCompleted, int progress) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                resetControls();
            }
        });
    }

    @Override
    public void onComplete(int statusCode, String path, String hashCode, Map<String, String> headers) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                controlButton.setImageResource(playIcon);
                setLoadingState(false);
            }
        });
    }

    @Override
    public void onError(int statusCode, String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                controlButton.setImageResource(playIcon);
                setLoadingState(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.media_control_button) {
            // The control button acts only when isInCallRestricted(true) returns false and the
            // message has media.
            if (!isInCallRestricted(true) && message.hasMediaContent()) {
                MessageElementFactory.EmbeddedITunesResource media =
                        (MessageElementFactory.EmbeddedITunesResource) message.getMediaInfo().mediaData;

                // When not loading, each tap with media saves the track to history, whether it
                // starts or stops playback.
                if (!loading) {
                    if (media != null) {
                        List<String> artwork = new ArrayList<>();
                        artwork.add(media.artworkUrl);
                        ITunesListItemViewHolder.saveToHistory(new ITunesItem(media.trackId, media.trackName,
                                media.artistName, artwork, media.previewUrl));

                        // If this message is playing, playback stops and the static task is
                        // cancelled, whichever bubble created it.
                        if (audioPlayer.isCurrentSource(message.messageId)) {
                            Log.debug(logTag, "Is playing, trying to stop");
                            audioPlayer.stop();
                            if (currentPlayer != null) {
                                currentPlayer.cancel(true);
                            }
                        }
                        else {
                            Log.debug(logTag, "Not playing, trying to start");
                            // The new task is kept both statically and in this bubble, so a later
                            // tap from any bubble can cancel it.
                            currentPlayer = new ChatRoomITunesBubble.PlayerAsyncTask(this, media.previewUrl);
                            currentPlayer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            playerTask = currentPlayer;
                        }
                    }
                }
                else {
                    // While loading, a tap cancels this bubble's task, stops the player and
                    // deletes this message's download.
                    if (playerTask != null && TextUtils.equals(playerTask.previewUrl, media.previewUrl)) {
                        playerTask.cancel(true);
                    }
                    // Runs even when no task matched, so the player stops either way.
                    audioPlayer.stop();
                    audioPlayer.deleteDownload(media.previewUrl, message.messageId);
                }
            }
        }
        else {
            super.onClick(v);
        }
    }

    /**
     * Holds a strong reference to its bubble and ignores its execute parameters, reading
     * previewUrl from its own field.
     */
    private static class PlayerAsyncTask extends AsyncTask<String, Void, Boolean> {

        private String previewUrl;
        final ChatRoomITunesBubble bubble;

        public PlayerAsyncTask(ChatRoomITunesBubble bubble, final String previewUrl) {
            super();
            this.bubble = bubble;
            this.previewUrl = previewUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            bubble.loading = true;
            bubble.controlButton.setImageResource(bubble.cancelIcon);
            bubble.setLoadingState(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return playPreview(params);
        }

        /**
         * Returns false for an empty URL without calling the player; otherwise it returns
         * playDownloaded's result, passing the bubble in both listener positions.
         */
        protected Boolean playPreview(String... params) {

            return !TextUtils.isEmpty(previewUrl)
                    && audioPlayer.playDownloaded(previewUrl, bubble.message.messageId,
                            bubble, bubble, 0.4f);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onPlayResult(success);
        }

        /**
         * Always shows the stop icon and a determinate ring. On failure it shows a dialog whose
         * button resets the controls; no dialog is shown if the factory returns null.
         */
        protected void onPlayResult(Boolean success) {
            super.onPostExecute(success);

            bubble.controlButton.setImageResource(bubble.stopIcon);
            bubble.setLoadingState(false);

            if (!success) {
                AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromTextsWithListener(bubble.context, null, bubble.context.getString(R.string.media_playing_failed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        bubble.resetControls();
                    }
                });

                if (builder != null) {
                    builder.create().show();
                }
            }
        }
    }
}
