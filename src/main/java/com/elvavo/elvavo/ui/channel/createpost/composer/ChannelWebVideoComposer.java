/*
 * Previews a chosen YouTube video and turns it into YouTubeComposeData. A message whose obj is a
 * YoutubeItem is converted by buildPostData into a PostData with an embedded YouTube resource.
 * setPostData then binds it to the YouTubeItemViewHolder, shows the view and marks the layout
 * ready to publish. The same PostData is saved under DATA_KEY, restored in onViewCreated and read
 * back by createComposeData, and clicking the preview's control rebuilds a YoutubeItem from the
 * resource to open its details.
 */
package com.elvavo.elvavo.ui.channel.createpost.composer;

import android.text.TextUtils;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.im.share.utility.YoutubeUtils;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.YouTubeItemViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.YouTubeItemCallback;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.ChannelComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.WebVideoComposeData;
import com.elvavo.elvavo.ui.channel.createpost.composer.data.YouTubeComposeData;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemPost;
import com.elvavo.elvavo.utils.image.LoadImageTaskManager;
import com.elvavo.elvavo.utils.image.UniversalImageLoader;
import com.elvavo.utils.ElvavoStringUtils;
import com.elvavo.utils.MediaHelper;
import com.welvetra.wispiapp.R;

import java.util.HashMap;
import java.util.UUID;

public class ChannelWebVideoComposer extends ChannelPostComposer implements YouTubeItemCallback {

    /**
     * onSaveInstanceState stores the PostData under this key and onViewCreated reads it back.
     */
    private static final String DATA_KEY = ChannelAudioComposer.tag + ".DATA";

    private View rootView;
    private LoadImageTaskManager imageLoadManager;
    private YouTubeItemViewHolder youtubeViewHolder;
    private PostData postData;

    @Override
    public ChannelComposeData createComposeData() {
        return getWebVideoComposeData();
    }

    public WebVideoComposeData getWebVideoComposeData() {
        // Stays null when no video is set, when the content type is null, or when the type is
        // anything but youtube.
        WebVideoComposeData webVideoComposeData = null;
        if (postData != null) {
            IM800Message.MessageContentType contentType = postData.getContentType();
            if (contentType != null) {
                switch (contentType) {
                    case youtube:
                        webVideoComposeData = new YouTubeComposeData(getChannelId(), (MessageElementFactory.EmbeddedYouTubeResource) postData.getEmbeddedResource());
                        break;
                    default:
                        break;
                }
            }
        }

        return webVideoComposeData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.channel_post_youtube_item, container, false);

        // Owned by this view instance; onDestroyView cancels all of its loads.
        imageLoadManager = new LoadImageTaskManager(new UniversalImageLoader());
        youtubeViewHolder = new YouTubeItemViewHolder(imageLoadManager, this, rootView, 1);

        // Starts INVISIBLE, keeping its layout space, until setPostData makes it visible.
        rootView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A restored PostData goes through setPostData, so the preview, visibility and ready flag
        // are rebuilt as after a fresh pick.
        if (savedInstanceState != null && savedInstanceState.containsKey(DATA_KEY)) {
            PostData data = savedInstanceState.getParcelable(DATA_KEY);
            if (data != null) {
                setPostData(data);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is stored when no video was picked, so the restore finds no key.
        if (postData != null) {
            outState.putParcelable(DATA_KEY, postData);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imageLoadManager != null) {
            imageLoadManager.cancelAll();
        }
    }

    @Override
    public void onYouTubeControlClick(PostData data, View v) {
        Context context = getContext();
        if (context != null) {
            IM800Message.MessageContentType contentType = data.getContentType();

            if (contentType != null) {
                switch (contentType) {
                    case youtube:
                        MessageElementFactory.EmbeddedYouTubeResource resource = (MessageElementFactory.EmbeddedYouTubeResource) data.getEmbeddedResource();
                        if (resource != null) {
                            // viewCount and duration are parsed as doubles and truncated, with
                            // empty strings giving 0: "1234.0" views becomes 1234; a null resource
                            // skips opening details.
                            YoutubeUtils.openVideoDetails(context, new YoutubeItem(resource.videoId, resource.videoName,
                                TextUtils.isEmpty(resource.viewCount) ? 0 : (long) Double.parseDouble(resource.viewCount),
                                TextUtils.isEmpty(resource.duration) ? 0 : (int) Double.parseDouble(resource.duration),
                                resource.thumbnail, null));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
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
        //No Op
    }

    @Override
    public void onThumbnailClick(String postKey) {
        //No op
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message carrying a YoutubeItem is accepted whatever its what code, and the
        // superclass handler is never consulted.
        boolean isHandled = false;

        if (msg.obj instanceof YoutubeItem) {
            postYoutubeItem((YoutubeItem) msg.obj);
            isHandled = true;
        }

        return isHandled;
    }

    @Override
    public boolean isComposerHidden() {
        // Stays hidden until a video has been set.
        return postData == null;
    }

    private void postYoutubeItem(YoutubeItem youtubeItem) {
        PostData postData = buildPostData(youtubeItem);
        setPostData(postData);
    }

    private void setPostData(PostData postData) {
        // Each pick replaces the previous post; onBind below receives -1 rather than a list
        // position.
        this.postData = postData;
        youtubeViewHolder.bind(new PostListItemPost(postData));
        youtubeViewHolder.onBind(-1);
        rootView.setVisibility(View.VISIBLE);
        createPostLayout.setReadyToPublish(true);
    }

    private PostData buildPostData(YoutubeItem obj) {
        PostData pd = new PostData(1);

        HashMap<String, String> map = new HashMap<>();
        map.put("videoId", obj.getYoutubeID());
        // The title passes through removeSpecialChars before it is stored; duration and view count
        // are stored as decimal strings, which onYouTubeControlClick parses back.
        map.put("videoName", ElvavoStringUtils.removeSpecialChars(obj.getTitle()));
        map.put("duration", "" + obj.getDurationSec());
        map.put("thumbnail", obj.getHiResThumbnailUrl());
        map.put("viewCount", "" + obj.getNumOfViews());

        // The default ratio of 4/3 applies when either thumbnail dimension is not positive, and
        // only in that case are tWidth and tHeight left out of the map.
        float ratio = 1.3333334F;
        if (obj.getThumbnailWidth() > 0 && obj.getThumbnailHeight() > 0) {
            map.put("tWidth", String.valueOf(obj.getThumbnailWidth()));
            map.put("tHeight", String.valueOf(obj.getThumbnailHeight()));

            ratio = MediaHelper.aspectRatio(obj.getThumbnailWidth(), obj.getThumbnailHeight());
        }

        MessageElementFactory.EmbeddedYouTubeResource youTubeResource = new MessageElementFactory.EmbeddedYouTubeResource(map);

        pd.setContentType(IM800Message.MessageContentType.youtube);
        pd.setEmbeddedResource(youTubeResource);
        pd.setAspectRatio(ratio);
        // Casting to long before multiplying keeps large durations from overflowing an int: 215 s
        // becomes 215000 ms.
        pd.setDuration((long) obj.getDurationSec() * 1000L); // in milliseconds
        // A fresh random id is made on every build, so picking the same video twice yields
        // different post ids.
        pd.setPostId(UUID.randomUUID().toString());

        return pd;
    }

}
