package com.elvavo.elvavo.receive;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.welvetra.wispiapp.R;

import java.io.File;

/**
 * Builds a channel post for one content type, saves it, then asks ChannelPostManager to send it by
 * local id.
 */
class ReceiveContentActivity$SendChannelPostTask implements Runnable {
	
	final ReceiveContentActivity activity;
	final IM800Message.MessageContentType messageType;
	final String content;
	final File file;
	final String caption;
	final MessageElementFactory.EmbeddedYouTubeResource youtubeVideo;
	
    ReceiveContentActivity$SendChannelPostTask(ReceiveContentActivity receivecontentactivity, IM800Message.MessageContentType messagecontenttype, String s, File file1, String s1, MessageElementFactory.EmbeddedYouTubeResource youtubevideoinfo)
    {
        super();
        activity = receivecontentactivity;
        messageType = messagecontenttype;
        content = s;
        file = file1;
        caption = s1;
        youtubeVideo = youtubevideoinfo;
    }

    @Override
	public void run()
    {
        // save() must come before resendPost, which is given only the local id, so the post has to
        // be stored by then.
        ManagedObjectContext managedobjectcontext = new ManagedObjectContext();
        DBChannelPost dbchannelpost;
        DBChannelPostMediaItem dbchannelpostmediaitem = null;
        // cases are ordinals of the message content type
        switch(messageType.ordinal()) {
        case 12:
        	dbchannelpost = ChannelPostFactory.createImagePost(managedobjectcontext, content, null);
        	// The media item refers to the post by its local id, so the post is created first. The
        	// dimension and size limits come from integer resources.
        	dbchannelpostmediaitem = ChannelPostFactory.createImageMediaItem(
        			managedobjectcontext, 
        			dbchannelpost.getLocalId(), 
        			content, 
        			file, 
        			activity.getResources().getInteger(R.integer.conf_channel_upload_image_large_dim), 
        			activity.getResources().getInteger(R.integer.conf_channel_upload_image_file_size));
        	new ChannelPostData(dbchannelpost, dbchannelpostmediaitem);
        	managedobjectcontext.save();
        	ChannelPostManager.getInstance().resendPost(dbchannelpost.getLocalId());
        	break;
        case 18:
        	dbchannelpost = ChannelPostFactory.createVideoPost(managedobjectcontext, content, null);
        	// The size limit passed here is the same conf_channel_upload_image_file_size resource
        	// used for image posts.
        	dbchannelpostmediaitem = ChannelPostFactory.createVideoMediaItem(
        			managedobjectcontext, 
        			dbchannelpost.getLocalId(), 
        			content, 
        			file, 
        			activity.getResources().getInteger(R.integer.conf_channel_upload_image_file_size), 
        			true);
        	
        	new ChannelPostData(dbchannelpost, dbchannelpostmediaitem);
        	managedobjectcontext.save();
        	ChannelPostManager.getInstance().resendPost(dbchannelpost.getLocalId());
        	break;
        case 0:
        	// Text posts have no media item, and this is the only branch that uses the caption.
        	dbchannelpost = ChannelPostFactory.createMessagePost(managedobjectcontext, content, caption);
        	
        	new ChannelPostData(dbchannelpost);
        	managedobjectcontext.save();
        	ChannelPostManager.getInstance().resendPost(dbchannelpost.getLocalId());
        	break;
        case 20:
        	// The YouTube media item carries the embedded resource; file and caption are not used
        	// in this branch.
        	dbchannelpost = ChannelPostFactory.createYouTubePost(managedobjectcontext, content);
        	dbchannelpostmediaitem = ChannelPostFactory.createYouTubeMediaItem(managedobjectcontext, dbchannelpost.getLocalId(), content, youtubeVideo);
        	new ChannelPostData(dbchannelpost, dbchannelpostmediaitem);
        	managedobjectcontext.save();
        	ChannelPostManager.getInstance().resendPost(dbchannelpost.getLocalId());
        	break;
        // Any other content type creates nothing, and the context is never saved.
        default:
        	break;
        }
    }
}
