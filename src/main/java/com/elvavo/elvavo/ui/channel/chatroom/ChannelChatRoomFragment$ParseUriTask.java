/*
 * Turns content URIs into video media items for sending: each URI is resolved to a file path, a
 * frame loaded from that path gives the width and height, and the file's metadata gives the
 * duration.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.graphics.Bitmap;
import android.net.Uri;

import com.elvavo.elvavo.camera.PictureCameraHelper;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.channel.VideoThumbnailLoader;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.VideoMediaItem;
import com.elvavo.utils.MediaHelper;

import java.io.File;
import java.util.List;

/**
 * Class <code>ParseUriTask</code> is an {@link AsyncTask} which takes a list of {@link Uri}
 * And convert them to a list of {@link VideoMediaItem}
 */
class ChannelChatRoomFragment$ParseUriTask extends ChannelChatRoomFragment$ParseMediaTask<Uri, VideoMediaItem> {

    final ChannelChatRoomFragment ownerFragment;
    private boolean fromCamera = false;

    public ChannelChatRoomFragment$ParseUriTask(ChannelChatRoomFragment fragment, List<Uri> uris, boolean fromCamera) {
        super(fragment, uris);
        this.ownerFragment = fragment;
        this.fromCamera = fromCamera;
    }

    @Override
    protected VideoMediaItem createMediaItem(Uri uri, int shareTabWidthDp) {
        String realPath = PictureCameraHelper.getRealPathFromUri(ApplicationClass.getInstance(), uri);
        VideoThumbnailLoader videoThumbnailLoader = new VideoThumbnailLoader();
        // A null frame makes this item null, which the base task records as skipped, so an error
        // dialog is shown instead of sending.
        Bitmap bitmap = videoThumbnailLoader.loadBitmap(Uri.parse(realPath), 0, 0);
        if (bitmap == null) {
            return null;
        }
        int [] rotationAndResolution = new int [] {bitmap.getWidth(), bitmap.getHeight()};
        // Height keeps the frame's aspect ratio at the share tab width, e.g. a 1280 by 720 frame
        // at width 320 gives 720 / 1280 * 320 = 180.
        int height = (int) (rotationAndResolution[1] / (float) rotationAndResolution[0] * shareTabWidthDp);
        File videoFile = new File(realPath);
        MediaHelper.MediaMetaData metaData = MediaHelper.getMediaMetaData(videoFile);
        // Items built from URIs get an empty display name.
        VideoMediaItem videoMediaItem = new VideoMediaItem(videoFile, "", metaData.getDuration(), shareTabWidthDp, height);

        return videoMediaItem;
    }

}
