/*
 * Shows a shared iTunes track (artwork, artist, title) in a chat-room bubble and plays or stops
 * its preview audio through one static AudioPlayer shared by all these bubbles. onBind picks icons
 * by message direction, fills the text, starts the artwork load and restores the button from the
 * player's state. That state can be the stop icon with progress while this message plays, the
 * cancel icon with a spinning ring while its download runs, or the play icon otherwise. Taps on
 * the control button start a PlayerAsyncTask, stop playback or cancel the download. Player,
 * transfer and image callbacks mostly post their view changes through postToUiThread.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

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
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.im.share.itunes.ITunesItem;
import com.elvavo.elvavo.im.share.itunes.ITunesListItemViewHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.cache.ShutterbugManager;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatRoomITunesBubble extends ChatRoomBubble implements ProgressListener, AudioPlayerEventListener, ShutterbugManager.ShutterbugManagerImageListener {

    private static final String logTag = ChatRoomITunesBubble.class.getSimpleName();

    /**
     * Static and shared by every bubble, so "is this bubble playing" is always answered by
     * comparing message ids rather than by per-bubble state.
     */
    public static final AudioPlayer audioPlayer = AudioPlayer.getInstance();
    protected static final int[] layoutIds = {
            R.layout.chat_room_bubble_itunes_right,
            R.layout.chat_room_bubble_itunes_left
    };

    /**
     * True from the start of a preview or a pending download until onAudioPlay or a transfer
     * callback clears it. It decides whether a control-button tap plays and stops or cancels.
     */
    private boolean loading;
    /**
     * Held weakly so a late image callback does not keep the view alive; onImageSuccess checks for
     * a cleared reference.
     */
    private WeakReference<ImageView> thumbnailRef;
    private ImageView mediaControlButton;
    private CircularProgressView mediaProgressBar;
    private ProgressBar progressBar;
    private TextView artistView;
    private TextView titleView;
    /**
     * Set in onBind by direction; if the direction is neither incoming nor outgoing they keep the
     * values from the previous bind, or 0 before any bind.
     */
    private int playIconRes;
    private int stopIconRes;
    private int cancelIconRes;
    private View frameView;

    /**
     * Static, so only the most recently started task is remembered across all bubbles; isOwnedBy
     * lets the cancel branch touch only a task this bubble launched.
     */
    private static PlayerAsyncTask currentPlayerTask;

    ChatRoomITunesBubble(View v, MainActivity activity) {
        super(v, activity);
        // Long clicks on the content and the button are forwarded to this frame, so all three
        // trigger the frame's own long-click handling.
        frameView = itemView.findViewById(getLongClickViewId());
        mediaControlButton = (ImageView) itemView.findViewById(R.id.media_control_button);
        mediaProgressBar = (CircularProgressView) itemView.findViewById(R.id.media_progress_bar);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        artistView = (TextView) itemView.findViewById(R.id.tv_artist);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        final ImageView thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        thumbnailRef = new WeakReference<>(thumbnail);

        final View contentLayout = itemView.findViewById(R.id.content_layout);
        contentLayout.setOnClickListener(this);
        contentLayout.setOnLongClickListener(longClickListener);

        mediaControlButton.setOnClickListener(this);
        mediaControlButton.setOnLongClickListener(longClickListener);
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns the frame's result, so the press counts as consumed only if the frame
            // handled it.
            return frameView.performLongClick();
        }
    };

    @Override
    protected String getPreviewText() {
        // no preview text for iTunes
        return null;
    }

    @Override
    protected String getSenderName() {
        // The reply header shows a fixed iTunes label in place of a sender name.
        return titleView.getContext().getString(R.string.reply_content_title_itunes);
    }

    @Override
    protected void onBind(final List<MessageHolder> holders) {

        IM800Message.MessageDirection direction = message.getDirection();
        if (direction == IM800Message.MessageDirection.INCOMING) {
            playIconRes = R.drawable.bubble_audio_play_incoming;
            stopIconRes = R.drawable.bubble_audio_stop_incoming;
            cancelIconRes = R.drawable.bubble_audio_cancel_incoming;
        } else if (direction == IM800Message.MessageDirection.OUTGOING) {
            playIconRes = R.drawable.bubble_audio_play_outgoing;
            stopIconRes = R.drawable.bubble_audio_stop_outgoing;
            cancelIconRes = R.drawable.bubble_audio_cancel_outgoing;
        }

        // Reset on every bind before the play or download state below decides the ring's progress.
        mediaProgressBar.setColor(activity.getResources().getColor(android.R.color.white));
        mediaProgressBar.setVisibility(View.VISIBLE);

        if (messageView.hasEmbeddedResource()) {

            final MessageElementFactory.EmbeddedITunesResource embeddedITunesResource = (MessageElementFactory.EmbeddedITunesResource) messageView.getEmbeddedResource();
            final ElvavoImageUtil imageUtil = ElvavoImageUtil.getInstance();
            if (embeddedITunesResource != null && imageUtil != null) {
                imageUtil.loadImage(embeddedITunesResource.artworkUrl, this);
                artistView.setText(embeddedITunesResource.artistName);
                titleView.setText(embeddedITunesResource.trackName);

                // Check current playing state
                if (audioPlayer.isPlayingMessage(message.getMessageId())) {
                    // Re-registers this bubble so progress for the already playing message reaches
                    // it after a rebind.
                    audioPlayer.setEventListener(this);

                    // Fraction already played, e.g. position 15000 of duration 30000 gives 0.5.
                    float progressPercentage = (float) audioPlayer.getCurrentPosition() / audioPlayer.getDuration();
                    mediaControlButton.setImageResource(stopIconRes);
                    mediaProgressBar.setProgress(progressPercentage);
                } else {
                    hasStoragePermission();
                }
            }
        } else {
            // Cleared so text from a previous bind is not left showing.
            artistView.setText("");
            titleView.setText("");

            hasStoragePermission();
        }

        frameView.setBackgroundResource(getBackgroundRes(holders));

        // Runs after the play-state check, so a pending download for this message id replaces
        // whatever icon was set above.
        if (audioPlayer.getDownloadTask(message.getMessageId()) != null) {
            audioPlayer.setProgressListener(this);
            loading = true;
            mediaControlButton.setImageResource(cancelIconRes);
            setLoadingState(true);
        } else {
            loading = false;
            setLoadingState(false);
        }

        runOnMainThread();
    }

    /**
     * true switches the ring to indeterminate; false returns it to determinate at zero and forces
     * a redraw.
     */
    private void setLoadingState(boolean show) {
        if (show) {
            final boolean isAnimating = mediaProgressBar.a();
            mediaProgressBar.setIndeterminate(true);
            if (isAnimating) {
                mediaProgressBar.c();
            }
        } else {
            mediaProgressBar.setIndeterminate(false);
            mediaProgressBar.setProgress(0);
            mediaProgressBar.invalidate();
        }
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_image_frame;
    }

    @Override
    public void onViewClick(View v, int position) {
        // In edit mode every tap goes to the base handler and no playback action runs.
        if (callback.isInEditMode()) {
            super.onViewClick(v, position);
            return;
        }

        int id = v.getId();

        if (id == R.id.media_control_button) {
            if (isActionBlocked(true)) {
                return;
            }

            if (messageView.hasEmbeddedResource() == false) {
                return;
            }

            final MessageElementFactory.EmbeddedITunesResource embeddedITunesResource = (MessageElementFactory.EmbeddedITunesResource) messageView.getEmbeddedResource();
            // When not loading, a tap toggles play and stop; while loading, the same tap cancels
            // the download.
            if (!loading) {
                if (embeddedITunesResource != null) {
                    List<String> imageUrls = new ArrayList<>();
                    imageUrls.add(embeddedITunesResource.artworkUrl);
                    // Records this track as the selected iTunes item, with the artwork URL as its
                    // only image.
                    ITunesListItemViewHolder.setSelectedItem(new ITunesItem(
                            embeddedITunesResource.trackId,
                            embeddedITunesResource.trackName,
                            embeddedITunesResource.artistName,
                            imageUrls,
                            embeddedITunesResource.previewUrl));

                    if (audioPlayer.isPlayingMessage(messageId)) {
                        Log.d(logTag, "Is playing, trying to stop");
                        audioPlayer.stop();

                        // Because the task field is static, this may cancel a task started from
                        // another bubble.
                        if (currentPlayerTask != null) {
                            currentPlayerTask.cancel(true);
                        }
                    } else {
                        Log.d(logTag, "Not playing, trying to start");
                        // Replaces the static reference; an earlier task is not cancelled here.
                        currentPlayerTask = new PlayerAsyncTask(embeddedITunesResource.previewUrl);
                        currentPlayerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                // Cancel the download
                if (currentPlayerTask != null && currentPlayerTask.isOwnedBy(this)) {
                    currentPlayerTask.cancel(true);
                }
                // Stops the player and cancels the download keyed by preview URL and message id
                // even when no task of this bubble was running.
                audioPlayer.stop();
                audioPlayer.cancelDownload(embeddedITunesResource.previewUrl, message.getMessageId());
            }
        } else {
            super.onViewClick(v, position);
        }
    }

    /**
     * Inner class, so it reads and writes the enclosing bubble's views and loading flag. It shows
     * the loading state before work, calls audioPlayer.play in the background and reports the
     * result afterwards.
     */
    private class PlayerAsyncTask extends AsyncTask<String, Void, Boolean> {

        private String previewUrl;

        public PlayerAsyncTask(String previewUrl) {
            this.previewUrl = previewUrl;
        }

        private boolean isOwnedBy(ChatRoomITunesBubble bubble) {
            return ChatRoomITunesBubble.this == bubble;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading = true;
            mediaControlButton.setImageResource(cancelIconRes);
            setLoadingState(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // An empty URL short-circuits to false without calling play, which leads to the
            // failure dialog. The bubble is passed as both the progress and the audio event
            // listener.
            return !TextUtils.isEmpty(previewUrl)
                    && audioPlayer.play(previewUrl, message.getMessageId(), ChatRoomITunesBubble.this, ChatRoomITunesBubble.this, 0.4f);
        }

        @Override
        protected void onPostExecute(Boolean startedSuccessfully) {
            super.onPostExecute(startedSuccessfully);

            // The stop icon is set whatever the result; on failure, pressing the dialog button
            // turns it back to the play icon.
            mediaControlButton.setImageResource(stopIconRes);
            setLoadingState(false);

            if (!startedSuccessfully) {
                final AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().createAlertDialog(activity, null, activity.getString(R.string.media_playing_failed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        hasStoragePermission();
                    }
                });
                // With no builder no dialog appears and the stop icon stays.
                if (builder != null) {
                    builder.b().show();
                }
            }
        }
    }

    @Override
    protected void onBeforeDelete() {
        // Stops only when the deleted message is the one playing, so deleting another bubble
        // leaves playback running.
        if (audioPlayer.isPlayingMessage(messageId)) {
            audioPlayer.stop();
        }
    }

    @Override
    public void onImageSuccess(ShutterbugManager shutterbugManager, final Bitmap bitmap, String url) {
        // The view may already be gone; then the bitmap is dropped and an error is logged.
        final ImageView imageView = thumbnailRef.get();
        if (imageView != null) {
            Log.d(logTag, "Image cache: onImageSuccess(imageViewWkRef.get() != null)");
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                    // The thumbnail spinner is hidden once a bitmap is shown.
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            Log.e(logTag, "Image cache: onImageSuccess(imageViewWkRef.get() == null)");
        }
    }

    @Override
    public void onImageFailure(ShutterbugManager shutterbugManager, String url) {
        Log.e(logTag, "Image cache: onImageFailure");
        // On failure the thumbnail is cleared and its spinner shown again.
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                thumbnailRef.get().setImageBitmap(null);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Resets the button to play and the ring to zero. It is used after playback ends or stops, on
     * bind when not playing, and from the failure dialog.
     */
    private void hasStoragePermission() {
        mediaControlButton.setImageResource(playIconRes);
        mediaProgressBar.setProgress(0);
    }

    @Override
    public void onAudioPlay() {
        Log.d(logTag, "onAudioPlay");
        // Ends the loading state so the next tap stops rather than cancels; the stop icon itself
        // is set by onAudioProgress.
        loading = false;
    }

    @Override
    public void onAudioError(int error) {
    }

    @Override
    public void onAudioProgress(final double progress) {
        // Playing
        if (audioPlayer.isPlaying()) {
            // The player is shared, so progress for a different message is ignored.
            if(audioPlayer.isPlayingMessage(message.getMessageId())){
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mediaProgressBar.setMaxProgress(audioPlayer.getDuration());
                        // e.g. progress 30 with duration 30000 gives 30 * 1000 / 30000 = 1.0,
                        // which is treated as complete and resets the button.
                        final float offset = (float) progress * 1000f / audioPlayer.getDuration();
                        if (offset == 1.0f) {
                            // playing complete
                            hasStoragePermission();
                        } else {
                            mediaControlButton.setImageResource(stopIconRes);
                            mediaProgressBar.setProgress((float) progress);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAudioStop(final String audioUrl, final boolean isFirstAttempt, final int retryCount) {
        // Any stop resets this bubble, whatever the URL or retry values.
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                hasStoragePermission();
            }
        });
    }

    @Override
    public void onTransferStarted(String url, long size) {
        // Shows the same loading state as onPreExecute.
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                loading = true;
                mediaControlButton.setImageResource(cancelIconRes);
                setLoadingState(true);
            }
        });
    }

    @Override
    public void onTransferred(long bytes) {
    }

    @Override
    public void onTransferFinished(int code, String url, String path, Map<String, String> headers) {
        // Finish and failure both clear the loading state and show the play icon; the code, path
        // and headers are not used.
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                mediaControlButton.setImageResource(playIconRes);
                setLoadingState(false);
            }
        });
    }

    @Override
    public void onTransferFailed(int code, String message) {
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                mediaControlButton.setImageResource(playIconRes);
                setLoadingState(false);
            }
        });
    }
}
