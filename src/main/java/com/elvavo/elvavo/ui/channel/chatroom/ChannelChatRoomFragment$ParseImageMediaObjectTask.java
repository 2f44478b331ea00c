package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.ui.channel.createpost.composer.media.ImageMediaItem;
import com.elvavo.elvavo.utils.ImageUtils;

import java.io.File;
import java.util.List;

/**
 * Class <code>ParseImageMediaObjectTask</code> is an {@link AsyncTask} which takes a list of {@link MediaObject}
 * And convert them to a list of {@link ImageMediaItem}
 */
class ChannelChatRoomFragment$ParseImageMediaObjectTask
        extends ChannelChatRoomFragment$ParseMediaTask<MediaObject, ImageMediaItem> {

    final ChannelChatRoomFragment ownerFragment;

    public ChannelChatRoomFragment$ParseImageMediaObjectTask(ChannelChatRoomFragment fragment, List<MediaObject> mediaObjects) {
        super(fragment, mediaObjects);
        this.ownerFragment = fragment;
    }

    @Override
    protected ImageMediaItem createMediaItem(MediaObject mediaObject, int shareTabWidthDp) {
        int[] resolution = ImageUtils.getImageResolution(mediaObject.getPath());
        // Height keeps the image's aspect ratio at the share tab width, e.g. 1080 / 1920 * 320 =
        // 180. An image whose width cannot be read returns null, so it is skipped here.
        if (resolution[0] <= 0) {
            return null;
        }
        int height = (int) (resolution[1] / (float) resolution[0] * shareTabWidthDp);
        File imageFile = new File(mediaObject.getPath());
        ImageMediaItem image = new ImageMediaItem(imageFile, mediaObject.getDisplayName(), shareTabWidthDp, height);

        return image;
    }

}
