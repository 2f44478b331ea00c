/*
 * Binds a voice-sticker item: a play button, a circular progress ring, and either a forward button
 * or a remove button. The view mode decides which of the last two shows. Mode 0 keys the play
 * state by the post key and shows forward. Mode 1 keys it by the sticker id given through
 * setAssetId and shows remove. On bind it reads the post and, if one exists, the post's play
 * state, then sets the ring and the play icon. Taps on play and remove go out through
 * VoiceStickerItemCallback.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.VoiceStickerItemCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.welvetra.wispiapp.R;

public class VoiceStickerItemViewHolder extends AssetItemViewHolder<VoiceStickerItemCallback> implements View.OnClickListener {
    private static final String TAG = AudioItemViewHolder.class.getSimpleName();

    private ImageView playButton;
    private View forwardButton;
    private ImageView removeButton;
    private CircularProgressView progressView;

    private final AudioPlayer audioPlayer;

    /**
     * The mode sets both the button and the state key. 0 shows forward and keys by post key. 1
     * shows remove and keys by stickerId. Any other value shows remove and gives a null state key.
     */
    private final int viewMode;
    /**
     * Only read in view mode 1, where it replaces the embedded resource id.
     */
    private String stickerId;

    public VoiceStickerItemViewHolder(@NonNull LoadImageTaskManager imageManager,
                                      @Nullable VoiceStickerItemCallback callback,
                                      @NonNull View itemView,
                                      int viewMode) {
        super(imageManager, callback, itemView);

        playButton = (ImageView) findView(R.id.image_view_play_button);
        // The tag mirrors the drawable shown on the button. onClick unboxes it with an int cast,
        // so it must be set before any click, or a null tag would throw.
        playButton.setTag(R.drawable.bubble_audio_play_incoming);

        progressView = (CircularProgressView) findView(R.id.media_progress_bar);
        removeButton = (ImageView) findView(R.id.btn_remove);
        forwardButton = (View) findView(R.id.btn_forward_post);
        playButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        this.viewMode = viewMode;

        // Starts as a hidden, determinate ring; updatePostState shows it only while the post state
        // reports playing.
        progressView.setIndeterminate(false);
        progressView.setVisibility(View.GONE);

        audioPlayer = AudioPlayer.getInstance();
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return AssetUtils.AssetType.VoiceSticker;
    }

    /**
     * The asset a mode-1 preview plays; the play state is matched against it.
     */
    public void setAssetId(String assetId) {
        this.stickerId = assetId;
    }

    public void onResourceChanged(@NonNull EmbeddedResource resource) {

    }

    @CallSuper
    @Override
    public void onBind(int position) {
        super.onBind(position);

        if (viewMode == 0) {
            removeButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.GONE);
        }

        PostData postData = getPostData();
        EmbeddedResource resource = postData.getEmbeddedResource();
        ChannelChatRoomFragment$ChannelPostDataState postDataState = getPostDataState();

        bindPostData(postData);
        onResourceChanged(resource);

        // Without a post state, the button and ring keep whatever this recycled view last showed.
        if (postDataState != null) {
            updatePostState(postDataState);
        }
    }

    public void bindPostData(PostData postData) {
        onResourceChanged(postData.getEmbeddedResource());
    }

    /**
     * Progress is playing time over the player's duration, and only while playing and not paused.
     * For example, time 1500 and duration 3000 give 0.5. Time and duration both 0 give a full
     * ring, and a zero duration with a nonzero time gives 0.
     */
    protected void updatePostState(@NonNull ChannelChatRoomFragment$ChannelPostDataState dataState) {

        boolean isPlaying = dataState.isPlayingAudio(refreshStatus());
        float duration = audioPlayer.getDuration();

        float progress = 0;
        if (dataState.isPlayingAudio(refreshStatus()) && !dataState.isAudioPaused()) {
            if (dataState.getAudioPlayingTime() == 0 && duration == 0) { // no playing time and no duration yet: show full progress
                progress = 1;
            } else {
                progress = duration == 0 ? 0 : dataState.getAudioPlayingTime() / duration;
            }
        }

        // A paused state shows the play icon, yet the ring can stay visible at 0, because
        // isPlaying may still be true.
        boolean isPaused = dataState.isAudioPaused();
        // Passing the ring's own color leaves that color unchanged.
        updateProgress(progress, false, progressView.getColor(), isPlaying);

        if (isPaused) {
            playButton.setImageResource(R.drawable.bubble_audio_play_incoming);
            playButton.setTag(R.drawable.bubble_audio_play_incoming);
        } else if (dataState.isPlayingAudio(refreshStatus())) {
            playButton.setImageResource(R.drawable.bubble_audio_stop_incoming);
            playButton.setTag(R.drawable.bubble_audio_stop_incoming);
        } else {
            playButton.setImageResource(R.drawable.bubble_audio_play_incoming);
            playButton.setTag(R.drawable.bubble_audio_play_incoming);
        }

    }

    /**
     * Changes the color and the indeterminate flag only when they differ from the current ones. A
     * color of -1 keeps the current color, and show alone decides visibility.
     */
    private void updateProgress(float progress, boolean progressIndeterminate, int color, boolean show) {
        if (color != -1) {
            if ( progressView.getColor() != color) {
                progressView.setColor(color);
            }
        }
        progressView.setProgress(progress);
        if (progressView.isIndeterminate() != progressIndeterminate) {
            progressView.setIndeterminate(progressIndeterminate);
        }

        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.VOICE_STICKER_ITEM;
    }

    @Override
    public void onClick(View view) {

        VoiceStickerItemCallback callback = getCallback();
        ChannelChatRoomFragment$ChannelPostDataState postDataState = getPostDataState();

        String resourceId = getResourceId2();
        // Remove forwards the id even when it is null. Play needs both a post state and an id, and
        // otherwise does nothing.
        switch (view.getId()) {
            case R.id.btn_remove:
                if (callback != null) {
                    callback.onVoiceStickerRemove(resourceId);
                }
                break;

            case R.id.image_view_play_button:
                if (postDataState == null || resourceId == null) {
                    return;
                }

                if (callback != null) {
                    if (postDataState.isPlayingAudio(refreshStatus()) && (int) playButton.getTag() == R.drawable.bubble_audio_stop_incoming) {
                        callback.onVoiceStickerPlay(getPostData(),postDataState , resourceId);
                    } else {
                        callback.onVoiceStickerStop(getPostData(),postDataState , resourceId);
                    }
                }
                break;
        }
    }

    /**
     * Gives the key that the post state's isPlayingAudio compares against: the post key in mode 0,
     * the sticker id in mode 1, and null in any other mode.
     */
    private String refreshStatus() {
        if (viewMode == 0) {
            return getPostData().getPostKeyValue();
        } else if (viewMode == 1) {
            return getResourceId2();
        }
        return null;
    }

    /**
     * Mode 1 ignores the post's resource. Otherwise the id comes from the embedded resource, or is
     * null when there is no list item or no resource.
     */
    private String getResourceId2() {
        if (viewMode == 1) {
            return stickerId;
        } else if (getListItem() != null && getPostData().getEmbeddedResource() != null) {
            return getPostData().getEmbeddedResource().resourceId;
        }
        return null;
    }
}
