/*
 * Records a voice clip, previews it and plays it back as the draft of a channel post. The
 * recording arrives through onRecordFinished and is held in postData and postDataState.
 * refreshVisibility binds the two to the preview holder and tells the create-post layout whether
 * it can publish. The preview's play and remove buttons arrive through the AudioItemCallback
 * methods and drive the shared AudioPlayer singleton, whose events flow back through
 * playerListener into postDataState and the holder. The two fields are written to the saved-state
 * bundle and read back in onViewCreated, so a recreated fragment shows the same clip.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.AudioItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.AudioItemCallback;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.AudioComposeData;
import com.elvavo.elvavo.ui.channel.inputbar.ChannelRecordListener;
import com.elvavo.elvavo.ui.channel.inputbar.InputBar;
import com.elvavo.elvavo.ui.channel.inputbar.InputBarImpl;
import com.elvavo.elvavo.ui.channel.inputbar.InputBarViewImpl;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.UUID;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemPost;
import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper;

public class ChannelAudioComposer extends ChannelPostComposer<AudioComposeData, ChannelAudioComposer.Callback> implements AudioItemCallback, ChannelRecordListener, InputBarViewImpl.Callback {
    public static final String tag = ChannelAudioComposer.class.getSimpleName();

    /**
     * Bundle keys for postData and postDataState; onViewCreated restores only when both are
     * present.
     */
    private static final String dataKey = tag + ".DATA";
    private static final String stateKey = tag + ".STATE";

    private View rootView;
    private View holderView;
    private AudioItemViewHolder audioViewHolder;
    private InputBar inputBar;

    private AudioPlayer audioPlayer;
    private PostData postData;
    /**
     * Playback state of the clip, holding the paused flag and the playing time used as the resume
     * offset; it is null whenever postData is null.
     */
    private ChannelChatRoomFragment$ChannelPostDataState postDataState;

    /**
     * Resolved through getCallback, which casts the create-post layout's composer callback, so the
     * host must supply an implementation of this interface.
     */
    public interface Callback {
        void onComposerReady();
    }

    @Override
    public AudioComposeData createComposeData() {
        return createAudioComposeData();
    }

    /**
     * Reads postData's local path, so it should only be called once a recording exists, that is
     * while the layout reports the post as ready to publish.
     */
    public AudioComposeData createAudioComposeData() {
        return new AudioComposeData(getChannelId(), new File(postData.getLocalFilePath()), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The player is an app-wide singleton, so this fragment installs its own listener here and
        // removes it in onDestroyView.
        audioPlayer = AudioPlayer.getInstance();
        audioPlayer.setEventListener(playerListener);

        rootView = inflater.inflate(R.layout.channel_compose_view_audio, container, false);
        holderView = rootView.findViewById(R.id.audio_view_holder);
        // The holder uses this fragment as its AudioItemCallback, which is how its buttons reach
        // onAudioStop and onAudioPlayClick.
        audioViewHolder = new AudioItemViewHolder(this, holderView, 1);

        // The hosting activity must be a BaseFragmentActivity for this cast to succeed.
        inputBar = new InputBarImpl((BaseFragmentActivity) getActivity());
        inputBar.setView(new InputBarViewImpl(getContext(), rootView.findViewById(R.id.audio_input_bar), this));
        inputBar.setRecordListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Both keys are written on every save, even with null values, so a save taken with no
            // clip restores nulls and refreshVisibility then hides the preview.
            if (savedInstanceState.containsKey(dataKey) && savedInstanceState.containsKey(stateKey)) {
                postData = savedInstanceState.getParcelable(dataKey);
                postDataState = (ChannelChatRoomFragment$ChannelPostDataState) savedInstanceState.getSerializable(stateKey);
            }

            // Any restore puts the input bar back to its idle state, because a recording in
            // progress is not kept across recreation.
            inputBar.reset();
        }

        refreshVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop playback
        audioPlayer.stop();
    }

    @Override
    public void onDestroyView() {
        // Detaching first stops player events from reaching views that are being destroyed.
        audioPlayer.setEventListener(null);
        inputBar.destroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are written even when null; see the restore in onViewCreated.
        outState.putParcelable(dataKey, postData);
        outState.putSerializable(stateKey, postDataState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message only resets the input bar and counts as handled, so the base class's
        // share-panel handling never runs for this composer.
        inputBar.reset();
        return true;
    }

    @Override
    public boolean isComposerHidden() {
        // The composer counts as hidden exactly when no clip is previewed, since the holder is
        // shown only while postData is set.
        return holderView.getVisibility() == View.GONE;
    }

    /**
     * AudioItemCallback implementation, as AudioItemViewHolder calls it: the remove button arrives
     * as onAudioStop and the play button as onAudioPlayClick, which pauses the recording while it
     * plays and plays it otherwise. onAudioRemove asks for a missing file to be fetched, which a
     * local recording never needs; the list actions do not apply to a preview.
     */

    @Override
    public void onAudioStop(PostData postData, ChannelChatRoomFragment$ChannelPostDataState postDataState) {
        // Stops playback before clearing the fields, then drops the clip and withdraws publish
        // readiness, leaving the composer as if nothing had been recorded.
        audioPlayer.stop();
        holderView.setVisibility(View.GONE);
        createPostLayout.setReadyToPublish(false);

        this.postData = null;
        this.postDataState = null;
    }

    @Override
    public void onAudioPlayClick(PostData postData, ChannelChatRoomFragment$ChannelPostDataState postDataState) {
        // Pauses only when the player is playing this same message id; in every other case,
        // including a paused clip, playback (re)starts through startPlayback.
        if (audioPlayer.isPlaying() && audioPlayer.isCurrentSource(postData.getMessageId())) {
            audioPlayer.pause();
        } else {
            startPlayback(postData, postDataState);
        }
    }

    @Override
    public void onAudioRemove(PostData postData) {
    }

    @Override
    public void onAudioForward(PostData postData) {
    }

    @Override
    public void onItemSelected(String postKey) {
    }

    @Override
    public void onItemAction(String postKey, String action) {
    }

    @Override
    public void onItemLongClick(String postKey, String action) {
    }

    @Override
    public void onMusicFileClick(PostData postData) {
    }

    @Override
    public void onMusicFileProgressClick(PostData postData) {
    }

    @Override
    public MediaPlayerHelper.MediaPlayerCallback getMediaPlayerCallback() {
        // The hosting activity must implement MediaPlayerHelper.MediaPlayerCallback.
        return (MediaPlayerHelper.MediaPlayerCallback) getActivity();
    }

    /**
     * InputBarViewImpl.Callback implementation
     */

    @Override
    public void onCancelClicked() {
        // Cancel on the input bar is passed to the host as onComposerReady.
        getCallback().onComposerReady();
    }

    /**
     * ChannelRecordListener implementation
     */

    @Override
    public void onRecordFinished(File path, long duration) {
        // Each finished recording replaces any earlier clip with a new post under a random UUID
        // and a fresh state, so its playback starts from the beginning.
        postData = new PostData(1);
        postDataState = new ChannelChatRoomFragment$ChannelPostDataState();

        postData.setContentType(IM800Message.MessageContentType.audio);
        postData.setPostId(UUID.randomUUID().toString());
        postData.setLocalFilePath(path.getPath());
        postData.setDuration(duration);

        refreshVisibility();
    }

    @Override
    public void onRecordStarted() {
        // The earlier recording stays previewed until the new one is finished.
    }

    @Override
    public void onRecordCancelled() {

    }

    /**
     * Private methods
     */

    private void refreshVisibility() {
        // Binds at position -1 because the preview is a single holder outside any list.
        if (postData != null) {
            audioViewHolder.bind(new PostListItemPost(postData));
            audioViewHolder.setPostDataState(postDataState);
            audioViewHolder.onBind(-1);
            holderView.setVisibility(View.VISIBLE);
            createPostLayout.setReadyToPublish(true);
        } else {
            holderView.setVisibility(View.GONE);
            createPostLayout.setReadyToPublish(false);
        }
    }

    private void startPlayback(PostData postData, ChannelChatRoomFragment$ChannelPostDataState postDataState) {
        final String audioPath = postData.getLocalFilePath();
        // Resumes only after a pause: paused at 4500 the offset is 4500; otherwise playback starts
        // at 0.
        final int startOffset = postDataState.isAudioPaused() ? postDataState.getAudioPlayingTime() : 0;

        AudioManager am = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;

        // When play returns false a toast reports that the audio file is missing, and the state is
        // left unchanged.
        if (!audioPlayer.play(audioPath, postData.getMessageId(), playerListener, -1f, startOffset)) {
            Toast.makeText(getContext(), R.string.AUDIO_FILE_MISSING, Toast.LENGTH_LONG).show();
        }
    }

    private final AudioPlayerEventListener playerListener = new AudioPlayerEventListener() {
        @Override
        public void onFailure() {
            // A failed start clears the paused flag, so the next play starts from 0.
            postDataState.setAudioPaused(false);
            audioViewHolder.updateState(-1, postDataState);
        }

        @Override
        public void onPaused(int i) {
            // Keeps the last recorded playing time, so the next play resumes from it through
            // startPlayback's offset.
            postDataState.setAudioPaused(true);
            audioViewHolder.updateState(-1, postDataState);
        }

        @Override
        public void onProgress(double v) {
            if (audioPlayer.isPlaying()) {
                // The value is stored scaled by 1000; for example 2.35 becomes 2350, the unit
                // startPlayback later passes as its offset.
                postDataState.setAudioPlayingTime((int) (v * 1000));
                audioViewHolder.updateState(-1, postDataState);
            }
        }

        @Override
        public void onStopped(String s, boolean isPlaybackCompleted, int i) {
            // A finished clip is rewound to 0 and unpaused; a stop before the end marks it paused,
            // so the next play resumes at the last progress value.
            if (isPlaybackCompleted) {
                if (postDataState != null) {
                    postDataState.setAudioPlayingTime(0);
                    postDataState.setAudioPaused(false);
                }
            } else {
                postDataState.setAudioPaused(true);
            }

            audioViewHolder.updateState(-1, postDataState);
        }
    };
}
