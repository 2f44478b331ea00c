/*
 * Renders a voice-sticker chat bubble and toggles playback of its audio. The constructor routes
 * clicks on the message area and the play button to this bubble. bindMessage picks play and pause
 * icons by message direction, and shows pause when the shared AudioPlayer's current source is this
 * asset. Tapping play stops playback if this asset is playing; otherwise it asks the event
 * listener to play the asset, with a callback that puts the play icon back once playback stops or
 * fails. The overrides pass the thumbnail, the progress bar, the asset type and the scale to the
 * asset base class.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.image.asset.AssetThumbnailScale;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

class ChatRoomVoiceStickerBubble extends ChatRoomAssetBubble {

    private static final AssetUtils.AssetType assetType = AssetUtils.AssetType.VoiceSticker;
    /**
     * Right- and left-aligned layout variants for this bubble.
     */
    protected static final int[] layoutIds = new int[] {
        R.layout.chat_room_bubble_voice_sticker_right,
        R.layout.chat_room_bubble_voice_sticker_left
    };

    private View messageView;

    private ImageView thumbnailView;
    ImageView playButton;
    private ProgressBar progressBar;

    /**
     * Icon resources chosen per direction in bindMessage; they are zero before the first bind, and
     * a direction other than OUTGOING or INCOMING keeps whatever an earlier bind stored.
     */
    int playIconRes;
    int pauseIconRes;

    ChatRoomVoiceStickerBubble(View container, final Context context) {
        super(container, context);

        messageView = container.findViewById(R.id.msg_display);
        thumbnailView = (ImageView) container.findViewById(R.id.thumbnail);
        playButton = (ImageView) container.findViewById(R.id.btn_play);
        progressBar = (ProgressBar) container.findViewById(R.id.progressBar1);

        messageView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // The thumbnail starts hidden; it is the view handed to the base class through onFailure.
        thumbnailView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void bindMessage(RoomStateMessage message) {
        super.bindMessage(message);

        switch (message.direction) {
            case OUTGOING:
                playIconRes = R.drawable.bubble_audio_play_outgoing;
                pauseIconRes = R.drawable.bubble_audio_pause_outgoing;
                break;
            case INCOMING:
                playIconRes = R.drawable.bubble_audio_play_incoming;
                pauseIconRes = R.drawable.bubble_audio_pause_incoming;
                break;
        }
        // AudioPlayer is one shared instance, so only the bubble whose asset id matches its
        // current source shows the pause icon, and every other bubble shows play.
        playButton.setImageResource(AudioPlayer.getInstance().isCurrentSource(getAssetId()) ? pauseIconRes : playIconRes);

        bindTimeColor(message);
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return assetType;
    }

    @Override
    protected ImageView onFailure() {
        return thumbnailView;
    }

    @Override
    protected View getDuration() {
        return progressBar;
    }

    @Override
    protected double getSelectedBubbleDrawable() {
        return AssetThumbnailScale.VOICE_STICKER.getScale(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play: {
                // The tap is ignored while isInCallRestricted(true) reports a restriction.
                if (!isInCallRestricted(true)) {
                    final String id = getAssetId();
                    final AudioPlayer mediaPlayer = AudioPlayer.getInstance();
                    // Tapping while this asset is the current source stops it rather than
                    // restarting it.
                    if (mediaPlayer.isCurrentSource(id)) {
                        mediaPlayer.stop();
                    } else {
                        eventListener.playAudio(AssetUtils.AssetType.VoiceSticker, id, new AudioPlayerEventListener() {
                            @Override
                            public void onPaused(int mediaId) {
                            }

                            @Override
                            public void onStopped(String source, boolean completed, int mediaId) {
                                // Android views may only be changed on the main thread, so the
                                // icon reset is posted there instead of running inside the player
                                // callback.
                                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playButton.setImageResource(playIconRes);
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                // A playback failure restores the play icon the same way a stop
                                // does.
                                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playButton.setImageResource(playIconRes);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(double percent) {
                            }
                        });
                    }
                }
                break;
            }
            // Any other view, including the message area, goes to the base class handler.
            default: {
                super.onClick(view);
            }
        }
    }
}
