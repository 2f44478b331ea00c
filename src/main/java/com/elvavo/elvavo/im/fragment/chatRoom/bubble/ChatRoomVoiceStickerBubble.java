/*
 * Shows a voice-sticker message as a chat bubble with a thumbnail, a progress bar and a play
 * button that toggles audio playback. The constructor finds the views and registers the bubble as
 * their click listener. onBind picks the incoming or outgoing play and pause icons, then shows
 * whichever one matches whether the shared AudioPlayer is playing this asset. onItemClick either
 * stops playback or asks the callback to play the asset, and the listener it passes swaps the icon
 * on the main thread as playback starts and stops.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.image.asset.AssetThumbnailScale;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.List;

class ChatRoomVoiceStickerBubble extends ChatRoomAssetBubble {
    /**
     * One asset type shared by all instances and returned by getAssetType; the click path passes
     * the same VoiceSticker value directly.
     */
    private static final AssetUtils.AssetType assetType = AssetUtils.AssetType.VoiceSticker;
    private final ImageView thumbnailView;
    private final ImageView playButton;
    private final ProgressBar progressBar;

    /**
     * The icon pair is chosen on each bind from the message direction, and the playback listener
     * reads it later, so it must be set before playback starts.
     */
    private int playIconRes;
    private int pauseIconRes;

    protected static final int[] layoutIds = new int[]{
            R.layout.chat_room_bubble_voice_sticker_right,
            R.layout.chat_room_bubble_voice_sticker_left
    };

    ChatRoomVoiceStickerBubble(View itemView, MainActivity activity) {
        super(itemView, activity);
        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
        playButton = (ImageView) itemView.findViewById(R.id.btn_play);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);

        assetView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // The thumbnail starts hidden; this class never makes it visible itself and hands it to
        // the superclass through hasStoragePermission.
        thumbnailView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getSenderName() {
        return activity.getString(R.string.reply_content_title_voice_sticker);
    }

    @Override
    protected void onBind(List<MessageHolder> groupItems) {
        super.onBind(groupItems);

        // For a view type other than INCOMING or OUTGOING neither case runs, and the icon fields
        // keep whatever an earlier bind set.
        switch (message.getMessageViewType()) {
            case INCOMING:
                playIconRes = R.drawable.bubble_audio_play_incoming;
                pauseIconRes = R.drawable.bubble_audio_pause_incoming;
                break;
            case OUTGOING:
                playIconRes = R.drawable.bubble_audio_play_outgoing;
                pauseIconRes = R.drawable.bubble_audio_pause_outgoing;
                break;
        }
        // A bubble bound while its asset is already playing gets pauseIconRes, otherwise
        // playIconRes, based on the shared player's state for this asset id.
        playButton.setImageResource(AudioPlayer.getInstance().isPlaying(getAssetId()) ? pauseIconRes : playIconRes);

        refreshAssetView();
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return assetType;
    }

    /**
     * Hands the thumbnail view to the superclass.
     */
    @Override
    protected ImageView hasStoragePermission() {
        return thumbnailView;
    }

    @Override
    protected View showAccountDialog() {
        return progressBar;
    }

    @Override
    protected double getThumbnailScale() {
        return AssetThumbnailScale.VOICE_STICKER.getScale(0);
    }

    @Override
    protected int getLongClickViewId() {
        return R.id.msg_display;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the play button outside selection mode is handled here; selection mode and every
        // other view, including assetView, go to the superclass.
        if (!callback.isSelectionMode() && view.getId() == R.id.btn_play) {
            if (isInCallRestricted(true)) {
                return;
            }

            String assetKey = getAssetId();
            AudioPlayer audioPlayer = AudioPlayer.getInstance();
            // Tapping while this asset plays stops the player; otherwise playback is requested
            // through the callback along with a listener.
            if (audioPlayer.isPlaying(assetKey)) {
                audioPlayer.stop();
            } else {
                callback.playAsset(AssetUtils.AssetType.VoiceSticker, assetKey, new AudioPlayerEventListener() {
                    @Override
                    public void onPlaybackStart() {
                        // Player events arrive through this listener, so the icon change is posted
                        // to the main thread, where view updates must run.
                        ElvavoServiceExecutor.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setImageResource(pauseIconRes);
                            }
                        });
                    }

                    @Override
                    public void onPlaybackStop(String s, boolean b, int i) {
                        ElvavoServiceExecutor.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setImageResource(playIconRes);
                            }
                        });
                    }

                    @Override
                    public void onProgress(double v) {

                    }

                    @Override
                    public void onStatusChanged(int i) {

                    }
                });
            }
        } else {
            super.onItemClick(view, position);
        }
    }
}
