/*
 * Shows an audio file message as a small player with title, artist, a play or pause control, seek
 * bar, elapsed and total time, a menu button and a download control. Playback is handled by a
 * MediaPlayerListenBubbleDelegate built in the constructor. Its progress listener moves the seek
 * bar and time text while playing, and its state listener switches between showPlaying and
 * showPaused. initViewHolder picks styleIndex from the message direction, wires the views, binds
 * the delegate to the message and then draws the current state. The base circular progress view
 * serves as the download or cancel control: it is hidden when the local file exists and otherwise
 * shows the download icon. Tapping a downloaded file asks messageEvent to play it rather than
 * opening a viewer.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.chatRoom.events.IMessageEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMediaInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper;
import com.elvavo.elvavo.mediaplayer.MediaPlayerProgressAnimator;
import com.elvavo.elvavo.mediaplayer.ui.adapter.MediaPlayerViewHolder;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

class ChatRoomMusicFileBubbleViewHolder extends ChatRoomFileBubbleBaseViewHolder
{

    private final View.OnClickListener menuClickListener;
    private final IMessageEvent messageEvent;
    private final RoomMediaInfo mediaInfo;
    private SeekBar seekBar;
    private TextView durationText;
    private MediaPlayerViewHolder mediaPlayerViewHolder;
    private MediaPlayerListenBubbleDelegate playbackDelegate;
    private int styleIndex; // 0 outgoing, 1 incoming

    /**
     * Each table has one entry per style and is indexed by styleIndex, so styleIndex must be 0 or
     * 1.
     */
    private static final int[] playIcons = { R.drawable.bubbles_music_play, R.drawable.bubbles_music_play_blue };
    private static final int[] pauseIcons = { R.drawable.bubbles_music_pause, R.drawable.bubbles_music_pause_blue };
    private static final int[] downloadIcons = { R.drawable.bubbles_music_progress_download_outgoing, R.drawable.bubbles_music_progress_download_incoming };
    private static final int[] cancelIcons = { R.drawable.bubbles_music_progress_cancel_outgoing, R.drawable.bubbles_music_progress_cancel_incoming };
    private static final int[] menuIcons = { R.drawable.ic_mp_menu_green, R.drawable.ic_mp_menu_three_dots };
    private static final int[] bubbleColors = { R.color.music_file_bubble_outgoing, R.color.music_file_bubble_incoming };
    /**
     * Read once from the application context when the class is loaded, and used as the last
     * fallback for title and artist.
     */
    private static final String unknownText = ApplicationClass.getInstance().getApplicationContext().getString(R.string.mp_unknown);

    public ChatRoomMusicFileBubbleViewHolder(Context context, RoomStateMessage message, IMessageEvent messageEvent, String fileName, String mimeType,
                                             View.OnClickListener menuClickListener)
    {
        super(context, message, fileName, mimeType);

        this.mediaInfo = message.getMediaInfo();
        this.messageEvent = messageEvent;
        this.menuClickListener = menuClickListener;
        // The context must implement MediaPlayerHelper.MediaPlayerCallback or this cast throws
        // ClassCastException. The listeners below write to seekBar and durationText, which are set
        // only in setupPlayer, so they rely on bindView having run.
        this.playbackDelegate = new MediaPlayerListenBubbleDelegate((MediaPlayerHelper.MediaPlayerCallback) context, 0, new MediaPlayerProgressAnimator.IProgressUpdateListener()
        {
            @Override
            public float getStartProgress()
            {
                return playbackDelegate.getPosition();
            }

            @Override
            public void onProgressUpdate(float progress)
            {
                // Progress is in milliseconds, the same unit as the seek bar maximum and the time
                // text.
                seekBar.setProgress((int)progress);
                updateDurationText((int)progress);
            }

            @Override
            public float onFailure()
            {
                return playbackDelegate.getDuration();
            }

            @Override
            public int getDuration()
            {
                // Animate duration specified in milliseconds
                final int duration = playbackDelegate.getDuration() - playbackDelegate.getPosition();
                // Remaining time for the animation, clamped at zero: a duration of 180000 and a
                // position of 60000 give 120000, while a position past the end gives 0.
                return duration < 0 ? 0 : duration;
            }
        }, new MediaPlayerListenBubbleDelegate.IPlaybackStateChanged()
        {
            @Override
            public void onPlay()
            {
                Log.debug("onPlay() " + ChatRoomMusicFileBubbleViewHolder.this.message.getMediaInfo().title);
                showPlaying();
            }

            @Override
            public void onPause()
            {
                Log.debug("onPause() " + ChatRoomMusicFileBubbleViewHolder.this.message.getMediaInfo().title);
                showPaused();
            }
        });
    }

    /**
     * Left empty so the base class's keyline_2 margins are not applied to this layout's progress
     * view.
     */
    @Override
    void layoutProgressView()
    {
    }

    private void setupMenuButton(View bubbleView)
    {
        final ImageView btnMenu = (ImageView) bubbleView.findViewById(R.id.btn_menu);
        btnMenu.setImageResource(menuIcons[styleIndex]);
        btnMenu.setOnClickListener(menuClickListener);
    }

    private void setupPlayer(View bubbleView)
    {
        setupMenuButton(bubbleView);

        final int bubbleColor = ContextCompat.getColor(context, bubbleColors[styleIndex]);

        mediaPlayerViewHolder = new MediaPlayerViewHolder(bubbleView);
        // StringUtil.firstNonEmpty gets title, file name and the unknown label in that order. The
        // subtitle gets artist, then the unknown label.
        final String title = StringUtil.firstNonEmpty(new String[]{ mediaInfo.title, mediaInfo.fileName, unknownText });
        final String subtitle = StringUtil.firstNonEmpty(new String[]{ mediaInfo.artist, unknownText });
        mediaPlayerViewHolder.bind(title, subtitle, playIcons[styleIndex]);
        mediaPlayerViewHolder.titleText.setTextColor(bubbleColor);

        seekBar = (SeekBar) bubbleView.findViewById(R.id.seekbar);
        seekBar.getProgressDrawable().setColorFilter(bubbleColor, PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(bubbleColor, PorterDuff.Mode.SRC_ATOP);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Stops the animator while the user drags, so it does not move the thumb under the
                // finger.
                playbackDelegate.stopProgressAnimator();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Seeks to the position where the thumb was released, in milliseconds, since the
                // seek bar maximum is set to a duration.
                playbackDelegate.seekTo(ChatRoomMusicFileBubbleViewHolder.this.seekBar.getProgress());
            }
        });

        durationText = (TextView) bubbleView.findViewById(R.id.duration);
        durationText.setTextColor(bubbleColor);
        updateDurationText(playbackDelegate.getPosition());

        progressView.setBackgroundResource(cancelIcons[styleIndex]);

        View clickArea = bubbleView.findViewById(R.id.download_click_area);
        // The download area uses the same listener as the menu button.
        clickArea.setOnClickListener(menuClickListener);
    }

    @Override
    int getTimeViewId()
    {
        return R.id.msg_time_music;
    }

    @Override
    protected void initViewHolder(View bubbleView, RoomStateMessage message)
    {
        Log.debug("initViewHolder (bind) " + this.fileName + " " + bubbleView.getId());

        // Set first, because setupPlayer and every state method below index the style tables with
        // it.
        styleIndex = this.message.direction.ordinal();

        super.initViewHolder(bubbleView, message);

        setupPlayer(bubbleView);

        // The delegate is bound only after setupPlayer, since its callbacks touch the seek bar and
        // time text.
        playbackDelegate.bind(message);

        updateMediaData();
    }

    private void updateMediaData()
    {
        Log.debug("updateMediaData  " + message.messageId);

        // A loaded player shows the pause control and the seek bar; otherwise showPaused decides
        // what to show. resetProgress then sets the download control according to whether the
        // local file exists.
        if (playbackDelegate.isLoaded())
        {
            showPlaying();
        }
        else
        {
            Log.debug("updateMediaData  not playing");
            showPaused();
        }
        resetProgress();
    }


    private void showPlaying()
    {
        Log.debug("playing " + message.getMediaInfo().title);
        // The seek bar maximum becomes the player's duration in milliseconds, matching the
        // positions the animator reports.
        seekBar.setMax(playbackDelegate.getDuration());
        mediaPlayerViewHolder.controlImage.setImageResource(pauseIcons[styleIndex]);
        setPlayerVisible(true);
    }

    private void showPaused()
    {
        Log.debug("paused " + message.getMediaInfo().title);
        mediaPlayerViewHolder.controlImage.setImageResource(playIcons[styleIndex]);
        // When the delegate still reports playing, the seek bar keeps the current position.
        // Otherwise it rewinds to 0 with the total duration as its maximum, and the subtitle shows
        // instead.
        if (playbackDelegate.isPlaying())
        {
            seekBar.setProgress(playbackDelegate.getPosition());
            seekBar.setMax(playbackDelegate.getDuration());
            setPlayerVisible(true);
        }
        else
        {
            seekBar.setProgress(0);
            seekBar.setMax((int)getTotalDuration());
            setPlayerVisible(false);
        }

        updateDurationText(playbackDelegate.getPosition());
    }

    @Override
    void onUnbind()
    {
        Log.debug("unbind " + this.fileName + " ");
        playbackDelegate.unbind();
    }

    /**
     * Takes milliseconds and drops the remainder when converting to seconds. With a total of
     * 200000, a value of 65000 fills the pattern with 01:05 and 03:20; with no known total, only
     * the elapsed time is shown.
     */
    private void updateDurationText(int durationInMs)
    {
        final long totalDurationInMs = getTotalDuration();

        if (totalDurationInMs <= 0)
        {
            durationText.setText(DateUtils.formatElapsedTime(durationInMs / 1000));
        }
        else
        {
            durationText.setText(String.format(context.getResources().getString(
                    R.string.music_bubble_duration_pattern),
                    DateUtils.formatElapsedTime(durationInMs / 1000),
                    DateUtils.formatElapsedTime(totalDurationInMs / 1000)));
        }
    }

    private long getTotalDuration()
    {
        // Prefer the duration from media info; fall back to the player when it is missing
        final int mediaDuration = (int)mediaInfo.duration;
        // If both sources report nothing, the result is zero or less and updateDurationText shows
        // only the elapsed time.
        return mediaDuration <= 0 ? playbackDelegate.getDuration() : mediaDuration;
    }

    /**
     * true shows the seek bar in place of the artist subtitle. false hides it, shows the subtitle
     * and resets the time text to zero.
     */
    private void setPlayerVisible(boolean playing)
    {
        if (playing)
        {
            seekBar.setVisibility(View.VISIBLE);
            mediaPlayerViewHolder.subtitleText.setVisibility(View.INVISIBLE);
        }
        else
        {
            seekBar.setVisibility(View.INVISIBLE);
            mediaPlayerViewHolder.subtitleText.setVisibility(View.VISIBLE);
            updateDurationText(0);
        }
    }

    @Override
    void onProgressUpdate(String progressText, int progress, int total)
    {
        // The base makes the indicator determinate with the percentage, and the background
        // switches to the cancel icon while bytes move.
        super.onProgressUpdate(progressText, progress, total);
        progressView.setBackgroundResource(cancelIcons[styleIndex]);
    }

    @Override
    void onDownloadError(String error)
    {
        // The base calls the resetProgress override below. The indicator is then forced to zero,
        // determinate, with the download icon, even when a local file exists.
        super.onDownloadError(error);

        progressView.setProgress(0);
        progressView.setIndeterminate(false);
        progressView.setBackgroundResource(downloadIcons[styleIndex]);
    }

    @Override
    void onFileSaved(Uri fileUri, String localPath)
    {
    }

    @Override
    void refreshFileSize()
    {
        // Do nothing
    }

    @Override
    protected View inflateBubbleView(View parentView)
    {
        View bubbleView = parentView.findViewById(R.id.music_view);
        if (bubbleView == null) {
            ViewStub bubbleLayout = (ViewStub) parentView.findViewById(R.id.music_bubble_view);
            bubbleView = bubbleLayout.inflate();
        }
        bubbleView.setVisibility(View.VISIBLE);

        View file = parentView.findViewById(R.id.file_view);
        if (file != null)
        {
            file.setVisibility(View.GONE);
        }

        return bubbleView;
    }

    @Override
    void openFile(String fileAbsolutePath)
    {
        Log.debug("openFile (music file downloaded click) ");
        // Ignores the path and plays the track by room and message id through messageEvent.
        messageEvent.playMusicFile(message.roomId, message.messageId);
    }

    @Override
    void onUploadStart()
    {
        progressView.setBackgroundResource(cancelIcons[styleIndex]);
    }

    @Override
    void onUploadComplete()
    {
        progressView.setBackgroundResource(cancelIcons[styleIndex]);
    }

    @Override
    void onDownloadStarted(long sizeToDownload)
    {
        super.onDownloadStarted(sizeToDownload);
        progressView.setBackgroundResource(cancelIcons[styleIndex]);
    }

    @Override
    void onUploadProgress(long progress)
    {
        super.onUploadProgress(progress);
        progressView.setBackgroundResource(cancelIcons[styleIndex]);
    }

    @Override
    void resetProgress()
    {
        // Does not call the base version. With the local file on disk the control is hidden;
        // otherwise it becomes a visible, determinate indicator at zero with the download icon.
        progressView.setProgress(0);
        if (mediaInfo.localPath != null && new File(mediaInfo.localPath).exists())
        {
            // Ignore the progress view
            progressView.setIndeterminate(true);
            progressView.setVisibility(View.GONE);
        }
        else
        {
            progressView.setIndeterminate(false);
            progressView.setBackgroundResource(downloadIcons[styleIndex]);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getBubbleType()
    {
        // 1 marks the music bubble; the plain file bubble returns 0.
        return 1;
    }
}
