/*
 * Previews a music track as the draft of a channel post. It downloads the track's preview and
 * plays it with the shared AudioPlayer. A track arrives in handleMessage as a HashMap, becomes
 * postData and a fresh postDataState, and refreshViews shows it and marks the post publishable.
 * Pressing download asks MainActivity for write permission; the answer comes back as a local
 * broadcast to permissionReceiver, which starts the download. Completion then sets the local file
 * and starts playback. Download events are received between onStart and onStop, permission
 * broadcasts between onResume and onPause. The holder's buttons reach the oddly named
 * MusicItemCallback methods described below.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.MusicItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.MusicItemCallback;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.MusicComposeData;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.utils.download.DownloadProgress;
import com.elvavo.elvavo.utils.download.DownloadProgressListener;
import com.elvavo.elvavo.utils.download.DownloadProgressMap;
import com.elvavo.elvavo.utils.download.MediaFileDownloadManager;
import com.elvavo.elvavo.utils.download.MediaFileDownloadHandler;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.elvavo.utils.image.UniversalImageLoader;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemPost;

public class ChannelMusicComposer extends ChannelPostComposer<MusicComposeData, Void> implements MusicItemCallback,
        DownloadProgressListener {
    /**
     * The keys are built from ChannelAudioComposer's tag, so they are the same strings that
     * composer uses.
     */
    private static final String dataKey = ChannelAudioComposer.tag + ".DATA";
    private static final String stateKey = ChannelAudioComposer.tag + ".STATE";

    private View rootView;
    private AudioPlayer audioPlayer;
    private MusicItemViewHolder musicViewHolder;
    private PostData postData;
    private ChannelChatRoomFragment$ChannelPostDataState postDataState;
    /**
     * Set only between onStart and onStop; code that uses it outside that window finds null.
     */
    private MediaFileDownloadManager downloadManager;

    @Override
    public MusicComposeData createComposeData() {
        return createMusicComposeData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        audioPlayer = AudioPlayer.getInstance();
        audioPlayer.setEventListener(playerListener);

        rootView = inflater.inflate(R.layout.channel_compose_view_music, container, false);

        LoadImageTaskManager loadImageTaskManager = new LoadImageTaskManager(new UniversalImageLoader());
        musicViewHolder = new MusicItemViewHolder(loadImageTaskManager, this, rootView, 1);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Unlike the audio composer, restoring needs both keys; a restore with null values leaves
        // the view hidden through refreshViews.
        if (savedInstanceState != null && savedInstanceState.containsKey(dataKey) && savedInstanceState.containsKey(stateKey)) {
            postData = savedInstanceState.getParcelable(dataKey);
            postDataState = (ChannelChatRoomFragment$ChannelPostDataState) savedInstanceState.getSerializable(stateKey);
        }

        refreshViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(dataKey, postData);
        outState.putSerializable(stateKey, postDataState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered with the app's download manager in onStart and removed in onStop.
        downloadManager = MediaFileDownloadHandler.getInstance().getManager();
        downloadManager.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop playback
        audioPlayer.stop();

        // Unregister permission broadcast listener
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(permissionReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The manager is dropped here, so later cancel requests are skipped by their null check.
        if (downloadManager != null) {
            downloadManager.removeListener(this);
            downloadManager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The filter matches the broadcast carrying permission results; only request code 108 is
        // acted on in permissionReceiver.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(permissionReceiver,
                        new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
    }

    @Override
    public void onDestroyView() {
        // Detaches this composer from the shared player before its views go away.
        audioPlayer.setEventListener(null);
        super.onDestroyView();
    }

    /**
     * The whole root view is shown or hidden, so isComposerHidden reflects whether a track is
     * loaded.
     */
    private void refreshViews() {
        if (postData != null) {
            musicViewHolder.bind(new PostListItemPost(postData));
            musicViewHolder.setPostDataState(postDataState);
            musicViewHolder.onBind(-1);
            rootView.setVisibility(View.VISIBLE);
            createPostLayout.setReadyToPublish(true);
        } else {
            rootView.setVisibility(View.GONE);
            createPostLayout.setReadyToPublish(false);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Any message whose obj is a HashMap loads a new track, whatever its what; the result is
        // always true, so the base share-panel dispatch never runs.
        if (message.obj instanceof HashMap) {
            HashMap map = (HashMap) message.obj;

            postData = new PostData(1);
            postDataState = new ChannelChatRoomFragment$ChannelPostDataState();

            MessageElementFactory.EmbeddedITunesResource data = new MessageElementFactory.EmbeddedITunesResource(map);
            // Special characters are stripped from the track name before it is stored in the post.
            data.trackName = ElvavoStringUtils.removeSpecialChars(data.trackName);

            postData.setContentType(IM800Message.MessageContentType.itunes);
            postData.setEmbeddedResource(data);
            postData.setPostId(UUID.randomUUID().toString());
            // The preview URL becomes the post's remote URL; this post is what the download
            // adapter receives once permission is granted.
            postData.setRemoteUrl(data.previewUrl);

            refreshViews();
        }

        return true;
    }

    public MusicComposeData createMusicComposeData() {
        // Needs a loaded track, because it casts postData's embedded resource to the iTunes
        // resource set in handleMessage.
        return new MusicComposeData(getChannelId(), (MessageElementFactory.EmbeddedITunesResource) postData.getEmbeddedResource());
    }

    @Override
    public boolean isComposerHidden() {
        return rootView.getVisibility() == View.GONE;
    }

    /**
     * MusicItemCallback implementation
     */

    @Override
    public void onItemAction(String postKey, String action) {

    }

    @Override
    public void onItemSelected(String postKey) {

    }

    @Override
    public void onItemLongClick(String postKey, String action) {

    }

    // MusicItemViewHolder asks for the track download through onMusicDelete, cancels it through
    // onMusicShare, pauses through onMusicStart, plays through onMusicStop and removes through
    // onMusicSeek.

    @Override
    public void onMusicDelete(PostData postData) {
        // Request write permission.
        ((MainActivity) getActivity())
                .requestPermissionAction(PermissionRequestAction.WriteExternal, 108);
    }

    @Override
    public void onMusicShare(PostData postData) {
        // Cancels only while a download manager is attached, that is between onStart and onStop.
        if (downloadManager != null) {
            downloadManager.cancelDownload(postData.getDownloadUrl());
        }
    }

    @Override
    public void onMusicStart(PostData postData, ChannelChatRoomFragment$ChannelPostDataState postDataState) {
        // Pause arrives here and stops the player; onPaused or onStopped then updates the state.
        audioPlayer.stop();
    }

    @Override
    public void onMusicStop(PostData postData, ChannelChatRoomFragment$ChannelPostDataState postDataState) {
        // Play arrives here; onDownloadComplete also calls it to start playback as soon as the
        // file is saved.
        playAudio(postData, postDataState);
    }

    @Override
    public void onMusicSeek(PostData postData, ChannelChatRoomFragment$ChannelPostDataState postDataState) {
        // Stops playback first, then hides the preview, withdraws publish readiness and drops the
        // track.
        audioPlayer.stop();
        createPostLayout.setReadyToPublish(false);

        rootView.setVisibility(View.GONE);

        this.postData = null;
        this.postDataState = null;
    }

    /**
     * DownloadProgressListener implementation
     */

    private void updateDownloadState(int state, float progress) {
        // Stores the download state and progress and redraws the holder at position -1.
        postDataState.setUploadDownloadState(state);
        postDataState.setUploadDownloadProgress(progress);
        musicViewHolder.updateState(-1, postDataState);
    }

    @Override
    public void onDownloadComplete(Uri uri, String filePath, long contentLength) {
        // Events are matched against the post's message id, so downloads for other posts, or any
        // event while no track is loaded, are ignored.
        if (postData == null || !TextUtils.equals(filePath, postData.getMessageId())) {
            return;
        }
        postData.setLocalFilePath(FileProvider.getFilePath(uri));
        // Playback starts before the state update that marks the download complete with progress
        // 1.0.
        onMusicStop(postData, postDataState);
        updateDownloadState(3, 1.0f);
    }

    @Override
    public void onDownloadFailed(String url) {
        // A matching failure stores state 4 with progress -1.
        if (postData == null || !TextUtils.equals(url, postData.getMessageId())) {
            return;
        }
        updateDownloadState(4, -1.0f);
    }

    @Override
    public void onProgressChanged(DownloadProgressMap progressMap) {
        updateDownloadProgress(progressMap);
    }

    private void updateDownloadProgress(DownloadProgressMap progressMap) {
        // Only the first entry whose key matches the post's message id is applied; the loop then
        // stops.
        for (Map.Entry<String, DownloadProgress> entry : progressMap.getEntries().entrySet()) {
            if (entry != null && postData != null && entry.getKey().equals(postData.getMessageId()) && entry.getValue() != null) {
                // Progress is downloaded bytes over total, e.g. 250000 of 1000000 gives 0.25; a
                // total of 0 reports 0 and avoids dividing by zero.
                float total = entry.getValue().getTotal();
                updateDownloadState(2,
                        total > 0 ? entry.getValue().getDownloaded() / total : 0);
                break;
            }
        }
    }

    private void playAudio(PostData postData, ChannelChatRoomFragment$ChannelPostDataState postDataState) {
        final String audioPath = postData.getLocalFilePath();
        // Resumes only after a pause, but onPaused below resets the time to 0, so playback after a
        // pause starts from the beginning.
        final int startOffset = postDataState.isAudioPaused() ? postDataState.getAudioPlayingTime() : 0;

        AudioManager am = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;

        // When play returns false a toast reports the missing file and the state is left as it
        // was.
        if (!audioPlayer.play(audioPath, postData.getMessageId(), playerListener, -1f, startOffset)) {
            Toast.makeText(getContext(), R.string.AUDIO_FILE_MISSING, Toast.LENGTH_LONG).show();
        }
    }

    private final AudioPlayerEventListener playerListener = new AudioPlayerEventListener() {
        @Override
        public void onFailure() {
            // A failed start clears the paused flag and redraws the holder.
            postDataState.setAudioPaused(false);
            musicViewHolder.updateState(-1, postDataState);
        }

        @Override
        public void onPaused(int i) {
            // Pausing also rewinds the stored time to 0, so a later play starts over.
            postDataState.setAudioPaused(true);
            postDataState.setAudioPlayingTime(0);
            musicViewHolder.updateState(-1, postDataState);
        }

        @Override
        public void onProgress(double v) {
            // Progress is only recorded while the player is playing, stored scaled by 1000 (2.35
            // becomes 2350).
            if (audioPlayer.isPlaying()) {
                postDataState.setAudioPlayingTime((int) (v * 1000));
                musicViewHolder.updateState(-1, postDataState);
            }
        }

        @Override
        public void onStopped(String audioPath, boolean isPlaybackCompleted, int fileLength) {
            // Any stop, completed or not, rewinds the time to 0; the paused flag is left as it
            // was.
            postDataState.setAudioPlayingTime(0);
            musicViewHolder.updateState(-1, postDataState);
        }
    };

    /**
     * Private fields
     */

    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing request code reads as -1 and matches no case.
            int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);

            switch (requestCode) {
                case 108: {
                    if (intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false)) {
                        // Starts the download for the current post once permission is granted and
                        // shows progress 0 at once; this relies on onStart having attached
                        // downloadManager and on a track being loaded.
                        downloadManager.download(new MediaFileDownloadManager.ChannelPostDownloadAdapter(postData));
                        updateDownloadState(2, 0);
                    }
                    break;
                }
            }
        }
    };
}
