/*
 * Routes user actions on posts in the channel chat room list to the owning fragment, to shared
 * download and upload managers, to the fragment's static audio player and to permission requests
 * on the host activity. Several actions do not act at once: they store the post on the fragment
 * (pendingPostData, or videoPostData with videoThumbnailData) and then start a request with a
 * numeric code. Permission requests and onPostSave cast the host activity to MainActivity, so they
 * require that host. Audio taps go through playAudioPost, which resumes a paused post from its
 * saved time and, when playback starts, marks an unread post as read in the database.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.RoomMessageAction;
import com.elvavo.elvavo.im.share.utility.YoutubeUtils;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.ChannelThumbnailHelper;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.ChannelPostContextualCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.PlaybackUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventFactory;
import com.elvavo.elvavo.utils.download.MediaFileDownloadHandler;
import com.elvavo.elvavo.utils.download.MediaFileDownloadManager;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.utils.ChatRoomMediaUploadManager;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.DBChannelPost;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every callback reads or writes fields of the fragment passed in, so the fragment must be set up
 * before any list row can fire an action.
 */
class ChannelChatRoomFragment$ChatRoomItemCallback implements ChannelPostContextualCallback {
    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$ChatRoomItemCallback(ChannelChatRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showContextDialog(Dialog dialog) {
        // Only one context dialog is kept open: any earlier dialog is dismissed before the new one
        // replaces it in fragment.dialog and is shown.
        if (fragment.dialog != null) {
            fragment.dialog.dismiss();
        }
        fragment.dialog = dialog;
        fragment.dialog.show();
    }

    @Override
    public void onItemAction(String postKey, String messageId) {
        // The resend is keyed by messageId alone; postKey plays no part here.
        ChannelPostManager.getInstance().resendPost(messageId);
    }

    @Override
    public void onItemSelected(String messageId) {
        // The fragment call takes a list, so the single id is wrapped in a one-element list. The
        // user confirms before the post is deleted.
        List<String> selectedPosts = new ArrayList<>();
        selectedPosts.add(messageId);
        fragment.confirmDeletePosts(fragment.channelId, selectedPosts);
    }

    @Override
    public void onItemLongClick(String postKey, String messageId) {
        // A post whose upload was cancelled is offered for deletion. When cancelUpload returns
        // false the long click does nothing.
        if (ChatRoomMediaUploadManager.getInstance().cancelUpload(messageId)) {
            List<String> selectedPosts = new ArrayList<>();
            selectedPosts.add(messageId);
            fragment.confirmDeletePosts(fragment.channelId, selectedPosts);
        }
    }

    @Override
    public void onThumbnailClick(String url) {
        // A thumbnail click is dropped when the fragment has no post provider.
        if (fragment.postProvider != null) {
            fragment.postProvider.onThumbnailClick(url);
        }
    }

    @Override
    public void onImageItemClick(PostData postData, View transitionView, ChannelThumbnailHelper.ThumbnailData thumbnailData) {
        // The activity is used without a null check, so this needs the fragment to be attached.
        Activity activity = fragment.getActivity();
        activity.startActivity(ChannelImagePostActivity.createIntent(activity, postData, fragment.channelRoom.getChannelId(), thumbnailData));
    }

    @Override
    public void onVideoItemClick(PostData postData, View transitionView, ChannelThumbnailHelper.ThumbnailData thumbnailData) {
        // The post and its thumbnail are stored on the fragment before the player starts with
        // request code 211, so they are still there after this call returns.
        fragment.videoPostData = postData;
        fragment.videoThumbnailData = thumbnailData;

        PlaybackUtils.playVideoForResult(fragment, postData.getCaption(), 211);
    }

    @Override
    public void onMediaItemSelect(PostData postData) {
        // Selecting a media item starts the same download as onDownloadRequest, wrapping the post
        // in a ChannelPostDownloadAdapter.
        MediaFileDownloadHandler.getInstance().getManager().download(new MediaFileDownloadManager.ChannelPostDownloadAdapter(postData));
    }

    @Override
    public void onDownloadRequest(PostData postData) {
        MediaFileDownloadHandler.getInstance().getManager().download(new MediaFileDownloadManager.ChannelPostDownloadAdapter(postData));
    }

    @Override
    public void onCancelDownload(PostData postData) {
        // Downloads are cancelled by the post's preview URL, not by its key.
        MediaFileDownloadHandler.getInstance().getManager().cancelDownload(postData.getPreviewUrl());
    }

    @Override
    public void onCancelUpload(String channelId, String postKey) {
        // channelId is not passed on; the post key alone names the upload to cancel.
        ChatRoomMediaUploadManager.getInstance().cancelUpload(postKey);
    }

    @Override
    public void onMusicFileProgressClick(PostData postData) {
        MediaFileDownloadHandler.getInstance().getManager().cancelDownload(postData.getPreviewUrl());
    }

    @Override
    public void onYouTubeControlClick(PostData postData, View selectedViews) {
        if (fragment.getContext() != null && postData != null) {
            // The embedded resource must be a YouTube resource, or this cast throws
            // ClassCastException; a null resource passes the cast and is checked next.
            MessageElementFactory.EmbeddedYouTubeResource resource = (MessageElementFactory.EmbeddedYouTubeResource) postData.getEmbeddedResource();
            if (resource != null) {
                // View count and duration arrive as strings: an empty one becomes 0, others are
                // parsed as doubles and truncated, e.g. "125.9" gives 125. A non-numeric string
                // throws NumberFormatException.
                YoutubeItem item = new YoutubeItem(resource.videoId, resource.videoName,
                        TextUtils.isEmpty(resource.viewCount) ? 0 : (long) Double.parseDouble(resource.viewCount),
                        TextUtils.isEmpty(resource.duration) ? 0 : (int) Double.parseDouble(resource.duration),
                        resource.thumbnail, null);
                YoutubeUtils.openVideoDetails(fragment.getContext(), item);
            }
        }
    }

    @Override
    public void onVoiceStickerRemove(String postKeyValue) {

    }

    @Override
    public void onVoiceStickerPlay(PostData audioPost, ChannelChatRoomFragment$ChannelPostDataState audioState, String channelId) {
        // Stops whatever the shared static player is playing, whichever post it belongs to.
        ChannelChatRoomFragment.AUDIO_PLAYER.stop();
    }

    @Override
    public void onVoiceStickerStop(PostData postData, ChannelChatRoomFragment$ChannelPostDataState audioState, String channelId) {
        fragment.playPostAudio(channelId, postData);
    }

    @Override
    public void onAnimationClick(String url) {
        fragment.showAnimation(url);
    }

    @Override
    public void onAudioPlayClick(PostData postData, ChannelChatRoomFragment$ChannelPostDataState audioState) {
        // A tap pauses the post while it plays and plays it otherwise.
        if (ChannelChatRoomFragment.AUDIO_PLAYER.isPlaying()
                && ChannelChatRoomFragment.AUDIO_PLAYER.isCurrentSource(postData.getPostKeyValue())) {
            ChannelChatRoomFragment.AUDIO_PLAYER.pause();
        } else {
            playAudioPost(postData, audioState);
        }
    }

    @Override
    public void onMusicStart(PostData postData, ChannelChatRoomFragment$ChannelPostDataState audioState) {
        ChannelChatRoomFragment.AUDIO_PLAYER.stop();
    }

    @Override
    public void onAudioStop(PostData postData, ChannelChatRoomFragment$ChannelPostDataState audioState) {

    }

    @Override
    public void onMusicStop(PostData postData, ChannelChatRoomFragment$ChannelPostDataState audioState) {
        playAudioPost(postData, audioState);
    }

    @Override
    public void onMusicSeek(PostData postData, ChannelChatRoomFragment$ChannelPostDataState audioState) {

    }

    @Override
    public void onMusicShare(PostData postData) {
        downloadPostContent(postData);
    }

    @Override
    public void onMusicDelete(PostData postData) {
        // The post is stored on the fragment before write permission is requested with code 108;
        // onAudioRemove uses the same code.
        fragment.pendingPostData = postData;
        ((MainActivity) fragment.getActivity()).requestPermissionAction(PermissionRequestAction.WriteExternal, 108);
    }

    @Override
    public void onMusicFileClick(PostData audioPost) {
        // Same pattern as onMusicDelete, but with request code 113.
        fragment.pendingPostData = audioPost;
        ((MainActivity) fragment.getActivity()).requestPermissionAction(PermissionRequestAction.WriteExternal, 113);
    }

    @Override
    public void onAudioForward(PostData postData) {
        downloadPostContent(postData);
    }

    @Override
    public void onAudioRemove(PostData postData) {
        fragment.pendingPostData = postData;
        ((MainActivity) fragment.getActivity()).requestPermissionAction(PermissionRequestAction.WriteExternal, 108);
    }

    @Override
    public MediaPlayerHelper.MediaPlayerCallback getMediaPlayerCallback() {
        // The hosting activity must implement MediaPlayerHelper.MediaPlayerCallback, or this cast
        // throws.
        return (MediaPlayerHelper.MediaPlayerCallback) fragment.getActivity();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onPostSave(PostData postData) {
        // Audio posts take the onMusicDelete path. Other file types are sent at once when write
        // permission is already held; otherwise the post is stored and permission is requested
        // with code 109.
        if (FileUtil.FileType.Audio == postData.getFileType()) {
            onMusicDelete(postData);
        } else {
            MainActivity mainActivity = (MainActivity) fragment.getActivity();

            // Determine if we have permission to write to external storage
            if (mainActivity.hasAllPermissions(PermissionRequestAction.WriteExternal)) {
                ChannelChatRoomUtil.sendPostMedia(postData, fragment.fileCallback);
            } else {
                fragment.pendingPostData = postData;
                mainActivity.requestPermissionAction(PermissionRequestAction.WriteExternal, 109);
            }
        }
    }

    @Override
    public void onPostUrlClick(String url) {
        RoomMessageAction.shareFile(fragment.getActivity(), url, "audio/*");
    }

    @Override
    public void onPostCopy(PostData messageInfo) {
        // The post is stored before read permission is requested with code 111.
        fragment.pendingPostData = messageInfo;
        ((MainActivity) fragment.getActivity()).requestPermissionAction(PermissionRequestAction.ReadExternal, 111);
    }

    @Override
    public void onPostReport(PostData postData) {
        String postKey = postData.getPostKeyValue();

        // The post is marked as the one being edited and its row is redrawn, then the list scrolls
        // so that row sits at the top with zero offset.
        fragment.editPostMode.setEditingPost(postData);
        fragment.postAdapter.notifyPostChanged(postKey);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) fragment.postRecyclerView.getLayoutManager();
        linearLayoutManager.scrollToPositionWithOffset(fragment.postAdapter.positionOfPostId(postKey), 0);

        final String text = postData.getTextContent();
        // hasPendingLoad is true for every content type other than normal.
        fragment.hasPendingLoad = postData.getContentType() != IM800Message.MessageContentType.normal;

        // The input bar switches to edit mode, and the field is then filled from the post, so
        // nothing from an earlier draft remains. When text is set, the caret is placed at its end.
        fragment.inputBar.setEditMode();

        // Pass the text to input field
        if (!TextUtils.isEmpty(text)) {
            fragment.inputEditText.setText(text);
            fragment.inputEditText.setSelection(text.length());
        } else {
            fragment.inputEditText.setText("");
        }

        // Log analytics event
        Analytics.logEvent(EventFactory.ChatRoom.fromContentType(postData));

        // Make input bar visible in case it's invisible.
        fragment.updateInputBarVisibility();
        fragment.hideSharePanel();
        // Hiding the share panel before showing the keyboard leaves only the input bar and
        // keyboard on screen.
        fragment.setKeyboardVisible(Boolean.valueOf(true));
    }

    @Override
    public void onForwardChannelSelect(String messageId) {
        fragment.shareChannelPost(messageId);
    }

    @Override
    public void onForwardChannelCancel(String data) {
        fragment.copyMessage(data);
    }

    /**
     * Starts a download of the post's media; music share and audio forward both call this.
     */
    private void downloadPostContent(PostData postData) {
        MediaFileDownloadHandler.getInstance().getManager().download(new MediaFileDownloadManager.ChannelPostDownloadAdapter(postData));
    }

    /**
     * The caption is the file name given to the player, with the post key as its source id. A post
     * whose state says paused resumes from its saved time, e.g. a saved time of 12000 is passed as
     * the start; otherwise playback starts at 0.
     */
    private void playAudioPost(PostData post, ChannelChatRoomFragment$ChannelPostDataState audioState) {
        String fileName = post.getCaption();

        int startTime = 0;
        if (audioState.isAudioPaused()) {
            startTime = audioState.getAudioPlayingTime();
        }

        // When play returns false, a long toast reports the missing audio file and the post is
        // left unread.
        if (!ChannelChatRoomFragment.AUDIO_PLAYER.play(fileName, post.getPostKeyValue(), fragment.audioListener, -1.0F, startTime)) {
            Toast.makeText(fragment.getContext(), R.string.AUDIO_FILE_MISSING, Toast.LENGTH_LONG).show();
        } else {
            // If audio message is not seen before mark here as it's already seen
            if (!post.isRead()) {
                final String postKey = post.getPostKeyValue();
                // The read flag is written in a task submitted to ElvavoServiceExecutor, using its
                // own ManagedObjectContext; the context is saved only when a post with that local
                // id is found.
                ElvavoServiceExecutor.submit(() -> {
                    ManagedObjectContext moc = new ManagedObjectContext();
                    DBChannelPost dbPost = ElvavoCCC.getChannelPostByLocalId(moc, postKey);
                    if (dbPost != null) {
                        dbPost.setReadStatus(true);
                        moc.save();
                    }
                });
            }
        }
    }
}
