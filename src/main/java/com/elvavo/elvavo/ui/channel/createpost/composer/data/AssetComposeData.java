/*
 * Turns one picked sticker, voice sticker or animation asset into a single channel post with one
 * media item, both created in the given managed object context. The panel type decides which pair
 * of ChannelPostFactory calls runs. Each pair makes the post first and then a media item built
 * from the asset url and name. Any other panel type is logged and yields an empty list.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer.data;

import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelActionType;
import com.elvavo.elvavo.im.ui.sharepanel.SharePanelType;

import java.util.ArrayList;
import java.util.List;

/**
 * Data class for the user input of a channel post composer.
 */
public class AssetComposeData extends ChannelComposeData {

    public final SharePanelType panelType;
    public final String assetUrl;
    public final String assetName;
    public final int index;
    public final SharePanelActionType actionType;

    public AssetComposeData(String channelId, SharePanelType panelType, String assetUrl, String assetName, int index, SharePanelActionType actionType) {
        super(channelId);
        this.panelType = panelType;
        this.assetUrl = assetUrl;
        this.assetName = assetName;
        this.index = index;
        this.actionType = actionType;
    }

    @Override
    public List<ChannelPostData> createPosts(ManagedObjectContext moc) {
        final DBChannelPost post;
        final DBChannelPostMediaItem mediaItem;
        // In every case the post is created before its media item, because the item is built with
        // post.getLocalId() and so needs the post to exist.
        switch (panelType) {
            case sticker:
                post = ChannelPostFactory.createStickerPost(moc, channelId);
                mediaItem = ChannelPostFactory.createStickerMediaItem(moc, post.getLocalId(), channelId, assetUrl, assetName);
                break;
            case voice_sticker:
                post = ChannelPostFactory.createVoiceStickerPost(moc, channelId);
                mediaItem = ChannelPostFactory.createVoiceStickerMediaItem(moc, post.getLocalId(), channelId, assetUrl, assetName);
                break;
            case animation:
                post = ChannelPostFactory.createAnimationPost(moc, channelId);
                mediaItem = ChannelPostFactory.createAnimationMediaItem(moc, post.getLocalId(), channelId, assetUrl, assetName);
                break;
            // Other panel types are logged and get an empty, mutable list rather than null, so
            // callers can iterate the result without a check and simply see no posts.
            default:
                Log.error("Type: " + panelType + " is not supported!");
                return new ArrayList<>();
        }
        // Lists.newArrayList gives a mutable list holding the one post paired with its media item.
        return Lists.newArrayList(new ChannelPostData(post, mediaItem));
    }
}
