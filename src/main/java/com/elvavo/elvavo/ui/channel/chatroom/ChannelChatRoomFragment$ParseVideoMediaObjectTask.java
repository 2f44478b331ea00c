/*
 * Builds video media items from picked media objects: a thumbnail loaded from the object's URI
 * gives the aspect ratio, the file at its path gives the duration, and its display name is kept.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.graphics.Bitmap;

import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.ui.channel.VideoThumbnailLoader;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.VideoMediaItem;
import com.elvavo.utils.MediaHelper;

import java.io.File;
import java.util.List;

/**
 * Class <code>ParseVideoMediaObjectTask</code> is an {@link AsyncTask} which takes a list of {@link MediaObject}
 * And convert them to a list of {@link VideoMediaItem}
 */
class ChannelChatRoomFragment$ParseVideoMediaObjectTask
        extends ChannelChatRoomFragment$ParseMediaTask<MediaObject, VideoMediaItem> {

    final ChannelChatRoomFragment ownerFragment;

    public ChannelChatRoomFragment$ParseVideoMediaObjectTask(ChannelChatRoomFragment fragment, List<MediaObject> mediaObjects) {
        super(fragment, mediaObjects);
        this.ownerFragment = fragment;
    }

    @Override
    protected VideoMediaItem createMediaItem(MediaObject mediaObject, int shareTabWidthDp) {
        VideoThumbnailLoader loader = new VideoThumbnailLoader();
        Bitmap thumbnail = loader.loadBitmap(mediaObject.getUri(), 0, 0);
        // Without a thumbnail the item is null, so the base task records it as skipped.
        if (thumbnail == null) {
            return null;
        }
        int [] rotationAndResolution = new int [] {thumbnail.getWidth(), thumbnail.getHeight()};
        // A portrait 720 by 1280 thumbnail at width 320 gives 1280 / 720 * 320 = 568.88, truncated
        // to 568.
        int height = (int) (rotationAndResolution[1] / (float) rotationAndResolution[0] * shareTabWidthDp);
        File videoFile = new File(mediaObject.getPath());
        long duration = MediaHelper.getMediaMetaData(videoFile).getDuration();
        VideoMediaItem videoMediaItem = new VideoMediaItem(videoFile, mediaObject.getDisplayName(), duration, shareTabWidthDp, height);

        return videoMediaItem;
    }

}
