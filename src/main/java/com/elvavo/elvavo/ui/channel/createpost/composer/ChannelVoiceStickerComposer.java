/*
 * Composes voice-sticker posts, previewing the selected sticker in a VoiceStickerItemViewHolder
 * and playing it through the Callback. Selecting an asset creates a fresh ChannelPostDataState and
 * binds it, together with the asset path, to the holder; the holder's play, stop and remove events
 * come back through VoiceStickerItemCallback. Playback is requested through
 * getCallback().playVoiceSticker with audioListener, whose events write the paused state and
 * playing time into postDataState and push it to the holder. The asset path and state are saved in
 * the instance Bundle and rebound in onViewCreated.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.VoiceStickerItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.VoiceStickerItemCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.image.asset.AssetThumbnailScale;
import com.welvetra.wispiapp.R;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;

public class ChannelVoiceStickerComposer extends ChannelAssetPostComposer<ChannelVoiceStickerComposer.Callback> implements VoiceStickerItemCallback {

    public interface Callback {
        void playVoiceSticker(String url, String messageId, AudioPlayerEventListener eventListener);
    }

    private VoiceStickerItemViewHolder itemViewHolder;
    private final AudioPlayerEventListener audioListener;
    private ChannelChatRoomFragment$ChannelPostDataState postDataState;
    private final AudioPlayer audioPlayer;

    public ChannelVoiceStickerComposer() {
        readOnly = true;
        // Every event updates postDataState and then redraws the holder with position -1: failure
        // clears the paused flag, pause sets it and resets the time to 0, stop resets the time to
        // 0, and progress is taken only while audioPlayer reports playing.
        audioListener = new AudioPlayerEventListener() {

            @Override
            public void onFailure() {
                postDataState.setAudioPaused(false);
                itemViewHolder.updateState(-1, postDataState);
            }

            @Override
            public void onPaused(int hashCode) {
                postDataState.setAudioPaused(true);
                postDataState.setAudioPlayingTime(0);
                itemViewHolder.updateState(-1, postDataState);
            }

            @Override
            public void onProgress(double progress) {
                if (audioPlayer.isPlaying()) {
                    // Progress is scaled by 1000 and truncated to an int, so 2.5 becomes 2500.
                    postDataState.setAudioPlayingTime((int) (1000 * progress));
                    itemViewHolder.updateState(-1, postDataState);
                }
            }

            @Override
            public void onStopped(String path, boolean isSeekBarUpdaterStopped, int hashCode) {
                postDataState.setAudioPlayingTime(0);
                itemViewHolder.updateState(-1, postDataState);
            }
        };
        // audioPlayer is stopped on asset selection, on clearing, on removal and in
        // onVoiceStickerPlay.
        audioPlayer = AudioPlayer.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.channel_compose_view_voice_sticker, container, false);
        // This composer is the holder's callback, so its play, stop and remove events come back to
        // the methods below.
        itemViewHolder = new VoiceStickerItemViewHolder(null, this, layout, 1);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // State is restored only when both keys exist; a saved null asset id hides the view, and
        // without the keys the view keeps its inflated visibility.
        if (savedInstanceState != null && savedInstanceState.containsKey("assetId") && savedInstanceState.containsKey("state")) {
            if (savedInstanceState.getString("assetId") != null) {
                itemViewHolder.setAssetId(savedInstanceState.getString("assetId"));
                postDataState = (ChannelChatRoomFragment$ChannelPostDataState) savedInstanceState.getSerializable("state");
                itemViewHolder.setPostDataState(postDataState);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // assetPath may be null here, in which case onViewCreated hides the view after recreation.
        outState.putString("assetId", assetPath);
        outState.putSerializable("state", postDataState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onAssetSelected() {
        // A new state for each selection discards the paused flag and playing time of any earlier
        // sticker before the preview is rebound.
        postDataState = new ChannelChatRoomFragment$ChannelPostDataState();

        //Display for preview
        itemViewHolder.setAssetId(assetPath);
        itemViewHolder.setPostDataState(postDataState);
        // Stops any playback still running when the previewed sticker changes.
        audioPlayer.stop();
    }

    @Override
    protected void onAssetCleared() {
        audioPlayer.stop();
    }

    @Override
    protected AssetThumbnailScale getThumbnailScale() {
        return AssetThumbnailScale.VOICE_STICKER;
    }

    @Override
    protected AssetUtils.AssetType getAssetType() {
        return AssetUtils.AssetType.VoiceSticker;
    }

    @Override
    protected SharePanelType getSharePanelType() {
        return SharePanelType.voice_sticker;
    }

    // VoiceStickerItemViewHolder stops through onVoiceStickerPlay, plays through onVoiceStickerStop
    // and removes through onVoiceStickerRemove.

    @Override
    public void onVoiceStickerPlay(PostData postData, ChannelChatRoomFragment$ChannelPostDataState postDataState, String postId) {
        audioPlayer.stop();
    }

    @Override
    public void onVoiceStickerStop(PostData postData, ChannelChatRoomFragment$ChannelPostDataState postDataState, String postId) {
        // postId is passed as both the url and the message id, and audioListener receives the
        // playback events.
        getCallback().playVoiceSticker(postId, postId, audioListener);
    }

    @Override
    public void onVoiceStickerRemove(String content) {
        audioPlayer.stop();
        // Playback stops before clearAsset, so no audio keeps running for a removed sticker.
        clearAsset();
    }

    @Override
    public void onItemSelected(String url) {
        //No op
    }

    @Override
    public void onItemAction(String url, String filePath) {
        //No op
    }

    @Override
    public void onItemLongClick(String url, String messageId) {
        //No op
    }

    @Override
    public void onThumbnailClick(String postKey) {
        //No op
    }
}
