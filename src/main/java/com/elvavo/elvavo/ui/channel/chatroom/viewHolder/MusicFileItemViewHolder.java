/*
 * Draws a music file post and links its play controls and seek bar to a shared
 * MediaPlayerListenBubbleDelegate keyed by the post. Binding fills in title and duration and binds
 * the delegate to the post key. It then redraws the play, pause or reset view from the delegate's
 * playback flags. Upload and download states from the base class become an indeterminate ring, a
 * byte-based ring or an idle ring. The delegate calls back through a progress listener that moves
 * the seek bar and duration text, and a playback listener that swaps the play and pause looks.
 * onViewRecycled unbinds the delegate so a reused view stops following the old post.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.MediaPlayerListenBubbleDelegate;
import com.elvavo.elvavo.mediaplayer.MediaPlayerProgressAnimator;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.ChannelPostContextualCallback;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

import java.util.concurrent.TimeUnit;

public class MusicFileItemViewHolder extends BaseFileItemViewHolder implements View.OnClickListener {
    private final CircularProgressView progressView;
    private final ImageView controlButton;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView durationView;
    final SeekBar seekBar;
    MediaPlayerListenBubbleDelegate playerDelegate;

    public MusicFileItemViewHolder(ChannelPostContextualCallback callback, View itemView) {
        super(callback, itemView);
        progressView = (CircularProgressView) itemView.findViewById(R.id.media_progress_bar);
        progressView.setColor(ContextCompat.getColor(getContext(), R.color.conf_chat_room_bg));
        controlButton = (ImageView) itemView.findViewById(R.id.media_control_button);
        titleView = (TextView) itemView.findViewById(R.id.title);
        subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        durationView = (TextView) itemView.findViewById(R.id.duration);
        int color = ContextCompat.getColor(getContext(), R.color.music_file_bubble_incoming);
        seekBar = (SeekBar) itemView.findViewById(R.id.seekbar);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The seek bar shares the delegate's position units, because its maximum comes from
        // getDuration and its value from getCurrentPosition.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the progress animation while the user drags, so the animator does not pull
                // the thumb back.
                playerDelegate.stopAnimation();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerDelegate.seekTo(seekBar.getProgress());
            }
        });

        itemView.findViewById(R.id.btn_menu).setOnClickListener(this);
        controlButton.setOnClickListener(this);
        progressView.setOnClickListener(this);

        // These listeners read playerDelegate when they are called, so they rely on the field
        // being assigned once this constructor call returns.
        playerDelegate = new MediaPlayerListenBubbleDelegate(getCallback().getMediaPlayerCallback(), 0,
                new MediaPlayerProgressAnimator.IProgressUpdateListener() {
                    @Override
                    public float getStartProgress() {
                        return playerDelegate.getCurrentPosition();
                    }

                    @Override
                    public void onProgressUpdate(float progress) {
                        seekBar.setProgress((int) progress);
                        updateDurationText();
                    }

                    @Override
                    public float onFailure() {
                        return playerDelegate.getDuration();
                    }

                    @Override
                    public int getDuration() {
                        // Returns the time left, clamped at zero. For example, 180000 minus 60000
                        // gives 120000, and a position past the end gives 0.
                        int duration = playerDelegate.getDuration() - playerDelegate.getCurrentPosition();
                        if (duration < 0) {
                            duration = 0;
                        }
                        return duration;
                    }
                },
                new MediaPlayerListenBubbleDelegate.IPlaybackStateChanged() {
                    @Override
                    public void onPlaying() {
                        Log.debug("onPlay() " + postData.getPostKeyValue());
                        showPauseButton();
                    }

                    @Override
                    public void onPaused() {
                        Log.debug("onPause() " + postData.getPostKeyValue());
                        // A pause while the delegate still reports isPlaying shows the paused
                        // look. Otherwise the bubble is reset to its not-started look.
                        if (playerDelegate.isPlaying()) {
                            showPausedState();
                        } else {
                            startDownload();
                        }
                    }
                });
    }

    @Override
    public void onBind(int pos) {
        super.onBind(pos);
        // Sets the seek bar maximum and binds the delegate to this post before updatePlaybackState
        // asks the delegate which look to draw.
        updateMetadata();
        subscribeDownloadEvents();
        updatePlaybackState();
    }

    private void updateMetadata() {
        // The title falls back from the post title to the file name to the unknown string, and the
        // subtitle falls back to the unknown string.
        String title = StringUtil.firstNonEmpty(new String[]{postData.getTitle(), postData.getFileName(), getContext().getString(R.string.mp_unknown)});
        String sub = StringUtil.firstNonEmpty(new String[]{postData.getSubTitle(), getContext().getString(R.string.mp_unknown)});
        titleView.setText(title);
        subtitleView.setText(sub);
        seekBar.setMax(getDuration());
        playerDelegate.bind(postData.getPostKeyValue());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_control_button:
                getCallback().onMusicFileClick(postData);
                break;
            case R.id.media_progress_bar:
                getCallback().onMusicFileProgressClick(postData);
                break;
            case R.id.btn_menu:
                // The menu button forwards its tap to the selection area, so both give the same
                // response.
                getSelectionArea().performClick();
                break;
        }
    }

    @Override
    protected void refreshStatus() {
        //Show indeterminate progress
        progressView.setBackgroundResource(R.drawable.bubbles_music_progress_cancel_incoming);
        if (!progressView.isIndeterminate())
            progressView.setIndeterminate(true);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showProgress(long progressInBytes, long totalBytes) {
        //Show progress
        progressView.setBackgroundResource(R.drawable.bubbles_music_progress_cancel_incoming);
        // A float ratio times 100. For example, 512 of 2048 bytes gives 0.25 and then 25. A
        // totalBytes of 0 makes the float division give NaN or Infinity rather than throw.
        float android_perc = (float) progressInBytes / (float) totalBytes;
        float perc = android_perc * 100;
        if (progressView.isIndeterminate())
            progressView.setIndeterminate(false);
        progressView.setProgress(perc);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showCompletedState() {
        //show idle state
        showIdleState();
    }

    @Override
    protected void showFailedState() {
        //show idle state
        showIdleState();
    }

    @Override
    protected void showIdleState() {
        //No pending actions
        progressView.setBackgroundResource(R.drawable.bubbles_music_progress_download_incoming);
        progressView.setProgress(0);
        if (progressView.isIndeterminate())
            progressView.setIndeterminate(false);

        // The caption is read as a local file path. Once that file exists the ring is hidden, and
        // otherwise it stays visible with the download background.
        if (FileUtil.isExistingFile(postData.getCaption())) {
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This only resets the view: play icon, title and subtitle shown, seek bar hidden at zero, and
     * duration text redrawn. It starts no transfer.
     */
    public void startDownload() {
        controlButton.setImageResource(R.drawable.bubbles_music_play_blue);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);
        seekBar.setProgress(0);
        updateDurationText();
    }

    public void showPauseButton() {
        seekBar.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.INVISIBLE);
        controlButton.setImageResource(R.drawable.bubbles_music_pause_blue);
        seekBar.setProgress(playerDelegate.getCurrentPosition());
    }

    public void showPausedState() {
        seekBar.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.INVISIBLE);
        controlButton.setImageResource(R.drawable.bubbles_music_play_blue);
        seekBar.setProgress(playerDelegate.getCurrentPosition());
    }

    public void updatePlaybackState() {
        // isPlayingMedia is checked first, so the pause look wins when both flags are true.
        // isPlaying alone gives the paused look, and neither gives the reset look.
        if (playerDelegate.isPlayingMedia()) {
            showPauseButton();
        } else if (playerDelegate.isPlaying()) {
            showPausedState();
        } else {
            startDownload();
        }
    }

    @Override
    public void onViewRecycled() {
        playerDelegate.unbind();
    }

    @Override
    protected void updatePostState(ChannelChatRoomFragment$ChannelPostDataState state) {
        super.updatePostState(state);

        // States not listed keep whatever the base class drew. 1 and 5 spin, 2 and 8 show byte
        // progress against the post size, and 3, 4, 9 and 10 return to idle.
        switch (state.getUploadDownloadState()) {
            case 1:
            case 5:
                refreshStatus();
                break;
            case 2:
            case 8:
                showProgress(state.getProgressInBytes(), postData.getSizeBytes());
                break;
            case 3:
            case 4:
            case 9:
            case 10:
                showIdleState();
                break;
        }
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.MUSIC_FILE_ITEM;
    }

    final void updateDurationText() {
        int playbackPosition = getCurrentPosition();
        int totalPlayback = getDuration();
        // While playing, shows position and total through the pattern. At position 0 or below it
        // shows only the total, where 75000 ms becomes 75 seconds before formatting.
        if (playbackPosition > 0) {
            durationView.setText(String.format(getContext().getString(R.string.music_bubble_duration_pattern),
                    DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(playbackPosition)),
                    DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(totalPlayback))));
        } else {
            durationView.setText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(totalPlayback)));
        }
    }

    private int getDuration() {
        // The post's own duration is cast to int and used when positive. Zero or less falls back
        // to the duration the delegate reports.
        int duration = (int) postData.getDuration();
        if (duration <= 0) {
            duration = playerDelegate.getDuration();
        }
        return duration;
    }

    private int getCurrentPosition() {
        return playerDelegate.getCurrentPosition();
    }
}
