/*
 * Audio post row combining a play/cancel/download button, a waveform seek bar, a circular progress
 * view and a time label. A MediaPlayerListenBubbleDelegate, bound to the post key on each bind and
 * unbound on recycle, drives playback: its progress updates move the seek bar and refresh the time
 * label, and its state callbacks swap the button icon. The upload/download state code from the
 * post state selects the cancel look or the download/play look, and clicks go to the callback
 * according to that code and whether the caption names an existing file.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.MediaPlayerListenBubbleDelegate;
import com.elvavo.elvavo.mediaplayer.MediaPlayerListenBubbleDelegate.IPlaybackStateChanged;
import com.elvavo.elvavo.mediaplayer.MediaPlayerProgressAnimator.IProgressUpdateListener;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.AudioItemCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.DataUsageSettingsUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.widget.WaveformSeekBar;
import com.welvetra.wispiapp.R;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AudioItemViewHolder extends BasicItemViewHolder<AudioItemCallback>
        implements View.OnClickListener {

    private static final String TAG = "AudioItemViewHolder";
    /**
     * Set once at construction; onBind reads it to choose between the forward and remove buttons.
     */
    private final int viewMode;

    private View forwardButton;
    private ImageView playButton;
    private TextView timestampView;
    private ImageView removeButton;
    private CircularProgressView progressView;

    /**
     * Created once per holder and rebound to a new post key on every bind; the seek bar delegate
     * and both listeners read it.
     */
    MediaPlayerListenBubbleDelegate playbackDelegate;
    WaveformSeekBar waveformSeekBar;

    public AudioItemViewHolder(AudioItemCallback callback, View itemView, int viewMode) {
        super(callback, itemView);
        this.viewMode = viewMode;

        forwardButton = itemView.findViewById(R.id.btn_forward_post);
        playButton = (ImageView) itemView.findViewById(R.id.image_view_play_button);
        timestampView = (TextView) itemView.findViewById(R.id.text_view_timestamp);
        removeButton = (ImageView) itemView.findViewById(R.id.btn_remove);
        progressView = (CircularProgressView) itemView.findViewById(R.id.media_progress_bar);

        progressView.setMaxProgress(1);
        waveformSeekBar = (WaveformSeekBar) itemView.findViewById(R.id.audio_seek_bar);
        // Seek bar progress is a fraction of the post's duration in milliseconds; it becomes a
        // seek position only while media plays and the duration is positive, e.g. 0.25 of 8000
        // seeks to 2000.
        waveformSeekBar.setDelegate(progress -> {
            PostData data = getPostData();
            float duration = data.getDuration();

            if (playbackDelegate.isPlayingMedia() && duration > 0) {
                playbackDelegate.seekTo((int) (progress * duration));
            }
        });

        removeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        playbackDelegate = new MediaPlayerListenBubbleDelegate(getCallback().getMediaPlayerCallback(),
                1, new IProgressUpdateListener() {
            @Override
            public float getStartProgress() {
                // Starting point for the progress animation as position over duration, e.g. 3000
                // of 12000 gives 0.25.
                return (float) playbackDelegate.getCurrentPosition() / (float) playbackDelegate.getDuration();
            }

            @Override
            public void onProgressUpdate(float progress) {
                // Equal progress values are skipped, so the seek bar and time label are only
                // redrawn when playback moves.
                if (waveformSeekBar.getProgress() == progress) return;

                waveformSeekBar.setProgress(progress);
                updateDurationText();
            }

            @Override
            public int getDuration() {
                // Remaining play time; a position past the duration, e.g. 12000 of 10000, gives
                // -2000 and is clamped to 0.
                int duration = playbackDelegate.getDuration() - playbackDelegate.getCurrentPosition();

                return duration < 0 ? 0 : duration;
            }

            @Override
            public float onFailure() {
                return 1;
            }
        }, new IPlaybackStateChanged() {
            @Override
            public void onPlaying() {
                Log.debug("onPlay() " + AudioItemViewHolder.this.postData.getPostKeyValue());
                // Playing shows the pause icon and moves the seek bar to the current fraction.
                refreshStatus();
            }

            @Override
            public void onPaused() {
                Log.debug("onPause() " + AudioItemViewHolder.this.postData.getPostKeyValue());
                // If isPlaying is still true the play icon is shown with progress kept; otherwise
                // the row falls back to the download/play look, which resets progress to 0.
                if (playbackDelegate.isPlaying()) {
                    showPlayButton();
                } else {
                    showDownloadState();
                }
            }
        });
    }

    /**
     * Until the player reaches a positive position only the total length is shown; after that,
     * position and total fill music_bubble_duration_pattern. Milliseconds are truncated to whole
     * seconds first, e.g. 65400 ms becomes 65 seconds.
     */
    final void updateDurationText() {
        int currentPosition = getCurrentPosition();
        int duration = getDuration();

        if (currentPosition > 0) {
            timestampView.setText(
                    String.format(getContext().getString(R.string.music_bubble_duration_pattern),
                                  DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(currentPosition)),
                                  DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(duration))));
        } else {
            timestampView.setText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(duration)));
        }
    }

    /**
     * Prefers the post's stored duration; a value of zero or less, including a fraction below 1
     * that the int cast truncates to 0, falls back to the player's duration.
     */
    private int getDuration() {
        int duration = (int) postData.getDuration();
        if (duration <= 0) {
            duration = playbackDelegate.getDuration();
        }
        return duration;
    }

    private int getCurrentPosition() {
        return playbackDelegate.getCurrentPosition();
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);
        // The delegate is bound to this post's key before anything reads playback state, since
        // refreshPlayState at the end of bind queries it.
        playbackDelegate.bind(postData.getPostKeyValue());

        // viewMode 0 shows forward and hides remove; any other value does the reverse.
        if (viewMode == 0) {
            removeButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.GONE);
        }

        // The waveform is not taken from the audio: it is 100 pseudo-random bytes seeded from the
        // post key's hash, so a given post always draws the same shape.
        waveformSeekBar.setWaveform(createWaveformData(postData.getPostKeyValue().hashCode()));
        View footer = findView(R.id.msg_body_footer);
        // The footer may be missing from the layout, so it is hidden only when found.
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }

        // The state look is applied before the download check and before refreshPlayState, which
        // can override the icon.
        updatePostState(getPostDataState());

        // The caption is checked as a file path. When that file is absent, no download is running
        // and the data usage settings allow this content type, onAudioRemove is called during bind.
        int downloadState = getPostDataState().getUploadDownloadState();
        if (downloadState != 1 && downloadState != 2
                && !FileUtil.isExistingFile(postData.getCaption()) && DataUsageSettingsUtils.isContentTypeAllowed(getContext(), postData.getContentType())) {
            getCallback().onAudioRemove(postData);
        }

        // Runs last so a post that is currently playing overrides the download or cancel look set
        // above.
        refreshPlayState();
    }

    @Override
    public void onViewRecycled() {
        // Releases the delegate when the row is recycled; the next onBind binds it again.
        playbackDelegate.unbind();
    }

    @Override
    protected void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state) {
        int downloadState = state.getUploadDownloadState();
        // Codes 1, 2, 5 and 8 show the cancel icon with an indeterminate spinner; any other code
        // shows the download or play look, depending on whether the caption file exists.
        switch (downloadState) {
            case 1:
            case 2:
            case 5:
            case 8:
                showCancelState();
                break;
            default:
                showDownloadState();
        }
    }

    /**
     * Pause icon with the seek bar at the current playback fraction; used while media is playing.
     */
    public void refreshStatus() {
        playButton.setImageResource(R.drawable.bubble_audio_pause_incoming);

        waveformSeekBar.setProgress(getPlaybackProgress());
    }

    private float getPlaybackProgress() {
        int duration = getDuration();
        // Fraction of playback done, e.g. 3000 of 12000 gives 0.25; a duration of zero or less
        // gives 0 instead of dividing.
        return duration > 0 ? (float) getCurrentPosition() / (float) duration : 0;
    }

    public void showPlayButton() {
        playButton.setImageResource(R.drawable.bubble_audio_play_incoming);
        waveformSeekBar.setProgress(getPlaybackProgress());
    }

    public void refreshPlayState() {
        // isPlayingMedia gives the pause look, otherwise isPlaying alone gives the play look; if
        // neither holds, the look set by updatePostState stays.
        if (playbackDelegate.isPlayingMedia()) {
            refreshStatus();
        } else if (playbackDelegate.isPlaying()) {
            showPlayButton();
        }
    }

    private void showCancelState() {
        playButton.setImageResource(R.drawable.bubble_audio_cancel_incoming);
        if (!progressView.isIndeterminate()) {
            progressView.setIndeterminate(true);
        }
    }

    final void showDownloadState() {
        if (progressView.isIndeterminate()) {
            progressView.setIndeterminate(false);
        }
        // The caption is treated as a local file path: an existing file shows the play icon and
        // hides the progress view, a missing one shows the download icon with the progress view.
        if (FileUtil.isExistingFile(postData.getCaption())) {
            playButton.setImageResource(R.drawable.bubble_audio_play_incoming);
            progressView.setVisibility(View.GONE);
        } else {
            playButton.setImageResource(R.drawable.bubble_audio_download_incoming);
            progressView.setVisibility(View.VISIBLE);
        }
        // Progress resets to 0, so the time label shows only the total unless the player already
        // has a positive position.
        waveformSeekBar.setProgress(0);
        updateDurationText();
    }

    @Override
    public void onClick(View v) {
        final ChannelChatRoomFragment$ChannelPostDataState state = getPostDataState();
        final AudioItemCallback callback = getCallback();

        switch (v.getId()) {
            case R.id.btn_remove:
                // The state may be null here and is passed to onAudioStop unchanged.
                if (getCallback() != null) {
                    getCallback().onAudioStop(postData, state);
                }
                break;
            case R.id.image_view_play_button: {
                // With no post state the play button click is ignored.
                if (state == null) return;

                // Code 2 calls onAudioForward, code 8 calls onItemLongClick with the owner id and
                // post key, and any other code plays an existing caption file or else calls
                // onAudioRemove.
                if (state.getUploadDownloadState() == 2) {
                    callback.onAudioForward(postData);
                } else if (state.getUploadDownloadState() == 8) {
                    callback.onItemLongClick(postData.getOwnerId(), postData.getPostKeyValue());
                } else {
                    if (FileUtil.isExistingFile(postData.getCaption())) {
                        callback.onAudioPlayClick(postData, state);
                    } else {
                        callback.onAudioRemove(postData);
                    }
                }
                break;
            }
        }
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.AUDIO_ITEM;
    }

    /**
     * The int hash is widened to a long seed; java.util.Random gives the same bytes for the same
     * seed, so the waveform is stable across binds.
     */
    private static byte[] createWaveformData(long hash) {
        Random rand = new Random(hash);
        byte[] data = new byte[100];
        rand.nextBytes(data);
        return data;
    }
}
