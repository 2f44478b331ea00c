package com.elvavo.elvavo.receive;

import android.content.Context;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareYouTubeShareTask$EventListener;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;

import java.util.HashMap;

/**
 * Handles a YouTube link. When forwarding, it sends into the chat room and then reopens it.
 * Otherwise it sends through activity.sendYouTubeMessage and then opens the url.
 */
class ReceiveContentActivity$HandleYouTubeTask extends ReceiveContentActivity$HandleProgressTask
        implements PrepareYouTubeShareTask$EventListener
{
	final ReceiveContentActivity activity5;
    private ElvavoChatRoom chatRoom;
    private String url;
    private String title;

    public ReceiveContentActivity$HandleYouTubeTask(ReceiveContentActivity receivecontentactivity, ElvavoChatRoom maaiichatroom, String s, String s1)
    {
        super(receivecontentactivity);
        activity5 = receivecontentactivity;
        chatRoom = maaiichatroom;
        url = s;
        title = s1;
    }

    @Override
    public void onStart(Context context)
    {
        super.showProgress(context);
    }

    @Override
    public void onItemReady(Context context, YoutubeItem youtubeitem)
    {
        try
        {
            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("videoId", youtubeitem.getYoutubeID());
            hashmap.put("videoName", youtubeitem.getTitle());
            // Numbers are stored as strings; for example, a duration of 95 seconds becomes "95".
            hashmap.put("duration", (new StringBuilder()).append("").append(youtubeitem.getDurationSec()).toString());
            hashmap.put("thumbnail", youtubeitem.getThumbnailURL());
            hashmap.put("viewCount", (new StringBuilder()).append("").append(youtubeitem.getNumOfViews()).toString());
            // Forwarding sends the basic map. The other path swaps in the high-resolution
            // thumbnail and adds its width and height, then wraps the map in an embedded resource.
            if(activity5.forwarding)
            {
                chatRoom.sendRichResource(IM800Message.MessageContentType.youtube, hashmap);
            } else
            {
                hashmap.put("thumbnail", youtubeitem.getHiResThumbnailUrl());
                hashmap.put("tWidth", String.valueOf(youtubeitem.getThumbnailWidth()));
                hashmap.put("tHeight", String.valueOf(youtubeitem.getThumbnailHeight()));
                MessageElementFactory.EmbeddedYouTubeResource embeddedyoutuberesource = new MessageElementFactory.EmbeddedYouTubeResource(hashmap);
                activity5.sendYouTubeMessage(activity5.contentType, url, null, null, embeddedyoutuberesource);
            }
        }
        catch(Exception exception)
        {
            // Any exception while building or sending falls back to plain text, and finishTask
            // still runs afterwards.
            sendFallback();
        }
        finishTask();
    }

    @Override
    public void onFallbackToId(Context context, String s)
    {
        sendFallback();
        finishTask();
    }

    public void finishTask()
    {
        super.hideProgress();
        if(activity5.forwarding)
            ReceiveContentActivity.openChatRoom(activity5, chatRoom);
        else
            ReceiveContentActivity.openUrl(activity5, url);
    }

    private void sendFallback()
    {
        // Fallback without video details. When forwarding, the title goes out as a text message;
        // otherwise a normal-type message carries the url and title.
        if(activity5.forwarding)
        {
            chatRoom.sendTextMessage(title);
            return;
        } else
        {
            activity5.sendYouTubeMessage(IM800Message.MessageContentType.normal, url, title, null, null);
            return;
        }
    }
}
