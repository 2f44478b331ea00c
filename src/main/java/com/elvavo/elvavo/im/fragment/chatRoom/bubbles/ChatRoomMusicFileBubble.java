/*
 * Renders a chat message carrying a music file as a playable bubble with a play/pause button, a
 * seek bar, a title and an artist, plus a download/cancel indicator from the file-progress base
 * class. Playback state lives in a MediaPlayerListenBubbleDelegate created once per view.
 * bindMessage attaches it to the message id and onRecycle detaches it. The delegate calls back
 * into onPlaying, onPaused and onProgressUpdate to refresh the view holder. Transfer callbacks
 * swap the progress view between a cancel drawable and a download drawable, and hideProgress hides
 * it once the file exists locally.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMediaInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper;
import com.elvavo.elvavo.mediaplayer.MediaPlayerListenBubbleDelegate;
import com.elvavo.elvavo.mediaplayer.MediaPlayerProgressAnimator;
import com.elvavo.elvavo.mediaplayer.ui.MediaPlayerBubbleViewHolder;
import com.elvavo.elvavo.mediaplayer.ui.adapter.MediaPlayerViewHolderControlsBuilder;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.StringUtil;
import com.welvetra.wispiapp.R;

import java.util.HashMap;
import java.util.Map;
import android.widget.SeekBar;

public class ChatRoomMusicFileBubble extends ChatRoomFileProgressBubble implements MediaPlayerListenBubbleDelegate.IPlaybackStateChanged, MediaPlayerProgressAnimator.IProgressUpdateListener {

    /**
     * Right and left variants of the music bubble layout.
     */
    public final static int[] layoutIds = {R.layout.chat_room_bubble_music_file_right, R.layout.chat_room_bubble_music_file_left};

    private static final String unknownTitle;

    MediaPlayerBubbleViewHolder viewHolder;
    MediaPlayerListenBubbleDelegate playbackDelegate;
    private RoomMediaInfo mediaInfo;

    static {
        // Resolved once when the class loads, through the application instance, so that instance
        // must exist before this class is first used. It is the last fallback for both the title
        // and the artist.
        unknownTitle = ApplicationClass.getInstance().getApplicationContext().getString(R.string.mp_unknown);
    }

    ChatRoomMusicFileBubble(View view, Context context, int layoutId) {
        super(view, context);

        // 27 is the view type of an incoming music file bubble
        final boolean isIncomingBubble = (27 ==
                layoutId);

        // 0: pause icon, 1: play icon
        Map<Integer, Integer> iconMap = new HashMap<>();
        iconMap.put(0,
                isIncomingBubble ? R.drawable.bubbles_music_pause_blue :
                        R.drawable.bubbles_music_pause);
        iconMap.put(1,
                isIncomingBubble ? R.drawable.bubbles_music_play_blue :
                        R.drawable.bubbles_music_play);

        // The play/pause lambda reads message.roomId and message.messageId when clicked, not when
        // built, so it targets whichever message the recycled holder is bound to at that moment.
        viewHolder = new MediaPlayerBubbleViewHolder(view,
                new MediaPlayerViewHolderControlsBuilder(view).setPlayPauseListener(v -> eventListener.playMusicFile(message.roomId, message.messageId)).getButtons(),
                iconMap
        );
        viewHolder.setTextColors(isIncomingBubble ?
                R.color.music_file_bubble_incoming :
                R.color.music_file_bubble_outgoing);

        // The context must implement MediaPlayerHelper.MediaPlayerCallback, or the cast throws
        // ClassCastException while the bubble is being built.
        playbackDelegate = new MediaPlayerListenBubbleDelegate(((MediaPlayerHelper.MediaPlayerCallback) context), 0, this, this);

        // Starts with the paused icon; onPlaying and onPaused later set it from the delegate's
        // real state.
        viewHolder.setPlaying(false);
        // The listener holds this bubble so it can reach the delegate and view holder during a
        // drag.
        viewHolder.setSeekListener(new SeekBarTrackingListener(this));

        ImageView contextMenu = (ImageView) view.findViewById(R.id.btn_menu);
        contextMenu.setImageResource(isIncomingBubble ?
                R.drawable.ic_mp_menu_three_dots : R.drawable.ic_mp_menu_green);
        // The menu button and the download area both route through onClick below, which switches
        // on the view id.
        contextMenu.setOnClickListener(this);

        View downloadClickArea = view.findViewById(R.id.download_click_area);
        downloadClickArea.setOnClickListener(this);
    }

    @Override
    public float getStartProgress() {
        // Seeds the progress animator with the delegate's current playback position.
        return playbackDelegate.getCurrentPosition();
    }

    @Override
    public void onProgressUpdate(float progress) {
        // The float progress is truncated to int, and the second value comes from
        // showLoadingState, so mediaInfo must already be bound when updates arrive.
        viewHolder.updateProgress((int) progress, showLoadingState());
    }

    @Override
    public float onFailure() {
        // Returns the full track length from the delegate, not the remaining time that getDuration
        // reports.
        return playbackDelegate.getDuration();
    }

    @Override
    public int getDuration() {
        // Remaining time, clamped at zero: duration 5000 with position 2000 gives 3000, while a
        // position of 5200 gives 0 rather than -200.
        int duration = playbackDelegate.getDuration() - playbackDelegate.getCurrentPosition();
        return duration < 0? 0: duration;
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        super.bindMessage(message);

        // Assigned after super.bindMessage, so the hideProgress call at the end of this method
        // sees this message's media info.
        mediaInfo = message.getMediaInfo();

        messageDisplay.setBackgroundResource(getBubbleBackground());

        // Candidates are passed in priority order: title, then file name, then the unknown label;
        // the artist has only the label as fallback.
        String title = StringUtil.firstNonEmpty(new String[]{mediaInfo.title, mediaInfo.fileName, unknownTitle});
        String artist = StringUtil.firstNonEmpty(new String[]{mediaInfo.artist, unknownTitle});
        viewHolder.setTitleAndSubtitle(title, artist);

        // Attaches the delegate to this message id; the unbind in onRecycle is the matching
        // detach.
        playbackDelegate.bind(message.messageId);

        bindTimeColor(this.message);
        // Runs after mediaInfo is set, so the indicator reflects whether this message's file
        // already exists at its local path.
        hideProgress();
    }

    /**
     * Length passed to updateProgress: the message's own duration when positive, otherwise the
     * delegate's. For example, mediaInfo.duration 0 falls back to playbackDelegate.getDuration(),
     * while 180000 is used as is after narrowing to int.
     */
    private long showLoadingState() {
        int duration = (int) mediaInfo.duration;
        return duration <= 0 ? playbackDelegate.getDuration() : duration;
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();

        playbackDelegate.unbind();
    }

    @Override
    public void onPlaying() {
        Log.debug("playing " + message.getMediaInfo().title);
        // The icon follows the delegate's actual playing state instead of assuming it, and the
        // progress is refreshed in the same step.
        viewHolder.setPlaying(playbackDelegate.isPlayingMedia());
        viewHolder.updateProgress(playbackDelegate.getCurrentPosition(), showLoadingState());
    }

    @Override
    public void onPaused() {
        Log.debug("paused " + message.getMediaInfo().title);
        viewHolder.setPlaying(playbackDelegate.isPlayingMedia());
        viewHolder.updateProgress(playbackDelegate.getCurrentPosition(), showLoadingState());
    }

    private void showCancelProgress() {
        // Only the drawable changes; the incoming or outgoing variant is picked by message
        // direction.
        progressView.setBackgroundResource((message.direction == IM800Message.MessageDirection.INCOMING ?
                R.drawable.bubbles_music_progress_cancel_incoming :
                R.drawable.bubbles_music_progress_cancel_outgoing));
    }

    private void showDownloadIcon() {
        progressView.setBackgroundResource((message.direction == IM800Message.MessageDirection.INCOMING ?
                R.drawable.bubbles_music_progress_download_incoming :
                R.drawable.bubbles_music_progress_download_outgoing));
    }

    @Override
    protected void showResumedDownload() {
        showCancelProgress();
    }

    @Override
    protected void showOutgoingPending() {
        showCancelProgress();
    }

    @Override
    public void showDownloadProgress(String messageId, int progress, int bytesPerSecond) {
        super.showDownloadProgress(messageId, progress, bytesPerSecond);
        showCancelProgress();
    }

    @Override
    public void showDownloadComplete(String filePath) {
        // Calls the base hideProgress directly, bypassing this class's override, then forces
        // determinate mode and the download drawable.
        super.hideProgress();
        progressView.setIndeterminate(false);
        showDownloadIcon();
    }

    @Override
    public void showUploadProgress(long progress) {
        super.showUploadProgress(progress);
        showCancelProgress();
    }

    @Override
    public void showUploadStarted(long totalBytes) {
        super.showUploadStarted(totalBytes);
        showCancelProgress();
    }

    @Override
    protected void hideProgress() {
        // Progress resets to zero on every call. With a local file present, the indicator is made
        // indeterminate and hidden. Otherwise, including while mediaInfo is still null, it becomes
        // a visible determinate download icon.
        progressView.setProgress(0.0F);

        if (mediaInfo != null && FileUtil.isExistingFile(mediaInfo.localPath)) {
            progressView.setIndeterminate(true);
            progressView.setVisibility(View.GONE);
        }
        else {
            progressView.setIndeterminate(false);
            showDownloadIcon();
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                // The menu button forwards to a click on the parent layout, so the bubble's own
                // click handling runs.
                parentLayout.performClick();
                break;
            case R.id.download_click_area:
                // Starts the base class's file-click flow, such as download or open.
                onFileClick();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void openFile(String filePath) {
        // Opening a downloaded music file plays it in the chat instead; filePath is ignored.
        eventListener.playMusicFile(message.roomId, message.messageId);
    }

    static class SeekBarTrackingListener implements SeekBar.OnSeekBarChangeListener {
    	final ChatRoomMusicFileBubble bubble;

    	SeekBarTrackingListener(ChatRoomMusicFileBubble bubble) {
    		this.bubble = bubble;
    	}

    	@Override
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	}

    	@Override
    	public void onStartTrackingTouch(SeekBar seekBar) {
    		// Stops the progress animation while the user drags, so animator updates do not move
    		// the thumb under the finger.
    		bubble.playbackDelegate.stopAnimation();
    	}

    	@Override
    	public void onStopTrackingTouch(SeekBar seekBar) {
    		// On release, seeks the delegate to where the user left the view holder's progress.
    		// Intermediate onProgressChanged events are ignored.
    		bubble.playbackDelegate.seekTo(bubble.viewHolder.getProgress());
    	}
    }
}
